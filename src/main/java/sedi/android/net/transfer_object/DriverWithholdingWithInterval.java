package sedi.android.net.transfer_object;

/**
 * What the service keeps from an order whose cost lies in [CostFrom, CostTo]: a fixed sum plus a
 * percentage of the cost.
 */
public class DriverWithholdingWithInterval {
    public double CostFrom;
    public double CostTo;
    public double FixedWithholding;
    public double PercentWithholding;

    public boolean isCostInRange(double cost) {
        return cost >= CostFrom && cost <= CostTo;
    }

    public double getFullWithholdingForCost(double cost) {
        return FixedWithholding + cost * PercentWithholding / 100.0;
    }
}
