/*
 * Read-only turnover of a period: the rows plus balance and totals split by sign, all as
 * server-formatted text. Type names the split that PaymentTaxiLive.isPositive maps each row onto.
 */
package sedi.android.net.transfer_object;

/**
 * Turnover of a period (HTTP get_turnover_data) with its totals as display text.
 */
public class PaymentsTaxiLive {

    public enum Type {
        /**
         * All stands for both of the values a row can report.
         */
        All, Positive, Negative
    }

    private PaymentTaxiLive[] Payments;
    private String Saldo;
    private String BalanceBefore;
    private String TotalPaymentSumPositive;
    private String TotalPaymentSumNegative;
    private String TotalPaymentSumSaldoPositive;
    private String TotalPaymentSumSaldoNegative;

    public PaymentTaxiLive[] getPayments() {
        // Returned as it is, so null when the reply had no payments and the same array on every
        // call.
        return Payments;
    }

    public String getSaldo() {
        return Saldo;
    }

    public String getBalanceBefore() {
        return BalanceBefore;
    }

    public String getTotalPaymentSumPositive() {
        return TotalPaymentSumPositive;
    }

    public String getTotalPaymentSumNegative() {
        return TotalPaymentSumNegative;
    }

    public String getTotalPaymentSumSaldoPositive() {
        return TotalPaymentSumSaldoPositive;
    }

    public String getTotalPaymentSumSaldoNegative() {
        return TotalPaymentSumSaldoNegative;
    }
}
