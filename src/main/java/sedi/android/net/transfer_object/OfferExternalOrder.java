/*
 * Holds an order offered by an external system. toOffer copies its fields into a new OfferOrder,
 * mapping IsCashless to IsCashlessOrder and sharing the Route array. Fields it does not set keep
 * the OfferOrder defaults: MinAllowedPercentForGreenOrder is -1, and ProviderType is null, which
 * getProviderType resolves to Default.
 */
package sedi.android.net.transfer_object;

import org.joda.time.DateTime;

public class OfferExternalOrder {
    public double Cost;

    public int OrderId;

    public String FullOrderId;

    public String OfferOrderMessage;

    public DateTime OrderTime;

    public LatLong[] Route;

    public OrderType Type;

    public boolean HideOffer;

    public String ExternalSystemName;

    public boolean IsCashless;

    public double Distance;

    public OfferOrder toOffer() {
        OfferOrder offerOrder = new OfferOrder();

        offerOrder.Cost = Cost;
        offerOrder.OrderId = OrderId;
        offerOrder.FullOrderId = FullOrderId;
        offerOrder.OfferOrderMessage = OfferOrderMessage;
        offerOrder.OrderTime = OrderTime;
        offerOrder.Route = Route;
        offerOrder.Type = Type;
        offerOrder.ExternalSystemName = ExternalSystemName;
        offerOrder.HideOffer = HideOffer;
        offerOrder.IsCashlessOrder = IsCashless;
        offerOrder.Distance = Distance;

        return offerOrder;
    }
}
