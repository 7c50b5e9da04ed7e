// Stand-in for the OSRM route service (GET /route/v1/driving/lon,lat;lon,lat...) that SediOsrmManager asks for road routes.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

/**
 * The route runs straight through the given points: its length is the sum of the great-circle
 * distances between them, its duration that length at {@link #SPEED_KMH}.
 */
public class OsrmServer {

    public static final double SPEED_KMH = 30;
    private static final double EARTH_RADIUS_M = 6371000;
    private static final String PREFIX = "/route/v1/driving/";

    private final HttpServer mServer;

    public OsrmServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext(PREFIX, this::route);
        mServer.start();
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    private void route(HttpExchange exchange) throws IOException {
        JsonObject reply = new JsonObject();
        int status = 200;
        try {
            // Only the path is read, so query options such as geometries, overview and steps are
            // ignored. The reply therefore always has the default 5-digit polyline geometry and
            // empty steps, while OSRM would return GeoJSON for geometries=geojson or turn-by-turn
            // steps for steps=true.
            String[] pairs = exchange.getRequestURI().getPath().substring(PREFIX.length()).split(";");
            if (pairs.length < 2)
                throw new IllegalArgumentException("at least two points are needed");
            double[][] points = new double[pairs.length][];
            for (int i = 0; i < pairs.length; i++) {
                String[] lonLat = pairs[i].split(",");
                points[i] = new double[] { Double.parseDouble(lonLat[1]), Double.parseDouble(lonLat[0]) };
                if (Math.abs(points[i][0]) > 90 || Math.abs(points[i][1]) > 180)
                    throw new IllegalArgumentException("coordinate out of range: " + pairs[i]);
            }
            JsonArray legs = new JsonArray();
            JsonArray waypoints = new JsonArray();
            double distance = 0;
            for (int i = 0; i < points.length; i++) {
                JsonObject waypoint = new JsonObject();
                JsonArray location = new JsonArray();
                location.add(points[i][1]);
                location.add(points[i][0]);
                waypoint.add("location", location);
                // Waypoint names are always empty here, where OSRM gives the name of the nearest
                // street. Fields that OSRM adds, such as the waypoint's hint and distance, are
                // left out.
                waypoint.addProperty("name", "");
                waypoints.add(waypoint);
                if (i == 0)
                    continue;
                double leg = distance(points[i - 1], points[i]);
                distance += leg;
                JsonObject legJson = new JsonObject();
                legJson.addProperty("distance", leg);
                legJson.addProperty("duration", duration(leg));
                legJson.add("steps", new JsonArray());
                legs.add(legJson);
            }
            JsonObject route = new JsonObject();
            route.addProperty("geometry", encodePolyline(points));
            route.addProperty("distance", distance);
            route.addProperty("duration", duration(distance));
            route.add("legs", legs);
            JsonArray routes = new JsonArray();
            routes.add(route);
            reply.addProperty("code", "Ok");
            reply.add("routes", routes);
            reply.add("waypoints", waypoints);
        } catch (RuntimeException e) {
            status = 400;
            reply.addProperty("code", "InvalidQuery");
            reply.addProperty("message", e.getMessage());
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /** Metres between two {lat, lon} points (haversine). */
    static double distance(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLon = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.sqrt(h));
    }

    static double duration(double metres) {
        return metres / (SPEED_KMH / 3.6);
    }

    /** Encoded polyline with 5 decimal digits, the OSRM default geometry. */
    static String encodePolyline(double[][] points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0, lastLon = 0;
        for (double[] point : points) {
            long lat = Math.round(point[0] * 1e5), lon = Math.round(point[1] * 1e5);
            encode(out, lat - lastLat);
            encode(out, lon - lastLon);
            lastLat = lat;
            lastLon = lon;
        }
        return out.toString();
    }

    private static void encode(StringBuilder out, long value) {
        long v = value < 0 ? ~(value << 1) : value << 1;
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
    }
}
