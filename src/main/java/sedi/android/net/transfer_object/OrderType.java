/*
 * Order kinds; DisplayFiltersToServer parses filter text with valueOf, so the text must match a
 * name exactly.
 */
package sedi.android.net.transfer_object;

public enum OrderType {
    Rush, Preliminary
}
