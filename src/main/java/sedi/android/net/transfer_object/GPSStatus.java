/*
 * Three grades for a GPS fix, from OK down to BadFix.
 */
package sedi.android.net.transfer_object;

public enum GPSStatus {
    OK, Warning, BadFix
}
