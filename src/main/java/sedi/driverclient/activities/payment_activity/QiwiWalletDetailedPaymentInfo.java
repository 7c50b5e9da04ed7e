package sedi.driverclient.activities.payment_activity;

import android.text.TextUtils;

/**
 * Reply to GetQiwiPhoneForPaymentNew: the wallet to pay to, the phones a payment is accepted
 * from, and bills still open.
 */
public class QiwiWalletDetailedPaymentInfo {
    public String PhoneToSendPayment;
    public String[] PhonesToPayFrom = new String[0];
    public PaymentBillInfoForMobile[] ExistingBills;

    public boolean hasPhoneToSendPayment() {
        return !TextUtils.isEmpty(PhoneToSendPayment);
    }

    public boolean hasExistingBills() {
        return ExistingBills != null && ExistingBills.length > 0;
    }
}
