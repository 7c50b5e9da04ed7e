/*
 * Launches an external navigation app with a route through the given points, and reads which app
 * to use from a stored preference. runNavigation is the entry point. It first makes sure the
 * SHOW_FULL_ROUTE preference exists, asking the user and re-entering itself if it does not. It
 * then rejects an empty point list and dispatches on NavigationSystemType to one builder. Each
 * builder trims the points with getNeededPointByState according to the driver's ClientStatus,
 * encodes them in the target app's URI or intent format and starts the app, or offers a store
 * download when the app is not available.
 */
package sedi.android.navigation;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import java.util.Locale;

import ru.dobrimir.driver.R;

import sedi.android.Application;
import sedi.android.consts.ClientStatus;
import sedi.android.fabrics.BuildTypes;
import sedi.android.navigation.maps_me.MWMPoint;
import sedi.android.navigation.maps_me.MapsWithMeApi;
import sedi.android.net.transfer_object.LatLong;
import sedi.android.ui.AlertMessage;
import sedi.android.ui.UserChoiseListener;
import sedi.android.utils.LogUtil;
import sedi.android.utils.Utils;
import sedi.configuration.Prefs;
import sedi.driverclient.activities.map_screen_activity.MainMapActivity;

public class MapManager {
    /**
     * Eagerly created singleton; the only instance fields are constant package strings, and every
     * setting lives in Prefs.
     */
    private static MapManager m_instance = new MapManager();
    public static MapManager getInstance(){
        return m_instance;
    }

    private MapManager() {
    }

    /**
     * On first use the stored value is empty, so a build-specific default is saved: Google for the
     * LiveTaxi build, Yandex otherwise. Later calls then see the same choice. A stored name that
     * matches no enum constant is logged and mapped to Yandex, and the preference is left as it
     * is.
     */
    private NavigationSystemType getNavigationType() {
        String navigationType = Prefs.getString("NAVIGATION_TYPE");
        if(navigationType.isEmpty()){
            if(Application.isBuildType(BuildTypes.LiveTaxi))
                navigationType = NavigationSystemType.Google.name();
            else
                navigationType = NavigationSystemType.Yandex.name();
            Prefs.setValue("NAVIGATION_TYPE", navigationType);
        }
        try{
            return NavigationSystemType.valueOf(navigationType);
        }catch (IllegalArgumentException e){
            LogUtil.log(e);
        }
        return NavigationSystemType.Yandex;
    }

    /**
     * Opens this app's own map screen for an order id instead of an external navigator.
     */
    public void showOnMap(Context context, int orderId){
        Intent intent = MainMapActivity.getIntentForBourseOrderById(context, orderId);
        context.startActivity(intent);
    }

    public void runNavigation(Context context, ClientStatus status, LatLong... latLongArray){
        // This path returns at once; the dialog buttons store the preference and call this method
        // again, which then passes this check.
        if (! Prefs.contains("SHOW_FULL_ROUTE")){
            showSetSettingFullRouteDialog(context, status, latLongArray);
            return;
        }

        // This runs after the preference check, so the dialog can appear even when the list is
        // empty; null or empty points then show a route-not-found alert and launch nothing.
        if (latLongArray == null || latLongArray.length == 0) {
            AlertMessage.show(context, R.string.route_not_found);
            return;
        }

        NavigationSystemType navigationType = getNavigationType();
        // Each constant maps to one builder; CityGuide, GeoNet and bGEO share buildWithProbkiNet
        // and differ only in the target package.
        switch (navigationType){
            case Yandex:
                buildWithYandexNavigator(context, latLongArray, status);
                break;
            case Google:
                buildRouteWithGoogleMap(context, latLongArray, status);
                break;
            case CityGuide:
                buildWithProbkiNet(context, latLongArray, status, CITYGUIDE_PACKAGE_NAME);
                break;
            case GeoNet:
                buildWithProbkiNet(context, latLongArray, status, GEONET_PACKAGE_NAME);
                break;
            case bGEO:
                buildWithProbkiNet(context, latLongArray, status, BGEO_PACKAGE_NAME);
                break;
            case MapsMe:
                buildWithMapsMe(context, latLongArray, status);
                break;
        }
    }

    /**
     * The positive button stores false and the negative stores true for SHOW_FULL_ROUTE, which
     * getNeededPointByState reads for the InWay and NearCustomer statuses; both buttons rerun
     * runNavigation with the same arguments.
     */
    private void showSetSettingFullRouteDialog(Context context, ClientStatus status, LatLong[] latLongArray){
        new AlertDialog.Builder(context)
            .setMessage(R.string.build_route_setting_message)
            .setPositiveButton(R.string.before_filing, (dialog, which) -> {
                Prefs.setValue("SHOW_FULL_ROUTE", false);
                runNavigation(context, status, latLongArray);
            })
            .setNegativeButton(R.string.all_points, (dialog, which) -> {
                Prefs.setValue("SHOW_FULL_ROUTE", true);
                runNavigation(context, status, latLongArray);
            })
            .create()
            .show();
    }

