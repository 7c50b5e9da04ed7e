/*
 * Computes the latitude/longitude bounding box of a polygon and stores it as a north-west corner
 * and a south-east corner.
 */
package sedi.android.taximeter.geo_tools;

import sedi.android.net.transfer_object.LatLong;

public class GeoRectangle {
    private LatLong m_northWest;
    private LatLong m_southEast;

    /**
     * Leaves both corners null.
     */
    public GeoRectangle() {
    }

    /**
     * The polygon needs at least one point, since an empty array fails at polygon[0]. Seeding from
     * that point means a single-point polygon gives a zero-size box.
     */
    public GeoRectangle(LatLong[] polygon) {
        double minLat, minLong, maxLat, maxLong;
        minLat = maxLat = polygon[0].Latitude;
        minLong = maxLong = polygon[0].Longitude;

        for (LatLong point : polygon) {
            if (point.Longitude < minLong)
                minLong = point.Longitude;
            if (point.Longitude > maxLong)
                maxLong = point.Longitude;
            if (point.Latitude < minLat)
                minLat = point.Latitude;
            if (point.Latitude > maxLat)
                maxLat = point.Latitude;
        }

        // North-west pairs the largest latitude with the smallest longitude. For example, points
        // (10, 20) and (12, 25) give NW (12, 20) and SE (10, 25).
        m_northWest = new LatLong(maxLat, minLong);
        m_southEast = new LatLong(minLat, maxLong);
    }

	public LatLong GetNorthWest() {
		return m_northWest;
	}

	public LatLong GetSouthEast() {
		return m_southEast;
	}
}
