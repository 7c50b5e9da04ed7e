package sedi.android.geo_location;

import android.content.Context;

import org.osmdroid.bonuspack.routing.OSRMRoadManager;
import org.osmdroid.bonuspack.routing.Road;
import org.osmdroid.util.GeoPoint;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import sedi.android.utils.LogUtil;
import sedi.configuration.Prefs;

/**
 * Road routes from the OSRM service at Prefs OSRM_URI, the service URL the waypoints are appended
 * to (e.g. "https://host/route/v1/driving/"). Lengths are in km, durations in seconds.
 */
public class SediOsrmManager {

    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();

    private final OSRMRoadManager mRoadManager;
    private final boolean mUseTimeoutSetting;

    /**
     * With useTimeoutSetting a route that takes longer than the OSMR_TIMEOUT setting (ms, when
     * above 0) is given up, and a road with a non-OK status is returned.
     */
    public SediOsrmManager(Context context, boolean useTimeoutSetting) {
        mRoadManager = new OSRMRoadManager(context);
        mRoadManager.setService(Prefs.getString("OSRM_URI"));
        mUseTimeoutSetting = useTimeoutSetting;
    }

    public void updateUri(String uri) {
        mRoadManager.setService(uri);
    }

    public Road getRoad(ArrayList<GeoPoint> waypoints) {
        int timeoutMs = mUseTimeoutSetting ? Prefs.getInt("OSMR_TIMEOUT") : 0;
        if (timeoutMs <= 0) {
            return mRoadManager.getRoad(waypoints);
        }
        Future<Road> road = sExecutor.submit(() -> mRoadManager.getRoad(waypoints));
        try {
            return road.get(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            road.cancel(true);
            LogUtil.log(e);
            return new Road(waypoints);
        }
    }

    /**
     * The road between the first and the last waypoint only, skipping any stops between them.
     */
    public Road getShortRoad(ArrayList<GeoPoint> waypoints) {
        ArrayList<GeoPoint> ends = new ArrayList<>();
        ends.add(waypoints.get(0));
        ends.add(waypoints.get(waypoints.size() - 1));
        return getRoad(ends);
    }
}
