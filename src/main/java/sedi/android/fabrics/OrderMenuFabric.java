/*
 * Builds the order menu items for the driver. Evacuator-type drivers get web views of order lists:
 * mobile dispatchers see four items, others only the accepted-orders history. Each web item builds
 * a preset URL from the driver's API channel and license and opens it in BrowserActivity. All
 * other drivers get the meeting plate and order history screens.
 */
package sedi.android.fabrics;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import ru.dobrimir.driver.R;

import sedi.android.Application;
import sedi.android.objects.Driver;
import sedi.android.ui.AlertMessage;
import sedi.android.utils.MenuCommandItem;
import sedi.driverclient.activities.browser_activity.BrowserActivity;
import sedi.driverclient.activities.driver_badge_activity.DriverBadgeActivity;
import sedi.driverclient.activities.order_history_activity.OrderHistoryActivity;
import sedi.driverclient.activities.plate_screen_activity.PlateScreenMainActivity;

public class OrderMenuFabric {

    public static MenuCommandItem[] getItems(Context context) {
        if (Driver.me().isEvacuatorType()) {
            if (Driver.me().isMobileDispatcher()) {
                return new MenuCommandItem[]{
                        getActiveWorkOrdersItem(context),
                        getSentToWorkOrdersItem(context),
                        getHistoryAcceptOrdersItem(context),
                        getHistoryGivenOrdersItem(context),
                };
            } else {
                return new MenuCommandItem[]{
                        getHistoryAcceptOrdersItem(context),
                };
            }

        } else {
            MenuCommandItem[] items;
            // LiveTaxi and the default branch produce the same two items, plate then history.
            switch (Application.BUILD_TYPE) {
                case LiveTaxi: {
                    items = new MenuCommandItem[]{
                            getMeetingPlateItem(context),
                            getOrderHistoryItem(context),
                    };
                    break;
                }
                default: {
                    items = new MenuCommandItem[]{
                            getMeetingPlateItem(context),
                            getOrderHistoryItem(context),
                    };
                }
            }
            return items;
        }

    }

    private static MenuCommandItem getMeetingPlateItem(Context context) {
        return new MenuCommandItem(
                context.getString(R.string.CreatePlate),
                () ->
                        context.startActivity(new Intent(context, PlateScreenMainActivity.class)));

    }

    private static MenuCommandItem getDriverBadge(Context context) {
        return new MenuCommandItem(
                context.getString(R.string.DriverBadge),
                () ->
                        context.startActivity(new Intent(context, DriverBadgeActivity.class)));
    }

    private static MenuCommandItem getOrderHistoryItem(Context context) {
        return new MenuCommandItem(
                context.getString(R.string.OrderHistory),
                () ->
                        context.startActivity(new Intent(context, OrderHistoryActivity.class)));
    }

    /**
     * This item is built with a null action, unlike the other web items.
     */
    private static MenuCommandItem getActiveWorkOrdersItem(Context context) {
        return new MenuCommandItem(
                context.getString(R.string.receive_to_work_item),
                null
        );
    }

    private static MenuCommandItem getSentToWorkOrdersItem(Context context) {
        return new MenuCommandItem(
                context.getString(R.string.sent_to_work_item),
                () -> {
                    // A null URL means an alert about a missing parameter has already been shown,
                    // so nothing opens.
                    String url = generateOrderPresetUrl(context, PRESET_ACTIVE_OWNER);
                    if (url == null) return;
                    context.startActivity(BrowserActivity.getIntent(context, url));
                }
        );
    }

    private static MenuCommandItem getHistoryAcceptOrdersItem(Context context) {
        return new MenuCommandItem(
                context.getString(R.string.history_accept_item),
                () -> {
                    String url = generateOrderPresetUrl(context, PRESET_ARCHIVE_EXECUTOR);
                    if (url == null) return;
                    context.startActivity(BrowserActivity.getIntent(context, url));
                }
        );
    }

    private static MenuCommandItem getHistoryGivenOrdersItem(Context context) {
        return new MenuCommandItem(
                context.getString(R.string.history_given_item),
                () -> {
                    String url = generateOrderPresetUrl(context, PRESET_ARCHIVE_OWNER);
                    if (url == null) return;
                    context.startActivity(BrowserActivity.getIntent(context, url));
                }
        );
    }


    /**
     * Preset names sent as the preset query parameter; each combines archive or active with owner
     * or executor.
     */
    private static final String PRESET_ARCHIVE_OWNER = "archive-owner";
    private static final String PRESET_ARCHIVE_EXECUTOR = "archive-executor";
    private static final String PRESET_ACTIVE_OWNER = "active-owner";
    private static final String PRESET_ACTIVE_EXECUTOR = "active-executor";

    /**
     * Source-retained marker placed on the preset parameter; it has no body and no runtime effect.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface PRESET_TYPE {

    }

    /**
     * Returns null after showing an alert if the API channel or the license is empty; checks run
     * in that order, so only the first missing value is reported. Otherwise the result is the
     * channel, then /m/apps/orders/index.html?preset=, the type, and &userkey= with the license,
     * e.g. channel C, type archive-owner and license L give
     * C/m/apps/orders/index.html?preset=archive-owner&userkey=L.
     */
    private static String generateOrderPresetUrl(Context context,
                                                 @PRESET_TYPE String type) {
        String API_URL = Driver.me().getApiChanel();
        if (TextUtils.isEmpty(API_URL)) {
            AlertMessage.show(context, "Empty API_URL param.");
            return null;
        }
        String USER_KEY = Driver.me().getLicense();
        if (TextUtils.isEmpty(USER_KEY)) {
            AlertMessage.show(context, "Empty USER_KEY param.");
            return null;
        }

        String url = API_URL + "/m/apps/orders/index.html?preset=" + type;
        url += "&userkey=" + USER_KEY;
        return url;
    }
}
