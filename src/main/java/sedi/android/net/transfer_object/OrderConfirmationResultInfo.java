package sedi.android.net.transfer_object;

import sedi.android.consts.ClientStatus;

/**
 * Reply to taking an order: the result, the order if it was given, and the driver's new state.
 */
public class OrderConfirmationResultInfo {
    public OrderConfirmationResult Result;
    public MobileOrderInfo OrderInfo;
    public String OrderDescription;
    public int CurrentOrderId;
    public ClientStatus NewStatus;
}
