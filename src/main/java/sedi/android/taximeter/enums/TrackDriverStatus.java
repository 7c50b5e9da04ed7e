package sedi.android.taximeter.enums;

/**
 * Driver state of a taximeter point; saved by ordinal, so new values go at the end.
 */
public enum TrackDriverStatus
{
	Work,
	InWay,
	NearCustomer
}