    /**
     * The points are passed as labelled markers; each label is the localized address string plus a
     * 1-based index, so the third point gets index 3.
     */
    private void buildWithMapsMe(Context context, LatLong[] latLongArray, ClientStatus status) {
        if(! MapsWithMeApi.isMapsWithMeInstalled(context)){
            openGooglePlayForDownloadApp(context, MAPSME_PACKAGE_NAME);
            return;
        }

        latLongArray = getNeededPointByState(status, latLongArray);
        // Trimming can leave no points, for example a single point with a status other than Free,
        // InWay or NearCustomer; nothing is launched then.
        if(latLongArray.length == 0)
            return;

        MWMPoint[] mwmPoints = new MWMPoint[latLongArray.length];
        for (int i = 0; i < latLongArray.length; i++){
            int index = i+1;
            mwmPoints[i] = new MWMPoint(latLongArray[i].Latitude, latLongArray[i].Longitude, context.getString(R.string.Address_) + " " + index);
        }

        MapsWithMeApi.showPointsOnMap(context, null, mwmPoints);
    }

    /**
     * Sends a text command with ACTION_SEND, a fixed custom MIME type and an explicit package; a
     * handler is checked for before the points are trimmed.
     */
    private void buildWithProbkiNet(Context context, LatLong[] latLongArray, ClientStatus status, String packageName) {

        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("vnd.android.cursor.item/vnd.net.probki.cityguide.cmd");
            intent.setPackage(packageName);

            if(Utils.hasApplicationForIntent(context, intent)){
                latLongArray = getNeededPointByState(status, latLongArray);
                if(latLongArray.length == 0)
                    return;

                // The message is the command header and point count, then " lat lon" per point;
                // two points give "cgcmd delroute setroute 2 55.750000 37.620000 55.760000
                // 37.630000".
                String message = "cgcmd " + "delroute " + "setroute " + latLongArray.length;
                for (int i = 0; i < latLongArray.length; i++){
                    LatLong latLong = latLongArray[i];
                    // Locale.ENGLISH forces a dot as the decimal separator, and %f writes six
                    // decimal places.
                    String latLongString = String.format(Locale.ENGLISH, " %f %f", latLong.Latitude, latLong.Longitude);
                    message += latLongString;
                }
                intent.putExtra("android.intent.extra.TEXT", message);

                context.startActivity(intent);
            }
            else
                openGooglePlayForDownloadApp(context, packageName);

        }catch (Exception e){
            // Any failure, including startActivity throwing, is only logged.
            LogUtil.log(e);
        }
    }

    private void buildWithYandexNavigator(Context context, LatLong[] latLongArray, ClientStatus status) {
        String url = "yandexnavi://build_route_on_map?client=023";

        Uri.Builder uriBuilder = Uri.parse(url).buildUpon();

        latLongArray = getNeededPointByState(status, latLongArray);
        if(latLongArray.length == 0)
            return;

        // The last point is always the destination; for [A,B,C], C becomes lat_to/lon_to and A, B
        // become lat_via_0/lon_via_0 and lat_via_1/lon_via_1.
        if (latLongArray.length == 1){
            uriBuilder.appendQueryParameter("lat_to",  String.valueOf(latLongArray[0].Latitude));
            uriBuilder.appendQueryParameter("lon_to",  String.valueOf(latLongArray[0].Longitude));
        } else {
            LatLong latLong = latLongArray[latLongArray.length - 1];
            uriBuilder.appendQueryParameter("lat_to",  String.valueOf(latLong.Latitude));
            uriBuilder.appendQueryParameter("lon_to",  String.valueOf(latLong.Longitude));

            for (int i = 0; i < latLongArray.length - 1; i++){
                uriBuilder.appendQueryParameter("lat_via_" + i,  String.valueOf(latLongArray[i].Latitude));
                uriBuilder.appendQueryParameter("lon_via_" + i,  String.valueOf(latLongArray[i].Longitude));
            }
        }

        // The signature covers the URI text built so far, so every other parameter must be
        // appended before it, and the signature itself goes last.
        String signature;
        try {
            String yandexNavigatorKey = Prefs.getString("YANDEX_NAVIGATOR_KEY");
            signature = Utils.sha256rsa(yandexNavigatorKey, uriBuilder.toString());
        } catch (SecurityException e) {
            // A signing failure shows its message to the user and cancels the launch.
            AlertMessage.show(context, e.getMessage());
            return;
        }

        uriBuilder.appendQueryParameter("signature", signature);
        Uri uri = uriBuilder.build();

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(YANDEX_PACKAGE_NAME);

        LogUtil.log(1, uriBuilder.toString());

        boolean isYandexNavigatorInstalled = Utils.hasApplicationForIntent(context, intent);
        if (isYandexNavigatorInstalled) {
            context.startActivity(intent);
        }
        else {
            openGooglePlayForDownloadApp(context, YANDEX_PACKAGE_NAME);
        }
    }

    /**
     * Builds "daddr=lat,lon" for the first point and "+to:lat,lon" for each further one; two
     * points give "daddr=1.0,2.0+to:3.0,4.0". The maps activity class is targeted explicitly.
     */
    private void buildRouteWithGoogleMap(Context context, LatLong[] latLongArray, ClientStatus status) {
        try {
            StringBuilder urlRequest = new StringBuilder();
            urlRequest.append("http://maps.google.com/maps?");

            latLongArray = getNeededPointByState(status, latLongArray);
            if(latLongArray.length == 0)
                return;

            for (int i = 0; i < latLongArray.length; i++) {
                LatLong item = latLongArray[i];
                if (i == 0) {
                    urlRequest.append("daddr=");
                } else {
                    urlRequest.append("+to:");
                }
                urlRequest.append(Double.toString(item.Latitude));
                urlRequest.append(",");
                urlRequest.append(item.Longitude);
            }

            Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse(urlRequest.toString()));
            intent.setClassName(GOOGLE_PACKAGE_NAME, "com.google.android.maps.MapsActivity");
            context.startActivity(intent);
        } catch (Exception ex) {
            // Any exception, such as the activity not being found when the app is absent, is
            // treated as the app missing and leads to the download prompt.
            Log.e("MapManager", ex.getMessage());
            openGooglePlayForDownloadApp(context, GOOGLE_PACKAGE_NAME);
        }
    }

    /**
     * Asks Yes/No; on Yes it tries the market: scheme and, if no app handles it, falls back to the
     * store's https page.
     */
    private void openGooglePlayForDownloadApp(Context context, String packageName) {
        AlertMessage.show(context, context.getString(R.string.msg_NeedAppFromMarker), null, true, new UserChoiseListener() {
            @Override
            public void OnOkClick() {
                super.OnOkClick();

                // попытка открыть приложение маркет
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + packageName));

                boolean isGoogleMapInstalled = Utils.hasApplicationForIntent(context, intent);
                if (!isGoogleMapInstalled) {
                    // в случае не удачи открыть через https
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                }
                context.startActivity(intent);
            }
        }, new int[]{R.string.Yes, R.string.No});
    }

    /**
     * Free keeps all points. InWay and NearCustomer keep all points only when SHOW_FULL_ROUTE is
     * true, otherwise just the first one. Every other status drops the first point, so [A,B,C]
     * becomes [B,C].
     */
    private LatLong[] getNeededPointByState(ClientStatus status, LatLong[] latLongArray) {
        boolean isShowFullRoute = isShowFullRoute();
        switch (status) {
            case Free:
                return latLongArray;

            case InWay:
            case NearCustomer:
                return isShowFullRoute ? latLongArray : new LatLong[]{latLongArray[0]};

            default:
                // Copies elements 1 to n-1 into an array one shorter, shifting each index down by
                // one.
                LatLong[] latLongs = new LatLong[latLongArray.length - 1];
                for (int i = 0; i < latLongArray.length; i++) {
                    if (i == 0)
                        continue;

                    latLongs[i - 1] = latLongArray[i];
                }
                return latLongs;
        }
    }

    private boolean isShowFullRoute() {
        // A missing preference counts as false, so trimming applies until the user has chosen.
        return Prefs.contains("SHOW_FULL_ROUTE") && Prefs.getBool("SHOW_FULL_ROUTE");
    }

    /**
     * Package ids used both to target intents and to build the store download links.
     */
    private final String YANDEX_PACKAGE_NAME  = "ru.yandex.yandexnavi";
    private final String GOOGLE_PACKAGE_NAME = "com.google.android.apps.maps";
    private final String GEONET_PACKAGE_NAME = "net.probki.geonet";
    private final String CITYGUIDE_PACKAGE_NAME = "cityguide.probki.net";
    private final String BGEO_PACKAGE_NAME = "net.probki.bgeo";
    private final String MAPSME_PACKAGE_NAME = "com.mapswithme.maps.pro";
}
