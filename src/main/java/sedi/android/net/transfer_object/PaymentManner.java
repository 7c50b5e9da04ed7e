package sedi.android.net.transfer_object;

/**
 * How the customer pays for an order; InternalCash is the card payment done in two steps.
 */
public enum PaymentManner {
    Cash, Cashless, InternalCash
}
