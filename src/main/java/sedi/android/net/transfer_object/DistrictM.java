package sedi.android.net.transfer_object;

import sedi.android.taximeter.geo_tools.GeoRectangle;

/**
 * A named district polygon used by the taximeter's geozone conditions.
 */
public class DistrictM {
    public int DistrictId;
    public String Name;
    public LatLong[] Points;

    public GeoRectangle GetBounds() {
        return new GeoRectangle(Points);
    }

    public String GetName() {
        return Name;
    }
}
