/*
 * Plain JUnit checks on order-list helpers: a new DistanceToOrder is zero and not a road distance,
 * its copy constructor keeps both value and kind, and stored sort ordinals map to sort types.
 */
package sedi.android.bourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BourseRulesTest {

    @Test
    public void distanceStartsUnknownAndACopyKeepsItsKind() {
        // The lists show "≈..." and start a lookup while the distance is 0.
        assertEquals(0, new DistanceToOrder().getDistance(), 0);
        assertFalse(new DistanceToOrder().isRoadDistance());

        DistanceToOrder copy = new DistanceToOrder(new DistanceToOrder(3.4, DistanceToOrder.DistanceType.ROAD));
        assertEquals(3.4, copy.getDistance(), 0);
        assertTrue(copy.isRoadDistance());
    }

    @Test
    public void storedSortOrdinalGivesTheSortType() {
        // Prefs ORDER_SORT_TYPE holds the ordinal; one brand stores 4.
        assertEquals(BourseOrderSortType.TypeAndDistance, BourseOrderSortType.getTypeByOrdinal(4));
        assertEquals(BourseOrderSortType.ByPosition, BourseOrderSortType.getTypeByOrdinal(2));
        // An ordinal with no matching sort type, such as 9, falls back to Default instead of
        // throwing.
        assertEquals(BourseOrderSortType.Default, BourseOrderSortType.getTypeByOrdinal(9));
    }
}
