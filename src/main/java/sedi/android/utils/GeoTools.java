/*
 * Computes the great-circle distance between two latitude/longitude points with the haversine
 * formula on a sphere of radius 6371 km. The result is in kilometres, or in metres for
 * Units.Meters.
 */
package sedi.android.utils;

import sedi.android.net.transfer_object.LatLong;

public class GeoTools {
    private static final double EARTH_RADIUS_KM = 6371.0;

    /** Great-circle (haversine) distance between two points. */
    public static double calculateDistance(LatLong from, LatLong to, Units units) {
        double lat1 = Math.toRadians(from.Latitude);
        double lat2 = Math.toRadians(to.Latitude);
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(to.Longitude - from.Longitude);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // Math.min clamps rounding error that could push sqrt(a) above 1, which would make asin
        // return NaN.
        double km = 2 * EARTH_RADIUS_KM * Math.asin(Math.min(1.0, Math.sqrt(a)));
        return units == Units.Meters ? km * 1000.0 : km;
    }
}
