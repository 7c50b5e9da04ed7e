package sedi.android.bourse;

/**
 * Sort order of the bourse list. Stored in Prefs ORDER_SORT_TYPE by ordinal, so the order of the
 * constants is fixed.
 */
public enum BourseOrderSortType {
    Default, ByCost, ByPosition, ByOrderTime, TypeAndDistance;

    /**
     * An ordinal with no constant gives Default.
     */
    public static BourseOrderSortType getTypeByOrdinal(int ordinal) {
        for (BourseOrderSortType type : values()) {
            if (type.ordinal() == ordinal) {
                return type;
            }
        }
        return Default;
    }
}
