package sedi.android.net.transfer_object;

/**
 * Server's answer to an auction offer (MakeAuctionOfferNew).
 */
public enum AuctionOfferResult {
    Accepted, AcceptedAsTheBest, DuplicateOffer, Rejected
}
