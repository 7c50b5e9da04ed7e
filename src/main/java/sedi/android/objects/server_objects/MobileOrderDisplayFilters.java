package sedi.android.objects.server_objects;

import sedi.android.net.transfer_object.OrderType;

/**
 * The order list filter as the server takes it (SendDriverFilter). A null OrderType means all.
 */
public class MobileOrderDisplayFilters {
    public boolean IsEnabled;
    public double Radius;
    public OrderType OrderType;
    public int MinTimeToOrder;
    public int MaxTimeToOrder;
    public int MaxHoldingPercent;
    public boolean OnlyBest;
}
