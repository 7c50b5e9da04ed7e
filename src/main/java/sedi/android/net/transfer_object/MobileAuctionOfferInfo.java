package sedi.android.net.transfer_object;

/**
 * One of the best offers of an auction, as shown to the other bidders.
 */
public class MobileAuctionOfferInfo {
    public String DriverInfo;
    public double OfferedValue;
}
