/*
 * Checks for MAPS.ME and launches it through an intent action built from its API authority; the
 * URL carries each point's toUrlPart in argument order.
 */
package sedi.android.navigation.maps_me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import sedi.android.utils.Utils;

/**
 * Shows points in the MAPS.ME app through its API request intent: a "mapswithme://map" URL
 * listing the points, plus the title and the caller's name.
 */
public class MapsWithMeApi {

    private static final String AUTHORITY = "com.mapswithme.maps.api";
    private static final String ACTION_MWM_REQUEST = AUTHORITY + ".request";
    /**
     * Sent twice: as v in the URL and as the version extra.
     */
    private static final int API_VERSION = 2;

    public static boolean isMapsWithMeInstalled(Context context) {
        return Utils.hasApplicationForIntent(context, new Intent(ACTION_MWM_REQUEST));
    }

    public static void showPointsOnMap(Context context, String title, MWMPoint... points) {
        String appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        StringBuilder url = new StringBuilder("mapswithme://map?v=" + API_VERSION + "&appname=" + android.net.Uri.encode(appName));
        for (MWMPoint point : points) {
            url.append('&').append(point.toUrlPart());
        }
        Intent intent = new Intent(ACTION_MWM_REQUEST)
                .putExtra(AUTHORITY + ".url", url.toString())
                .putExtra(AUTHORITY + ".title", title)
                .putExtra(AUTHORITY + ".version", API_VERSION)
                .putExtra(AUTHORITY + ".caller_app_info", context.getApplicationInfo());
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK, otherwise startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Throws ActivityNotFoundException when nothing handles the action; isMapsWithMeInstalled
        // checks this beforehand.
        context.startActivity(intent);
    }
}
