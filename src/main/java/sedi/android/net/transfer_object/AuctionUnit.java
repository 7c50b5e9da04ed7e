package sedi.android.net.transfer_object;

/**
 * Unit of an auction bet: an amount of money or a percentage.
 */
public enum AuctionUnit {
    FixedSum, Percents
}
