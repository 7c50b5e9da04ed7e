/*
 * Holds an order offered directly to the driver and converts it with toBourserOrder into a
 * BourseOrderInfo. The conversion copies the fields, always marks the order as taken at a fixed
 * cost, and resolves the provider type from its string name.
 */
package sedi.android.net.transfer_object;

import org.joda.time.DateTime;

import sedi.android.bourse.BourseOrderInfo;
import sedi.android.bourse.OrderProviderType;

public class OfferOrder {
    public int OrderId;

    public String FullOrderId;

    public String OfferOrderMessage;

    public DateTime OrderTime;

    public LatLong[] Route;

    public boolean ShowDriverCostPart;

    public String TakeWithholding;

    public String StartAuctionWithholding;

    public boolean WasNotise;

    public boolean IsCashlessOrder;    // Безналичный заказ

    public String HideFields;

    public OrderType Type;

    public boolean HideOffer;

    public String ProviderType;

    public String ExternalSystemName;

    public double Cost;

    public int CouponDiscount;

    /**
     * -1 is the default whenever the received data do not supply a value.
     */
    public int MinAllowedPercentForGreenOrder = -1;

    public boolean IsBourseOrder;

    public double Distance;

    public double CalculatedCost;
    public double BonusToBalance;
    public double AvailableBonus;

    public BourseOrderInfo toBourserOrder() {
        // Uses the five-argument constructor, unlike the auction conversion, so FullOrderId and
        // ExternalSystemName are passed in directly.
        BourseOrderInfo bourseOrder = new BourseOrderInfo(OrderId, FullOrderId, OfferOrderMessage, ExternalSystemName, Type);
        bourseOrder.setOrderTime(OrderTime);
        bourseOrder.setOrderGeopoint(Route);
        bourseOrder.setRouteLenght(Distance);
        bourseOrder.setTakeFixedCost(true);
        bourseOrder.setTakeWithholding(TakeWithholding);
        bourseOrder.setStartAuctionWithholding(StartAuctionWithholding);
        bourseOrder.setCashlessOrder(IsCashlessOrder);
        bourseOrder.setShowDriverCostPart(ShowDriverCostPart);
        bourseOrder.setHideFields(HideFields);
        bourseOrder.setProviderType(getProviderType());
        bourseOrder.setCost(Cost);
        bourseOrder.SetIsBourseOrder(IsBourseOrder);
        bourseOrder.SetMinAllowedPercentForGreenOrder(MinAllowedPercentForGreenOrder);
        bourseOrder.setCouponDiscount(CouponDiscount);
        bourseOrder.setAvailableBonus(AvailableBonus);
        bourseOrder.setBonusToBalance(BonusToBalance);
        bourseOrder.setCalculatedCost(CalculatedCost);

        return bourseOrder;
    }

    /**
     * Возвращает тип поставщика
     */
    public OrderProviderType getProviderType() {
        try {
            // valueOf matches names exactly and is case-sensitive. A null name or an unknown name
            // throws, and both cases become Default.
            return OrderProviderType.valueOf(ProviderType);
        } catch (Exception e) {
            return OrderProviderType.Default;
        }
    }
}
