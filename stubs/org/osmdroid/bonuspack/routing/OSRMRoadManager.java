// Stand-in for org.osmdroid.bonuspack.routing.OSRMRoadManager (osmbonuspack, not served): requests a route from an OSRM v5 service.
package org.osmdroid.bonuspack.routing;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.util.GeoPoint;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

public class OSRMRoadManager extends RoadManager {
    private static final String TAG = "OSRMRoadManager";
    static final String SERVICE = "https://router.project-osrm.org/route/v1/driving/";

    protected final Context mContext;
    protected String mServiceUrl = SERVICE;
    private static final String USER_AGENT = "OsmBonusPack/1";

    public OSRMRoadManager(Context context) {
        mContext = context;
    }

    /** The route service URL; the waypoints are appended to it as "lon,lat;lon,lat". */
    public void setService(String serviceUrl) {
        mServiceUrl = serviceUrl;
    }

    protected String getUrl(ArrayList<GeoPoint> waypoints) {
        StringBuilder url = new StringBuilder(mServiceUrl);
        for (int i = 0; i < waypoints.size(); i++) {
            if (i > 0)
                url.append(';');
            GeoPoint p = waypoints.get(i);
            url.append(String.format(Locale.US, "%.10f,%.10f", p.getLongitude(), p.getLatitude()));
        }
        return url.append("?alternatives=false&overview=full&steps=true").toString();
    }

    @Override
    public Road getRoad(ArrayList<GeoPoint> waypoints) {
        String reply;
        try {
            reply = request(getUrl(waypoints));
        } catch (IOException e) {
            Log.e(TAG, "getRoad: request failed", e);
            return new Road(waypoints);
        }
        try {
            JSONObject json = new JSONObject(reply);
            String code = json.getString("code");
            if (!"Ok".equals(code)) {
                Log.e(TAG, "getRoad: error code=" + code);
                Road road = new Road(waypoints);
                if ("NoRoute".equals(code))
                    road.mStatus = Road.STATUS_INVALID;
                return road;
            }
            JSONObject route = json.getJSONArray("routes").getJSONObject(0);
            // osmbonuspack also fills the road's legs, turn-instruction nodes and bounding box
            // from the steps it asks for. This stub keeps only the first route's shape, length and
            // duration.
            Road road = new Road();
            road.mRouteHigh = decodePolyline(route.getString("geometry"));
            road.mLength = route.getDouble("distance") / 1000.0;
            road.mDuration = route.getDouble("duration");
            road.mStatus = Road.STATUS_OK;
            return road;
        } catch (JSONException e) {
            Log.e(TAG, "getRoad: bad reply", e);
            return new Road(waypoints);
        }
    }

    private String request(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestProperty("User-Agent", USER_AGENT);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; )
                    out.write(buffer, 0, n);
                return out.toString("UTF-8");
            }
        } finally {
            connection.disconnect();
        }
    }

    /** Decodes an encoded polyline with 5 decimal digits, the OSRM default geometry. */
    static ArrayList<GeoPoint> decodePolyline(String encoded) {
        ArrayList<GeoPoint> points = new ArrayList<>();
        int index = 0, lat = 0, lon = 0;
        while (index < encoded.length()) {
            int[] delta = new int[2];
            for (int k = 0; k < 2; k++) {
                int shift = 0, result = 0, b;
                do {
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                delta[k] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            lat += delta[0];
            lon += delta[1];
            points.add(new GeoPoint(lat / 1e5, lon / 1e5));
        }
        return points;
    }
}
