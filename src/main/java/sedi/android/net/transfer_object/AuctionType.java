package sedi.android.net.transfer_object;

/**
 * The two kinds of auction a transfer object can carry.
 */
public enum AuctionType {
    BiddingUp, BiddingDown
}
