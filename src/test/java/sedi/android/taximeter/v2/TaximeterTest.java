package sedi.android.taximeter.v2;

import static org.junit.Assert.assertEquals;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sedi.android.gps.MobileLocation;
import sedi.android.net.transfer_object.LatLong;
import sedi.android.simple_tariff2.SimpleTarif2Block;
import sedi.android.simple_tariff2.SimpleTariff2;
import sedi.android.simple_tariff2.SimpleTariff2Converter;
import sedi.android.simple_tariff2.TariffTime;
import sedi.android.taximeter.TariffWrapper;
import sedi.android.taximeter.enums.TrackDriverStatus;

/**
 * Fares worked out by hand from the tariffs below. A trip: 4 min waiting at the pickup, then
 * 12 min and 3 km with the client (6 min / 1 km, then 6 min / 2 km).
 */
@RunWith(RobolectricTestRunner.class)
public class TaximeterTest {

    // Minimal cost 100 including 5 min and 2 km; 7 per min; 20 per km; waiting 5 per min with
    // 2 free min; a one-time 50; fares rounded to 10.
    private static final String TARIFF =
            "MinimalCostTravel|100|MoneyUnit|5;2|Minutes;TravelDistance/"
            + "MainCost|7|Min/"
            + "MainCost|20|Km/"
            + "Waiting|5|Min|2|Minutes/"
            + "MainCost|50|OneTimeCost/"
            + "RoundCost|10|MoneyUnit";

    private static final double KM = 180 / (Math.PI * 6371); // degrees of latitude per km
    private static final DateTime T0 = new DateTime(2026, 12, 16, 12, 0);

    @Before
    public void setUp() {
        TaximeterService2.setWaitingEventWorking(true); // no route-change event to the main screen
    }

    private double mLongitude = 37;

    private void add(ITaximeter taximeter, int minute, double km, TrackDriverStatus status) {
        DateTime time = T0.plusMinutes(minute);
        taximeter.AddPoint(time, new MobileLocation(new LatLong(55 + km * KM, mLongitude), time), status, null);
    }

    private void firstPart(ITaximeter taximeter) {
        add(taximeter, 0, 0, TrackDriverStatus.NearCustomer);
        add(taximeter, 4, 0, TrackDriverStatus.NearCustomer);
        add(taximeter, 4, 0, TrackDriverStatus.Work);
        add(taximeter, 10, 1, TrackDriverStatus.Work);
    }

    @Test
    public void tripFareAddsEveryChargeAndRounds() throws Exception {
        Taximeter2 taximeter = new Taximeter2(new TariffWrapper(TARIFF, null, null), -1);
        firstPart(taximeter);
        add(taximeter, 16, 3, TrackDriverStatus.Work);

        // waiting (4-2)*5 = 10; minutes (12-5)*7 = 49; km (3-2)*20 = 20; one-time 50 charged
        // once; minimal cost 100 on top: 229, rounded to 230.
        assertEquals(230, taximeter.GetRoundedTotalCost(), 0.001);
        assertEquals(12, taximeter.GetTotalMinutes(), 0.001);
        assertEquals(3, taximeter.GetTotalDistance(), 0.01);
    }

    @Test
    public void stateSurvivesSaveAndRestore() throws Exception {
        Taximeter2 taximeter = new Taximeter2(new TariffWrapper(TARIFF, null, null), -1);
        firstPart(taximeter);

        Taximeter2 restored = new Taximeter2(taximeter.getSerialize());
        // 10 + (6-5)*7 + 0 km paid + 50 + 100 = 167, rounded to 170.
        assertEquals(170, restored.GetRoundedTotalCost(), 0.001);

        // Free minutes and kilometres used up, last point and the used one-time cost all carry
        // over, so the trip ends as if never saved.
        add(restored, 16, 3, TrackDriverStatus.Work);
        assertEquals(230, restored.GetRoundedTotalCost(), 0.001);
    }

    @Test
    public void restoreKeepsTheLastPointWestOfGreenwich() throws Exception {
        mLongitude = -58.4;
        Taximeter2 taximeter = new Taximeter2(new TariffWrapper(TARIFF, null, null), -1);
        firstPart(taximeter);
        Taximeter2 restored = new Taximeter2(taximeter.getSerialize());
        // the 2 km after the restore are billed from the last point before it
        add(restored, 16, 3, TrackDriverStatus.Work);
        assertEquals(230, restored.GetRoundedTotalCost(), 0.001);
    }

    @Test
    public void editorTariffPricesLikeTheSameTariffWrittenByHand() throws Exception {
        SimpleTariff2 simple = new SimpleTariff2(0);
        simple.WeekdaysCityDayTariff = new SimpleTarif2Block(100, 5, 2, 7, 20, 5);
        simple.StartDayTariffTime = new TariffTime((byte) 0, (byte) 0);
        simple.StartNightTariffTime = new TariffTime((byte) 23, (byte) 59);
        TariffWrapper fromEditor = new TariffWrapper(SimpleTariff2Converter.Convert(simple), null, null);
        TariffWrapper byHand = new TariffWrapper(
                "MinimalCostTravel|100|MoneyUnit|5;2|Minutes;TravelDistance/MainCost|7|Min/MainCost|20|Km/Waiting|5|Min",
                null, null);

        // waiting 4*5 = 20 (no free minutes); minutes 49; km 20; minimal cost 100: 189.
        for (TariffWrapper tariff : new TariffWrapper[]{fromEditor, byHand}) {
            Taximeter2 taximeter = new Taximeter2(tariff, -1);
            firstPart(taximeter);
            add(taximeter, 16, 3, TrackDriverStatus.Work);
            assertEquals(189, taximeter.GetRoundedTotalCost(), 0.001);
        }

        SimpleTarif2Block back = SimpleTariff2Converter.Convert(byHand).GetSimpleTariff();
        assertEquals(100, back.MinimalCost);
        assertEquals(2, back.IncludedKilometers);
        assertEquals(5, back.PriceOfWaiting);
    }

    @Test
    public void rentBillsStartedHoursAfterTheIncludedOne() throws Exception {
        // 300 per hour; the minimal rent 500 includes one hour.
        RentTaximeter taximeter = new RentTaximeter(new TariffWrapper(
                "MainCost|300|Hour/MinimalCostRent|500|MoneyUnit|1|Hours", null, null));
        add(taximeter, 0, 0, TrackDriverStatus.Work);
        add(taximeter, 30, 0, TrackDriverStatus.Work);
        add(taximeter, 160, 0, TrackDriverStatus.Work);

        // 2 h 40 min less the free hour is 1.67 h, billed as 2 started hours: 600 + 500.
        assertEquals(1100, taximeter.GetRoundedTotalCost(), 0.001);
    }
}
