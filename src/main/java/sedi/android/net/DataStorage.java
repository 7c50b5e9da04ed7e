package sedi.android.net;

import java.util.HashMap;
import java.util.Map;

/**
 * Data received from the servers and kept for the session; the geocoder keys come from the web
 * API's geo data.
 */
public class DataStorage {
    private static final DataStorage sInstance = new DataStorage();
    private GeoInformation mGeoInformation;

    public static DataStorage getInstance() {
        return sInstance;
    }

    public GeoInformation getGeoInformation() {
        return mGeoInformation;
    }

    public void setGeoInformation(GeoInformation geoInformation) {
        mGeoInformation = geoInformation;
    }

    /**
     * API key of each geocoder the group may use.
     */
    public static class GeoInformation {
        private final Map<GeoCoderType, String> mKeys = new HashMap<>();

        public void setKey(GeoCoderType type, String key) {
            mKeys.put(type, key);
        }

        public boolean contains(GeoCoderType type) {
            return mKeys.containsKey(type);
        }

        public String getKey(GeoCoderType type) {
            return mKeys.get(type);
        }
    }
}
