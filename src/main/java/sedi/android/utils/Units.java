/*
 * Distance units a caller chooses for GeoTools.calculateDistance results.
 */
package sedi.android.utils;

public enum Units {
    Kilometers,
    Meters
}
