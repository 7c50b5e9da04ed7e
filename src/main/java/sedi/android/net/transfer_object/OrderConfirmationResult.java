package sedi.android.net.transfer_object;

/**
 * Outcome of confirming (taking) an order; anything but Ok is shown to the driver by name.
 */
public enum OrderConfirmationResult {
    Ok, OrderNotFound, OrderAlreadyTaken, Refused
}
