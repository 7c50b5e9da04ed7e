package sedi.android.taximeter.enums;

/**
 * How a tariff entry uses a geo point: ending in it, starting from it, or passing through it.
 */
public enum ConditionsUseGeoPoint
{
	In,
	Out,
	Through
}
