package sedi.geocoderplus;

import android.text.TextUtils;

/**
 * A geocoded address. The parts are joined in the order usual for the display language.
 */
public class Address {

    private String FormattedAddress;
    private String City;
    private String Street;
    private String House;
    private double Latitude;
    private double Longitude;

    public String getFormattedAddress() {
        return !TextUtils.isEmpty(FormattedAddress) ? FormattedAddress : toString("en");
    }

    /**
     * Russian-style languages (ru, uk, be) give "City, Street, House"; the others
     * "Street House, City". Missing parts are left out; an empty address gives "".
     */
    public String toString(String language) {
        boolean cityFirst = "ru".equals(language) || "uk".equals(language) || "be".equals(language);
        String streetLine = cityFirst ? join(", ", Street, House) : join(" ", Street, House);
        return cityFirst ? join(", ", City, streetLine) : join(", ", streetLine, City);
    }

    private static String join(String separator, String first, String second) {
        if (TextUtils.isEmpty(first)) return second == null ? "" : second;
        if (TextUtils.isEmpty(second)) return first;
        return first + separator + second;
    }
}
