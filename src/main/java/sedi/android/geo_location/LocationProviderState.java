/*
 * Two states of a location provider: enabled or disabled.
 */
package sedi.android.geo_location;

public enum LocationProviderState {
    ENABLED, DISABLED
}
