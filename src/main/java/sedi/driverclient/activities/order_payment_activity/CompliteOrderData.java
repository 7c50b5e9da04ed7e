/*
 * An immutable value holder: the constructor sets all five fields once and the getters only read
 * them, so an instance cannot change after it is built.
 */
package sedi.driverclient.activities.order_payment_activity;

import sedi.android.net.transfer_object.PaymentManner;
import sedi.android.net.transfer_object.ReasonChangeCost;

/**
 * What the driver entered to complete an order: final cost, payment manner, why the cost changed
 * and the taximeter's trip details.
 */
public class CompliteOrderData {
    private final int mOrderId;
    private final double mCost;
    private final PaymentManner mManner;
    private final ReasonChangeCost mChangeCost;
    private final String mTaximeterDetail;

    /**
     * No argument is checked: manner, changeCost and taximeterDetail may be null, and the getters
     * return them as given.
     */
    public CompliteOrderData(int orderId, double cost, PaymentManner manner, ReasonChangeCost changeCost, String taximeterDetail) {
        mOrderId = orderId;
        mCost = cost;
        mManner = manner;
        mChangeCost = changeCost;
        mTaximeterDetail = taximeterDetail;
    }

    public int getOrderId() {
        return mOrderId;
    }

    public double getCost() {
        return mCost;
    }

    public PaymentManner getManner() {
        return mManner;
    }

    public ReasonChangeCost getChangeCost() {
        return mChangeCost;
    }

    public String getTaximeterDetail() {
        return mTaximeterDetail;
    }
}
