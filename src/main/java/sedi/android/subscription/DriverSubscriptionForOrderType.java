/*
 * The two kinds of driver order subscription: rush or preliminary.
 */
package sedi.android.subscription;

public enum DriverSubscriptionForOrderType {
    Rush, Preliminary
}
