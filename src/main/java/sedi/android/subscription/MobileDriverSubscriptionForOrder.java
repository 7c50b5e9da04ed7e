package sedi.android.subscription;

/**
 * A driver's subscription to orders. Rush subscriptions watch for orders near the driver;
 * preliminary ones cover TimeFrom..TimeTo (date-time text).
 */
public class MobileDriverSubscriptionForOrder {
    public int SubscriptionId;
    public int DriverId;
    public DriverSubscriptionForOrderType Type;
    public boolean TurnedOn;
    public String TimeFrom;
    public String TimeTo;
    public int MinutesToOrder;
    public double Radius;
    public double DestinationPointRadius;
    public String AddressString;
    public String AddressStringTo;
    public int KilometerCost;
    public int MinuteCost;
    public int MinCost;
    public int KmIncludedInMinCost;
    public boolean OwnGroupOnly;
    public DriverSubscriptionForOrderSourceSystem SourceSystem;
    public int MaxPercentForOrder;

    public int getMaxPercentForOrder() {
        return MaxPercentForOrder;
    }

    public void setMaxPercentForOrder(int maxPercentForOrder) {
        MaxPercentForOrder = maxPercentForOrder;
    }
}
