package sedi.android.orders;

import sedi.android.net.transfer_object.MobileOrderInfo;

/**
 * A row of the active order list: either an order or a section header with its text resource.
 */
public class OrderRecyclerWrapper {
    private MobileOrderInfo mOrderInfo;
    private int mDividerTextRes;

    public OrderRecyclerWrapper(int dividerTextRes) {
        mDividerTextRes = dividerTextRes;
    }

    public OrderRecyclerWrapper(MobileOrderInfo orderInfo) {
        mOrderInfo = orderInfo;
    }

    public boolean isOrder() {
        return mOrderInfo != null;
    }

    public MobileOrderInfo getOrderInfo() {
        return mOrderInfo;
    }

    public int getDividerTextRes() {
        return mDividerTextRes;
    }
}
