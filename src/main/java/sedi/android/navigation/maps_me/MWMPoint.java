package sedi.android.navigation.maps_me;

import java.util.Locale;

/**
 * A point handed to MAPS.ME: coordinates and the name shown on its balloon.
 */
public class MWMPoint {

    private final double mLat;
    private final double mLon;
    private final String mName;

    public MWMPoint(double lat, double lon, String name) {
        mLat = lat;
        mLon = lon;
        mName = name;
    }

    /**
     * The point's part of the request URL, e.g. "ll=55.750000,37.600000&n=Address%201".
     */
    String toUrlPart() {
        return String.format(Locale.US, "ll=%f,%f", mLat, mLon)
                + (mName != null ? "&n=" + android.net.Uri.encode(mName) : "");
    }
}
