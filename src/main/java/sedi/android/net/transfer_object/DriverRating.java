package sedi.android.net.transfer_object;

/**
 * Driver's mark and vote count; the colors are hex RGB without "#", null when not rated.
 */
public class DriverRating {
    public double Mark;
    public int MarkCount;
    public String OrderTakingRatingColor;
    public String ExecutionOrdersRatingColor;

    public double getMark() {
        return Mark;
    }

    public int getMarkCount() {
        return MarkCount;
    }

    public String getOrderTakingRatingColor() {
        return OrderTakingRatingColor;
    }

    public String getExecutionOrdersRatingColor() {
        return ExecutionOrdersRatingColor;
    }
}
