/*
 * Starts the local servers and points OSRM_URI in Prefs at the route server's loopback port. It
 * then asks SediOsrmManager for a road between two points one degree apart on the 20° meridian.
 * The test checks the status, length, duration and geometry of the result, and the servers are
 * stopped after each test.
 */
package standin;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.bonuspack.routing.Road;
import org.osmdroid.util.GeoPoint;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import sedi.android.geo_location.SediOsrmManager;
import sedi.configuration.Prefs;

/** SediOsrmManager against the route stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OsrmServerTest {
    private StandIns mStandIns;

    @Before
    public void start() throws Exception {
        mStandIns = StandIns.start();
        Prefs.init(RuntimeEnvironment.getApplication());
        Prefs.setValue("OSRM_URI", "http://127.0.0.1:" + mStandIns.osrm.getPort() + "/route/v1/driving/");
    }

    @After
    public void stop() throws Exception {
        mStandIns.stop();
    }

    @Test
    public void routeAlongAMeridianIsOneDegreeOfArcAtThirtyKmH() {
        Road road = new SediOsrmManager(RuntimeEnvironment.getApplication(), false)
                .getRoad(new ArrayList<>(Arrays.asList(new GeoPoint(10.0, 20.0), new GeoPoint(11.0, 20.0))));

        // one degree on a 6371 km sphere: 6371 * pi / 180 = 111.19493 km; at 30 km/h that is 3.70650 h
        assertEquals(Road.STATUS_OK, road.mStatus);
        // mLength is in kilometres, checked to within 1e-5 km.
        assertEquals(111.19493, road.mLength, 1e-5);
        // Duration is in seconds: 111.19493 km / 30 km/h = 3.70650 h, and × 3600 gives 13343.39 s.
        assertEquals(13343.39, road.mDuration, 0.01);
        // The geometry holds only the start and end points, and the second one is the destination
        // at latitude 11.
        assertEquals(2, road.mRouteHigh.size());
        assertEquals(11.0, road.mRouteHigh.get(1).getLatitude(), 1e-9);
    }
}
