/*
 * Holds an auction offer as received and converts it with toBourseOrder into a BourseOrderInfo.
 * The conversion copies the auction fields, chooses an up or down auction type, and builds display
 * strings for the starting withholding and the best bid. The currency comes from the "CURRENCY"
 * preference, and localized labels are read through the application-wide SeDiDriverClient context.
 * getBestOfferDriverInfo supplies the driver text shown after the best bid.
 */
package sedi.android.net.transfer_object;

import android.text.TextUtils;

import org.joda.time.DateTime;

import ru.dobrimir.driver.R;

import sedi.android.bourse.BourseOrderInfo;
import sedi.android.bourse.BourseOrderType;
import sedi.configuration.Prefs;
import sedi.driverclient.SeDiDriverClient;

public class MobileAuction {

    public MobileAuctionOfferInfo[] BestOffers;
    public int AuctionId;
    public String Address;
    public double Cost;
    public String Description;
    public DriverWithholdingWithInterval[] DriverWithholdingsWithInterval;
    public String ExternalSystem;
    public boolean IsCashlessOrder;
    public int MaxCorrectionPercent;
    public int MinCorrectionPercent;
    public String OfferOrderMessage;
    public int OrderId;
    public DateTime OrderTime;
    public double OfferedValueToShow;
    public double RecommendedOfferedValue;
    public LatLong[] RoutePoints;
    public int SecondsToFinish;
    public String StartTime;
    public boolean TakingPart;
    public OrderType Type;
    public AuctionType AuctionType_2;
    public boolean ShowDriverCostPart;
    public boolean WasOfferFromDriver;

    public String getBestOfferDriverInfo() {

        // Only the first offer is consulted. A null or empty array, or empty driver text, gives
        // "".
        if(BestOffers!=null && BestOffers.length>0) {
            String info = BestOffers[0].DriverInfo;
            return TextUtils.isEmpty(info) ? "" : info;
        }else {
            return "";
        }
    }

    public BourseOrderInfo toBourseOrder() {

        String currency = Prefs.getString("CURRENCY");

        BourseOrderInfo bourseOrder = new BourseOrderInfo(OrderId, null, OfferOrderMessage, null, BourseOrderType.BourseOrder, Type);

        // Any type other than BiddingUp, including an unlisted one, becomes DownAuction.
        // AuctionType_2 must be non-null here.
        bourseOrder.SetBourseOrderType(AuctionType_2.equals(AuctionType.BiddingUp) ? BourseOrderType.UpAuction : BourseOrderType.DownAuction);
        bourseOrder.SetAuctionId(AuctionId);
        bourseOrder.SetSecondsToAuctionFinish(SecondsToFinish);
        bourseOrder.SetExternalOrderType(ExternalSystem);
        bourseOrder.SetYourOffer(WasOfferFromDriver);
        bourseOrder.SetTakingPart(TakingPart);
        bourseOrder.setRecommendedOfferedValue(RecommendedOfferedValue);
        bourseOrder.SetOfferOrderMessage(OfferOrderMessage);
        bourseOrder.setOfferedValueToShow(OfferedValueToShow);
        bourseOrder.setMaxCorrectionPercent(MaxCorrectionPercent);
        bourseOrder.setMinCorrectionPercent(MinCorrectionPercent);
        bourseOrder.setDriverWithholdingWithIntervals(DriverWithholdingsWithInterval);
        // In percentage mode the value gets a minus prefix and a "%" suffix. In cost mode it gets
        // no prefix and the currency suffix.
        String currencyEdezm = ShowDriverCostPart ? currency : "%";
        String startPrefix = ShowDriverCostPart ? "" : "-";

        // %.0f rounds to whole units. For example, 14.6 in percentage mode gives "-15%", and in
        // cost mode with currency C it gives "15C".
        bourseOrder.setStartAuctionWithholding(String.format("%s%.0f%s", startPrefix, RecommendedOfferedValue, currencyEdezm));

        bourseOrder.setShowDriverCostPart(ShowDriverCostPart);

        String properties;
        // An offered value of zero or below shows the fixed "best rate without price" text instead
        // of a bid.
        if(OfferedValueToShow > 0) {

            if (ShowDriverCostPart) {

                // In cost mode the best bid has no decimals and is followed by the currency and a
                // literal "(-0%)" marker.
                String text = String.format(SeDiDriverClient.Instance.getBaseContext().getResources().getString(R.string.best_rate) + "%.0f%s", bourseOrder.getBestAuctionBet(), currency + "(-0%)");

                properties = String.format("%s(%s)", text, getBestOfferDriverInfo());

            } else {

                // In percentage mode an up-auction bid shows "%" and a down-auction bid shows the
                // currency, with one decimal, for example "12.5%".
                String currencyName = AuctionType_2.equals(AuctionType.BiddingUp) ? "%" : currency;

                String text = String.format(SeDiDriverClient.Instance.getBaseContext().getResources().getString(R.string.best_rate) + "%.1f%s", bourseOrder.getBestAuctionBet(), currencyName);

                properties = String.format("%s(%s)", text, getBestOfferDriverInfo());
            }
        } else {
            properties = SeDiDriverClient.Instance.getBaseContext().getResources().getString(R.string.best_rate_without_price);
        }

        bourseOrder.SetOrderProperties(properties);
        // A null Address or Description is printed as "null" on either side of the arrow.
        bourseOrder.setCustomerAddress(Address + " -> " + Description);
        bourseOrder.SetStartDate(StartTime);
        bourseOrder.setOrderTime(OrderTime);
        bourseOrder.setOrderGeopoint(RoutePoints);
        bourseOrder.setCost(Cost);
        bourseOrder.CreateAuctionTimer();
        bourseOrder.setCashlessOrder(IsCashlessOrder);

        return bourseOrder;
    }
}
