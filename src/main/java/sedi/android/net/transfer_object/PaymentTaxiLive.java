/*
 * Turnover row whose fields are private and read only through getters; the sign flag is mapped
 * onto PaymentsTaxiLive.Type.
 */
package sedi.android.net.transfer_object;

/**
 * One turnover entry. Sums and saldo arrive as display text.
 */
public class PaymentTaxiLive {
    public boolean IsPositive;
    private String PaymentSum;
    private String PaymentSumSaldo;
    private String Saldo;
    private String Date;
    private String Comment;

    /**
     * Returns only Positive or Negative, never All, so every row lands on one side of the split.
     */
    public PaymentsTaxiLive.Type isPositive() {
        return IsPositive ? PaymentsTaxiLive.Type.Positive : PaymentsTaxiLive.Type.Negative;
    }

    public String getPaymentSum() {
        return PaymentSum;
    }

    public String getPaymentSumSaldo() {
        return PaymentSumSaldo;
    }

    public String getSaldo() {
        return Saldo;
    }

    public String getDate() {
        return Date;
    }

    public String getComment() {
        return Comment;
    }
}
