// Stand-in for org.osmdroid.bonuspack.routing.RoadManager (osmbonuspack, not served): gets a road through waypoints and draws it.
package org.osmdroid.bonuspack.routing;

import android.content.Context;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.Polyline;

import java.util.ArrayList;

public abstract class RoadManager {

    /** On failure the road's status tells the error and its shape is straight lines between the waypoints. */
    public abstract Road getRoad(ArrayList<GeoPoint> waypoints);

    public static Polyline buildRoadOverlay(Road road, Context context) {
        Polyline roadOverlay = new Polyline();
        roadOverlay.setColor(0x800000FF);
        roadOverlay.setWidth(5.0f);
        if (road != null)
            roadOverlay.setPoints(road.mRouteHigh);
        return roadOverlay;
    }
}
