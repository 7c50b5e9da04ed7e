package sedi.driverclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.osmdroid.views.MapView;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Polyline;
import org.osmdroid.views.overlay.infowindow.InfoWindow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import ru.dobrimir.driver.R;

import sedi.android.geo_location.LocationService;
import sedi.android.net.socket_helper.SocketManager;
import sedi.android.net.transfer_object.MobileOrderInfo;
import sedi.android.objects.Driver;
import sedi.android.orders.OrderManager;
import sedi.configuration.Prefs;
import sedi.driverclient.activities.OrderConfirmationDialog;
import sedi.driverclient.activities.map_screen_activity.MainMapActivity;
import sedi.driverclient.activities.photo_control_activity.PhotoUploadService;
import sedi.driverclient.activities.sms_auth_activity.SmsAuthorizationDialog;
import sedi.driverclient.dialogs.ActiveOrderForm;
import standin.StandIns;

/** The start: Launcher → SeDiDriverClient → SMS sign-in against the dispatch stand-in; screenshots go to target/screens/. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {
    private static final String PHONE = "+15550001111";
    private StandIns mStandIns;
    private SeDiDriverClient mMain;
    /** The exchange orders' map, left open behind the main screen. */
    private MapView mExchangeMap;

    @Before
    public void start() throws Exception {
        mStandIns = StandIns.start();
        // what the connection settings screen writes
        Prefs.setValue("SERVER_ADDRESS", "127.0.0.1");
        Prefs.setValue("SERVER_PORT", String.valueOf(mStandIns.dispatch.getPort()));
        Host.start();
        Activity launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        shot(launcher.getWindow().getDecorView(), "1-Launcher");
        mMain = (SeDiDriverClient) follow("2-");
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() instanceof SmsAuthorizationDialog && ShadowDialog.getLatestDialog().isShowing()));
    }

    @After
    public void stop() throws Exception {
        mMain.finish(); // stops its GPS timer, which would send to a later test's server
        SocketManager.GetInstance().Disconnect();
        mStandIns.stop();
    }

    @Test
    public void signsInBySmsKeyAfterAWrongKeyIsRefused() throws Exception {
        Dialog sms = ShadowDialog.getLatestDialog();
        anUnknownPhoneGetsTheRegistrationOfferOverTls(sms);
        ((EditText) sms.findViewById(R.id.etCode)).setText("1");
        ((EditText) sms.findViewById(R.id.etPhone)).setText("5550001111");
        shot(sms.getWindow().getDecorView(), "3-SmsAuthorizationDialog");
        sms.findViewById(R.id.btnAction).performClick();
        // the phone works in two groups: pick the first
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()));
        AlertDialog groups = (AlertDialog) ShadowDialog.getLatestDialog();
        shot(groups.getWindow().getDecorView(), "3-group-choice");
        assertEquals(2, groups.getListView().getCount());
        groups.getListView().performItemClick(groups.getListView().getChildAt(0), 0, 0);
        assertTrue(idleUntil(() -> sms.findViewById(R.id.etSmsKey).getVisibility() == View.VISIBLE));
        String key = mStandIns.smsKeyFor(PHONE);
        EditText etSmsKey = sms.findViewById(R.id.etSmsKey);

        // the field sends the key once it has four characters
        etSmsKey.setText(key.equals("0000") ? "1111" : "0000");
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != sms));
        Dialog refusal = ShadowDialog.getLatestDialog();
        shot(refusal.getWindow().getDecorView(), "4-wrong-key-refused");
        assertEquals("Invalid activation key", ((TextView) refusal.findViewById(android.R.id.message)).getText().toString());
        assertFalse(SeDiDriverClient.IsFullAuthorized);
        refusal.dismiss();
        assertTrue(sms.isShowing());

        etSmsKey.setText(key);
        // the driver has two cars: pick the first
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() instanceof SelectCarForm));
        Dialog carForm = ShadowDialog.getLatestDialog();
        shot(carForm.getWindow().getDecorView(), "5-SelectCarForm");
        ListView cars = carForm.findViewById(R.id.CarsListView);
        cars.performItemClick(cars.getChildAt(0), 0, 0);
        assertTrue(idleUntil(() -> SeDiDriverClient.IsFullAuthorized && Driver.me().getInitializationData() != null));
        TextView balance = mMain.findViewById(R.id.tvBalance);
        idleUntil(() -> balance.getText().toString().equals("1750 USD"));
        shot(mMain.getWindow().getDecorView(), "6-SeDiDriverClient-signed-in");
        follow("7-"); // the settings wizard a first sign-in opens
        assertFalse(sms.isShowing());
        // status, available balance 1250 + 500 credit - 0 locked, and the orders page
        assertEquals("Free", ((TextView) mMain.findViewById(R.id.formButton)).getText().toString());
        assertEquals("1750 USD", balance.getText().toString());
        assertEquals("ID: 7", ((TextView) mMain.findViewById(R.id.tvDriverId)).getText().toString());
        assertEquals(View.VISIBLE, mMain.findViewById(R.id.ivOrderTriagle).getVisibility());

        // the jobs that need the phone's part of the host, in this run of the app (a run is a process: the app's singletons last)
        aControlPhotoUploadsToTheWebStandIn();
        theOsmMapShowsTheExchangeOrders();
        twoExchangeOrdersSwipedAwayAreBothHidden();
        anAssignedOrderIsConfirmedWithSoundOn();
        anotherOrdersDetailsLeaveTheCurrentOrder();
        theOsmOrderMapRoutesFromTheDriverThroughTheOrder();
        aDeclinedExitLeavesTheGpsWorkEnqueued();
        theBackgroundGpsWorkerRunsFromTheAppsEnqueue();
    }

    /** The offer comes from the groups answer the app asks for at https:// + SERVER_ADDRESS, the stand-in's TLS port. */
    private void anUnknownPhoneGetsTheRegistrationOfferOverTls(Dialog sms) throws Exception {
        ((EditText) sms.findViewById(R.id.etCode)).setText("1");
        ((EditText) sms.findViewById(R.id.etPhone)).setText("5550009999");
        sms.findViewById(R.id.btnAction).performClick();
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()));
        Dialog offer = ShadowDialog.getLatestDialog();
        shot(offer.getWindow().getDecorView(), "3-registration-offer");
        assertEquals(mMain.getString(R.string.registration_available_format, "+15550009999"),
                ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
        offer.dismiss();
    }

    private void anAssignedOrderIsConfirmedWithSoundOn() throws Exception {
        // the dispatcher gives the driver an order and asks for a confirmation
        mStandIns.data.order(501).addProperty("NotifyDriverOfOrderAssigned", true);
        mStandIns.control("TransferOrderWithoutOffering orderId=501");
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() instanceof OrderConfirmationDialog && ShadowDialog.getLatestDialog().isShowing()));
        Dialog confirmation = ShadowDialog.getLatestDialog();
        shot(confirmation.getWindow().getDecorView(), "8-OrderConfirmationDialog");
        confirmation.findViewById(R.id.btnConfirmOrder).performClick();
        assertFalse(confirmation.isShowing());
        assertTrue(idleUntil(() -> OrderManager.getInstance().getCurrentOrderId() == 501));
    }

    private void anotherOrdersDetailsLeaveTheCurrentOrder() {
        MobileOrderInfo other = new MobileOrderInfo(OrderManager.getInstance().getCurrentOrder());
        other.OrderId = 502;
        new ActiveOrderForm(mMain, other).dismiss();
        assertEquals(501, OrderManager.getInstance().getCurrentOrderId());
    }

    private void theOsmOrderMapRoutesFromTheDriverThroughTheOrder() throws Exception {
        // the phone's fix of the driver, south-west of the order's pickup
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(55.7);
        fix.setLongitude(37.5);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        assertTrue(idleUntil(() -> {
            shadowOf(mMain.getSystemService(LocationManager.class)).simulateLocation(fix);
            return LocationService.me().getLocation().getLatitude() == 55.7;
        }));
        Intent order = MainMapActivity.getIntent(mMain).putExtra("SHOW_MOBILE_ORDER_BY_ID", 501);
        List<GeoPoint> road = routeShown(order);
        // from the driver through the pickup (55.751) to the airport (55.972), where it ends
        assertEquals(55.7, road.get(0).getLatitude(), 1e-5);
        assertEquals(55.972, road.get(road.size() - 1).getLatitude(), 1e-5);
        // an exchange order's map: from the driver to its pickup (55.776)
        road = routeShown(MainMapActivity.getIntentForBourseOrderById(mMain, 502));
        assertEquals(55.7, road.get(0).getLatitude(), 1e-5);
        assertEquals(55.776, road.get(road.size() - 1).getLatitude(), 1e-5);
        // a map closed before its route comes: the request waits until the screen is gone
        List<Runnable> requests = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(requests::add);
        ActivityController<MainMapActivity> closed = Robolectric.buildActivity(MainMapActivity.class, order).setup();
        ShadowPausedAsyncTask.overrideExecutor(null);
        closed.pause().stop().destroy();
        requests.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** The road the map opened for the intent draws. */
    private static List<GeoPoint> routeShown(Intent intent) throws Exception {
        Activity map = Robolectric.buildActivity(MainMapActivity.class, intent).setup().get();
        MapView mapView = findMapView(map.getWindow().getDecorView());
        assertTrue(idleUntil(() -> mapView.getOverlays().stream().anyMatch(o -> o instanceof Polyline)));
        return ((Polyline) mapView.getOverlays().stream().filter(o -> o instanceof Polyline).findFirst().get()).getPoints();
    }

    private void aDeclinedExitLeavesTheGpsWorkEnqueued() throws Exception {
        mMain.tryExit(); // asks first, as the driver has a current order
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        List<WorkInfo> gps = WorkManager.getInstance(mMain).getWorkInfosByTag("periodic_background_gps_driver_work").get();
        assertFalse(gps.isEmpty());
        for (WorkInfo work : gps)
            assertEquals(WorkInfo.State.ENQUEUED, work.getState());
    }

    private void aControlPhotoUploadsToTheWebStandIn() throws Exception {
        mStandIns.control("NeedPhotoControl");
        assertTrue(idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        Activity photos = follow("8-");
        assertTrue(idleUntil(() -> ((RecyclerView) photos.findViewById(R.id.rv_photos)).getChildCount() > 0));
        ((RecyclerView) photos.findViewById(R.id.rv_photos)).getChildAt(0).performClick();
        // the camera answers with a photo where the app asked for it
        Intent capture = shadowOf(photos).getNextStartedActivityForResult().intent;
        Bitmap photo = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        try (OutputStream out = photos.getContentResolver().openOutputStream(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(photos).receiveResult(capture, Activity.RESULT_OK, null);
        // the system starts the upload service the screen asked for
        Intent upload;
        while (!(upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).getComponent().getClassName().equals(PhotoUploadService.class.getName()))
            ;
        Robolectric.buildService(PhotoUploadService.class, upload).create().startCommand(0, 1);
        assertTrue(idleUntil(() -> mStandIns.data.images.keySet().stream().anyMatch(k -> k.contains("PhotoControl_Front"))));
    }

    private void theOsmMapShowsTheExchangeOrders() throws Exception {
        Prefs.setValue("MAP_TYPE_1", "Osm"); // what the navigation settings write
        // back on the main screen, which loads the exchange orders as it resumes
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(mMain);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(mMain);
        // the orders button opens the orders page, then its menu
        View bourse = mMain.findViewById(R.id.rlBourseButton);
        assertTrue(idleUntil(() -> {
            bourse.performClick();
            return ShadowDialog.getLatestDialog() instanceof AlertDialog && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null;
        }));
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(items.getChildAt(0), 0, 0);
        Activity map = follow("8-");
        assertTrue(map instanceof MainMapActivity);
        MapView mapView = mExchangeMap = findMapView(map.getWindow().getDecorView());
        // a marker at each exchange order's first point (orders 501 and 502 of the stand-in's data)
        assertTrue(idleUntil(() -> mapView.getOverlays().stream().filter(o -> o instanceof Marker
                && (((Marker) o).getPosition().getLatitude() == 55.751 || ((Marker) o).getPosition().getLatitude() == 55.776)).count() == 2));
        shot(map.getWindow().getDecorView(), "9-MainMapActivity-markers");
        // turning the phone rebuilds the screen around the map it holds
        Robolectric.buildActivity(MainMapActivity.class, map.getIntent()).setup().recreate();
    }

    private void twoExchangeOrdersSwipedAwayAreBothHidden() throws Exception {
        RecyclerView list = mMain.findViewById(R.id.rvMainLfist); // the exchange orders page the map was opened from
        int listed = list.getAdapter().getItemCount();
        String first = address(list.getChildAt(0)), second = address(list.getChildAt(1));
        swipeAway(list.getChildAt(0));
        swipeAway(list.getChildAt(1));
        // the first swipe is done once its undo time is out, the second after it
        assertTrue(idleUntil(() -> list.getAdapter().getItemCount() == listed - 1));
        assertTrue(idleUntil(() -> list.getAdapter().getItemCount() == listed - 2));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("a swiped order is still listed", address(list.getChildAt(0)).equals(first) || address(list.getChildAt(0)).equals(second));
        JsonObject driver = mStandIns.data.byId("drivers", "DriverId", 7);
        assertTrue(idleUntil(() -> driver.has("HiddenOrders") && driver.getAsJsonArray("HiddenOrders").size() == 2));
        // the map still open, redrawn as the orders changed, shows no more time bubbles than markers
        assertTrue(InfoWindow.getOpenedInfoWindowsOn(mExchangeMap).size() <= mExchangeMap.getOverlays().stream().filter(o -> o instanceof Marker).count());
    }

    private static String address(View row) {
        return ((TextView) row.findViewById(R.id.tvAddress)).getText().toString();
    }

    /** A finger drawn across the row, left to right. */
    private static void swipeAway(View row) {
        View list = (View) row.getParent();
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int i = 1; i <= 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 10 + i * list.getWidth() / 10f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, list.getWidth(), y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private void theBackgroundGpsWorkerRunsFromTheAppsEnqueue() throws Exception {
        // the worker tracks while the app has lost its dispatch connection
        SocketManager.GetInstance().Disconnect();
        assertTrue(idleUntil(() -> {
            try {
                Host.runScheduledJobs();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // the worker's status notification, on its own channel
            Notification status = shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
            return status != null && "default".equals(status.getChannelId());
        }));
    }

    private static MapView findMapView(View v) {
        if (v instanceof MapView)
            return (MapView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                MapView found = findMapView(((ViewGroup) v).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Starts each activity the app has asked for (the system's own screens left out), saves its screen; returns the last. */
    private static Activity follow(String prefix) throws Exception {
        Activity activity = null;
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (next.getComponent() == null)
                continue;
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            shot(activity.getWindow().getDecorView(), prefix + activity.getClass().getSimpleName());
        }
        return activity;
    }

    /** Runs the main looper (background threads post to it) as time goes by until the condition holds or ~15 s pass. */
    private static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 750; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean())
                return true;
            Thread.sleep(20);
        }
        return false;
    }

    private static void shot(View v, String name) throws Exception {
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 800);
        Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        new File("target/screens").mkdirs();
        try (FileOutputStream o = new FileOutputStream("target/screens/" + name + ".png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }
}
