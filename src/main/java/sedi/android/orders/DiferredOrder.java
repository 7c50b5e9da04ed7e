package sedi.android.orders;

import sedi.android.consts.ClientStatus;

/**
 * A status change of an order put off until the driver answers the taximeter reset question.
 */
public class DiferredOrder {
    private final int mOrderId;
    private final ClientStatus mClientStatus;

    public DiferredOrder(int orderId, ClientStatus clientStatus) {
        mOrderId = orderId;
        mClientStatus = clientStatus;
    }

    public int getOrderId() {
        return mOrderId;
    }

    public ClientStatus getClientStatus() {
        return mClientStatus;
    }
}
