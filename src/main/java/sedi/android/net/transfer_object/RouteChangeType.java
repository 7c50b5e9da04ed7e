/*
 * The two kinds of route change: waiting and deviation.
 */
package sedi.android.net.transfer_object;

public enum RouteChangeType {
    Waiting, Deviation
}
