/*
 * Tests SediOsrmManager against a local HTTP server that records the last request path and answers
 * every path with one fixed OSRM route after an adjustable delay. The OSRM_URI preference points
 * the manager at that server for each test.
 */
package sedi.android.geo_location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.bonuspack.routing.Road;
import org.osmdroid.util.GeoPoint;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import sedi.configuration.Prefs;

@RunWith(RobolectricTestRunner.class)
public class SediOsrmManagerTest {

    private HttpServer mServer;
    /**
     * Volatile because the server thread writes these and the test thread reads them; mDelayMs is
     * 0 unless a test sets it.
     */
    private volatile String mPath;
    private volatile long mDelayMs;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, which is read back when building OSRM_URI.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", exchange -> {
            mPath = exchange.getRequestURI().getPath();
            try {
                Thread.sleep(mDelayMs);
            } catch (InterruptedException ignored) {
            }
            // 12 345.6 m in 900 s along a three-point line (Google's polyline example).
            byte[] reply = ("{\"code\":\"Ok\",\"routes\":[{\"distance\":12345.6,\"duration\":900,"
                    + "\"geometry\":\"_p~iF~ps|U_ulLnnqC_mqNvxq`@\"}]}").getBytes(StandardCharsets.UTF_8);
            // The reply length is sent up front, so the client reads exactly the JSON body.
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        mServer.start();
        Prefs.init(RuntimeEnvironment.getApplication());
        Prefs.setValue("OSRM_URI", "http://127.0.0.1:" + mServer.getAddress().getPort() + "/route/v1/driving/");
    }

    @After
    public void stopServer() {
        mServer.stop(0);
    }

    @Test
    public void osrmRouteGivesTheRoadLengthInKilometres() {
        Road road = new SediOsrmManager(RuntimeEnvironment.getApplication(), false)
                .getRoad(points(new GeoPoint(52.52, 13.40), new GeoPoint(52.50, 13.45)));

        assertEquals(Road.STATUS_OK, road.mStatus);
        // OSRM gives 12345.6 metres; the road length is in kilometres, 12.3456.
        assertEquals(12.3456, road.mLength, 1e-9);
        assertEquals(900, road.mDuration, 1e-9);
        // The geometry in the reply must decode to three route points.
        assertEquals(3, road.mRouteHigh.size());
    }

    @Test
    public void shortRoadAsksOnlyForTheFirstAndLastPoint() {
        new SediOsrmManager(RuntimeEnvironment.getApplication(), true).getShortRoad(
                points(new GeoPoint(52.52, 13.40), new GeoPoint(52.51, 13.42), new GeoPoint(52.50, 13.45)));

        // Coordinates in the path are separated by ';', so exactly one separator means only two
        // points were sent.
        assertEquals(1, mPath.split(";").length - 1);
        assertFalse(mPath.contains("13.42"));
    }

    @Test
    public void routeSlowerThanTheTimeoutSettingIsNotOk() {
        // A timeout setting of 200 against the server's 2000 ms delay makes the reply arrive too
        // late.
        Prefs.setValue("OSMR_TIMEOUT", 200);
        mDelayMs = 2000;

        Road road = new SediOsrmManager(RuntimeEnvironment.getApplication(), true)
                .getRoad(points(new GeoPoint(52.52, 13.40), new GeoPoint(52.50, 13.45)));

        assertNotEquals(Road.STATUS_OK, road.mStatus);
    }

    private static ArrayList<GeoPoint> points(GeoPoint... points) {
        return new ArrayList<>(Arrays.asList(points));
    }
}
