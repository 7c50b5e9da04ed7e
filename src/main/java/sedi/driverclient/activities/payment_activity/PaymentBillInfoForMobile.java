/*
 * A plain holder whose fields are public and are set from outside; the getters only return them,
 * so a field never set reads as 0 or null.
 */
package sedi.driverclient.activities.payment_activity;

/**
 * An unpaid wallet bill the driver must cancel before a new payment.
 */
public class PaymentBillInfoForMobile {
    public int PaymentBillId;
    public String PaymentSystem;
    public double PaymentSum;
    public String PayeeName;
    public String PayeePurse;

    public int getPaymentBillId() {
        return PaymentBillId;
    }

    public String getPaymentSystem() {
        return PaymentSystem;
    }

    public double getPaymentSum() {
        return PaymentSum;
    }

    public String getPayeeName() {
        return PayeeName;
    }

    public String getPayeePurse() {
        return PayeePurse;
    }
}
