/*
 * Source of an order's cost change: none, the driver or the taximeter.
 */
package sedi.android.net.transfer_object;

public enum ReasonChangeCost {
    None, Driver, Taximeter
}
