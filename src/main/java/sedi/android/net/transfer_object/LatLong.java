/*
 * Mutable latitude/longitude pair in degrees that converts to the osmdroid GeoPoint and the Google
 * Maps LatLng, and formats itself as text.
 */
package sedi.android.net.transfer_object;

import java.util.Locale;

import org.osmdroid.util.GeoPoint;

import com.google.android.gms.maps.model.LatLng;

/**
 * A point in degrees. 200:200 and 0:0 are the app's "no position" values, so neither is valid.
 */
public class LatLong {

    public double Latitude;
    public double Longitude;

    public LatLong() {
    }

    public LatLong(double latitude, double longitude) {
        Latitude = latitude;
        Longitude = longitude;
    }

    public boolean isValid() {
        // The range test alone rejects 200:200 (200 > 90) but would pass 0:0, so that point is
        // excluded by its own check.
        return Latitude >= -90 && Latitude <= 90 && Longitude >= -180 && Longitude <= 180
                && !(Latitude == 0 && Longitude == 0);
    }

    public boolean Equals(LatLong other) {
        // Double.compare makes NaN equal NaN and 0.0 differ from -0.0, unlike ==.
        return other != null && Double.compare(Latitude, other.Latitude) == 0
                && Double.compare(Longitude, other.Longitude) == 0;
    }

    public GeoPoint toGeoPoint() {
        return new GeoPoint(Latitude, Longitude);
    }

    public LatLng toLatLng() {
        return new LatLng(Latitude, Longitude);
    }

    @Override
    public String toString() {
        // Locale.ENGLISH keeps a dot as the decimal separator whatever the device locale; 55.75,
        // 37.6 prints as "55.750000, 37.600000".
        return String.format(Locale.ENGLISH, "%.6f, %.6f", Latitude, Longitude);
    }
}
