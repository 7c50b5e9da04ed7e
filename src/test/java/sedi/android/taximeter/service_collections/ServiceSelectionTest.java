/*
 * Parses one tariff string whose entries carry time, weekday, zone, distance or cost conditions,
 * and queries each collection to check which entry it picks. Collections are asked for the minute,
 * waiting, minimal-rent, per-kilometre and hourly-rounding prices. Every geozone condition names
 * district 7, so the square zone registered first is what the position checks run against.
 */
package sedi.android.taximeter.service_collections;

import static org.junit.Assert.assertEquals;

import org.joda.time.DateTime;
import org.junit.Test;

import sedi.android.net.transfer_object.DistrictM;
import sedi.android.net.transfer_object.LatLong;
import sedi.android.taximeter.TariffWrapper;
import sedi.android.taximeter.geo_tools.DistrictHelper;

/**
 * The entry whose conditions hold wins over the unconditional one.
 */
public class ServiceSelectionTest {

    /**
     * South-west of the zone square (55.1–55.2 by 37.1–37.2), so no Geozone entry can hold here.
     */
    private static final LatLong OUTSIDE = new LatLong(55.0, 37.0);
    /**
     * The centre of the square, well away from every edge, so the "7-In" entries apply rather than
     * "7-OnBorder".
     */
    private static final LatLong INSIDE = new LatLong(55.15, 37.15);
    private static final LatLong NEAR_EDGE = new LatLong(55.1005, 37.15); // 0.0005 deg inside
    /**
     * A fixed weekday at midday, so no TimeRange or DayOfWeek condition holds and only position
     * changes the result.
     */
    private static final DateTime WEDNESDAY_NOON = new DateTime(2026, 12, 16, 12, 0);

    @Test
    public void conditionsSwitchTheRate() throws Exception {
        DistrictM zone = new DistrictM();
        zone.DistrictId = 7;
        zone.Points = new LatLong[]{new LatLong(55.1, 37.1), new LatLong(55.2, 37.1),
                new LatLong(55.2, 37.2), new LatLong(55.1, 37.2)};
        // Registered before any lookup, so the "7-In" and "7-OnBorder" conditions below have a
        // district 7 to test positions against.
        DistrictHelper.FillDistricts(new DistrictM[]{zone});

        TariffWrapper tariff = new TariffWrapper("MainCost|10|Min/"
                + "MainCost|20|Min|22:00-06:00|TimeRange/"
                + "MainCost|30|Min|Weekend|DayOfWeek/"
                + "MainCost|40|Min|7-In|Geozone/"
                + "MainCost|50|Min|7-OnBorder|Geozone/"
                + "MainCost|25|Km|0-5|DistanceRange/"
                + "MainCost|15|Km|5-100|DistanceRange/"
                + "Waiting|5|Min/Waiting|8|Min|7-In|Geozone/"
                + "MinimalCostRent|100|MoneyUnit/MinimalCostRent|150|MoneyUnit|7-In|Geozone", null, null);

        // Noon on a weekday outside the zone meets none of the conditions, so the unconditional 10
        // is chosen.
        assertEquals(10, minuteCost(tariff, WEDNESDAY_NOON, OUTSIDE), 0);
        // 23:00 lies in the 22:00-06:00 range that wraps past midnight, so 20 wins over 10.
        assertEquals(20, minuteCost(tariff, WEDNESDAY_NOON.withHourOfDay(23), OUTSIDE), 0);
        // Three days later is a Saturday, which matches the Weekend entry's 30.
        assertEquals(30, minuteCost(tariff, WEDNESDAY_NOON.plusDays(3), OUTSIDE), 0);
        assertEquals(40, minuteCost(tariff, WEDNESDAY_NOON, INSIDE), 0);
        // Inside the square but within the border tolerance, the OnBorder entry (50) is chosen
        // over the In entry (40).
        assertEquals(50, minuteCost(tariff, WEDNESDAY_NOON, NEAR_EDGE), 0);
        assertEquals(5, tariff.getMinuteWaitingCollection().GetSuitableInstance(WEDNESDAY_NOON, OUTSIDE, null).GetCost(), 0);
        assertEquals(8, tariff.getMinuteWaitingCollection().GetSuitableInstance(WEDNESDAY_NOON, INSIDE, null).GetCost(), 0);
        assertEquals(100, tariff.getMinimalCostRentCollection().GetSuitableInstance(WEDNESDAY_NOON, OUTSIDE, null).GetCost(), 0);
        assertEquals(150, tariff.getMinimalCostRentCollection().GetSuitableInstance(WEDNESDAY_NOON, INSIDE, null).GetCost(), 0);

        // Each step adds 3 km; the range is checked on the distance before the step: 0, 3, 6.
        TravelDistanceCollection km = tariff.getTravelDistanceCollection();
        assertEquals(25, km.GetSuitableInstance(WEDNESDAY_NOON, 0, OUTSIDE, true, null, 3, 0).GetCost(), 0);
        assertEquals(25, km.GetSuitableInstance(WEDNESDAY_NOON, 0, OUTSIDE, true, null, 3, 0).GetCost(), 0);
        // The distance collection keeps the running total between calls, so these three identical
        // calls must stay in this order: only the third starts at 6 km, past 0-5, and gets the
        // 5-100 price of 15.
        assertEquals(15, km.GetSuitableInstance(WEDNESDAY_NOON, 0, OUTSIDE, true, null, 3, 0).GetCost(), 0);
    }

    @Test
    public void hourRoundingTakesTheCostRangeThatHolds() throws Exception {
        TariffWrapper tariff = new TariffWrapper(
                "RoundCost|30|Hour|0-20|CostRange/RoundCost|50|Hour|20-100|CostRange", null, null);
        // A cost of 10 lies in 0-20, so the rounding entry of 30 is picked, not the 20-100 one.
        assertEquals(30, tariff.getRoundHoursCollection().GetSuitableInstance(10).GetCost(), 0);
    }

    /**
     * Passes zero and null for the arguments these checks never vary, so only time and position
     * steer the choice.
     */
    private static double minuteCost(TariffWrapper tariff, DateTime time, LatLong position) {
        return tariff.getMinuteTravelCollection()
                .GetSuitableInstance(time, 0, position, true, null, 0, 0).GetCost();
    }
}
