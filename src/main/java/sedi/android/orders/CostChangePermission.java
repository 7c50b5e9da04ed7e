package sedi.android.orders;

/**
 * Whether the driver may change an order's cost on completion.
 */
public enum CostChangePermission {
    Allow, Deny, AllowToIncrease
}
