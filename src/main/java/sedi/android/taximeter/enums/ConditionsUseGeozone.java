package sedi.android.taximeter.enums;

import sedi.android.taximeter.geo_tools.GeoPointStates;

/**
 * Where the driver must be relative to a geozone for a tariff entry to apply.
 */
public enum ConditionsUseGeozone
{
	In,
	OnBorder,
	Out;

	/**
	 * True when the point state found for the zone is the one this condition asks for.
	 */
	public boolean Equals(GeoPointStates state)
	{
		switch (this)
		{
		case In:
			return state == GeoPointStates.Inside;
		case OnBorder:
			return state == GeoPointStates.OnBorder;
		default:
			return state == GeoPointStates.Outside;
		}
	}
}
