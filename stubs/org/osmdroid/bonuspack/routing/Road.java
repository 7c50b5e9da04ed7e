// Stand-in for org.osmdroid.bonuspack.routing.Road (osmbonuspack, not served): a route's status, length, duration and shape.
package org.osmdroid.bonuspack.routing;

import org.osmdroid.util.GeoPoint;

import java.util.ArrayList;

public class Road {
    public static final int STATUS_INVALID = -1;
    public static final int STATUS_OK = 0;
    public static final int STATUS_TECHNICAL_ISSUE = 2;

    /** Simplification tolerance of getRouteLow, in degrees (about 150 m). */
    private static final double ROUTE_LOW_TOLERANCE = 0.0015;

    public int mStatus = STATUS_INVALID;
    /** Length of the whole route in km. */
    public double mLength;
    /** Duration of the whole trip in seconds. */
    public double mDuration;
    /** Full shape of the route. */
    public ArrayList<GeoPoint> mRouteHigh = new ArrayList<>();
    private ArrayList<GeoPoint> mRouteLow;

    public Road() {
    }

    /** The road used when no route came back: straight lines through the waypoints, no length or duration. */
    public Road(ArrayList<GeoPoint> waypoints) {
        mRouteHigh.addAll(waypoints);
        mStatus = STATUS_TECHNICAL_ISSUE;
    }

    /** The shape with fewer points (Douglas-Peucker), computed once. */
    public ArrayList<GeoPoint> getRouteLow() {
        if (mRouteLow == null) {
            int n = mRouteHigh.size();
            boolean[] keep = new boolean[n];
            if (n > 0) {
                keep[0] = true;
                keep[n - 1] = true;
                reduce(0, n - 1, keep);
            }
            mRouteLow = new ArrayList<>();
            for (int i = 0; i < n; i++) {
                if (keep[i])
                    mRouteLow.add(mRouteHigh.get(i));
            }
        }
        return mRouteLow;
    }

    private void reduce(int first, int last, boolean[] keep) {
        double maxDistance = 0;
        int farthest = -1;
        for (int i = first + 1; i < last; i++) {
            double d = distanceToSegment(mRouteHigh.get(i), mRouteHigh.get(first), mRouteHigh.get(last));
            if (d > maxDistance) {
                maxDistance = d;
                farthest = i;
            }
        }
        if (farthest != -1 && maxDistance > ROUTE_LOW_TOLERANCE) {
            keep[farthest] = true;
            reduce(first, farthest, keep);
            reduce(farthest, last, keep);
        }
    }

    private static double distanceToSegment(GeoPoint p, GeoPoint a, GeoPoint b) {
        double dx = b.getLongitude() - a.getLongitude();
        double dy = b.getLatitude() - a.getLatitude();
        double px = p.getLongitude() - a.getLongitude();
        double py = p.getLatitude() - a.getLatitude();
        double lengthSquared = dx * dx + dy * dy;
        double t = lengthSquared == 0 ? 0 : Math.max(0, Math.min(1, (px * dx + py * dy) / lengthSquared));
        return Math.hypot(px - t * dx, py - t * dy);
    }
}
