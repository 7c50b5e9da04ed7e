/*
 * Describes the geocoding providers as one primary and a list of secondary ones, each with a base
 * URL, an access key and a provider type. The Geocoder setters ignore the literal text "null" in
 * any letter case, so such input keeps the earlier value. getGeoDataByType checks the primary
 * first, then the secondaries in list order. Geocoder is an inner non-static class, so every
 * instance needs an enclosing _GeoInformation.
 */
package sedi.android.objects;

import java.util.ArrayList;

public class _GeoInformation {
    public class Geocoder {
        private String url = "";
        private String key = "";
        /**
         * Defaults to OSRM, the same fallback that convertStringToType uses for unknown names.
         */
        private Type type = Type.OSRM;

        public Geocoder() {

        }

        /**
         * Stores the URL as given, without the trailing slash that setUrl adds.
         */
        public Geocoder(String url, String key, String type) {
            this.url = url;
            this.key = key;
            this.type = convertStringToType(type);
        }

        public String getUrl() {
            return url;
        }

        /**
         * Ensures the stored URL ends with "/": "host/api" becomes "host/api/", and "host/api/" is
         * kept. "null" in any case leaves the old URL.
         */
        public void setUrl(String url) {
            if (!url.equalsIgnoreCase("null")) {
                this.url = url;
                if (!url.endsWith("/")) {
                    this.url = url + "/";
                }
            }
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            if (!key.equalsIgnoreCase("null")) {
                this.key = key;
            }
        }

        public Type getType() {
            return type;
        }

        public void setType(String type) {
            if (!type.equalsIgnoreCase("null")) {
                this.type = convertStringToType(type);
            }
        }

        /**
         * Matching is exact and case-sensitive. An empty string maps to Unknown, and any other
         * unrecognized text, such as "google" in lowercase, falls back to OSRM.
         */
        public Type convertStringToType(String value) {
            switch (value) {
                case "Google":
                    return Type.Google;
                case "Yandex":
                    return Type.Yandex;
                case "OSM":
                    return Type.OSM;
                case "SeDi":
                    return Type.SeDi;
                case "OSRM":
                    return Type.OSRM;
                case "Nominatim":
                    return Type.Nominatim;
                case "":
                    return Type.Unknown;
                default:
                    return Type.OSRM;
            }
        }
    }

    private Geocoder mPrimaryGeocoder = new Geocoder();
    private ArrayList<Geocoder> mSecondaryGeocoders = new ArrayList<>();

    public enum Type {
        Google,
        Yandex,
        OSM,
        SeDi,
        OSRM,
        Nominatim,
        Unknown
    }

    public _GeoInformation() {}

    public _GeoInformation(Geocoder geocoder, ArrayList<Geocoder> geocoders) {
        mPrimaryGeocoder = geocoder;
        mSecondaryGeocoders = geocoders;
    }

    public Geocoder getPrimaryGeocoder() {
        return mPrimaryGeocoder;
    }

    public ArrayList<Geocoder> getSecondaryGeocoders() {
        return mSecondaryGeocoders;
    }

    public void setPrimaryGeocoder(Geocoder geocoder) {
        mPrimaryGeocoder = geocoder;
    }

    public void setSecondaryGeocoders(ArrayList<Geocoder> geocoders) {
        mSecondaryGeocoders = geocoders;
    }

    public Geocoder getGeocoder() {
        Geocoder result = new Geocoder();

        return result;
    }

    /**
     * The primary wins when its type matches. Otherwise the first matching secondary is returned,
     * and null if none match. Example: primary Google and secondaries [Yandex, OSRM]; asking for
     * OSRM skips Yandex and returns the second entry, while asking for Nominatim returns null.
     */
    public Geocoder getGeoDataByType(Type geocoderType) {
        if (mPrimaryGeocoder.type != geocoderType) {
            for (int i = 0; i < mSecondaryGeocoders.size(); i++) {
                if (mSecondaryGeocoders.get(i).getType() != geocoderType) {
                    continue;
                } else {
                    return mSecondaryGeocoders.get(i);
                }
            }
        } else {
            return mPrimaryGeocoder;
        }
        
        return null;
    }
}
