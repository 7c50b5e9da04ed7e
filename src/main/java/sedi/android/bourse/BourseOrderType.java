/*
 * Five kinds of bourse order; the enum holds no data or behaviour.
 */
package sedi.android.bourse;

public enum BourseOrderType {
    BourseOrder, UpAuction, DownAuction, GeneralOrder, ExternalOrder
}
