package sedi.driverclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import ru.dobrimir.driver.R;

import sedi.android.net.socket_helper.SocketManager;
import sedi.android.objects.Driver;
import sedi.configuration.Prefs;
import sedi.driverclient.activities.sms_auth_activity.SmsAuthorizationDialog;
import standin.StandIns;

/** The start: Launcher → SeDiDriverClient → SMS sign-in against the dispatch stand-in; screenshots go to target/screens/. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {
    private static final String PHONE = "+15550001111";
    private StandIns mStandIns;
    private SeDiDriverClient mMain;

    @Before
    public void start() throws Exception {
        mStandIns = StandIns.start();
        // what the connection settings screen writes
        Prefs.setValue("SERVER_ADDRESS", "127.0.0.1");
        Prefs.setValue("SERVER_PORT", String.valueOf(mStandIns.dispatch.getPort()));
        // the driver allows what the app asks for
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS | PackageManager.GET_PROVIDERS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        // as the system does at process start: create the manifest's content providers (WorkManager's initializer)
        for (ProviderInfo provider : info.providers)
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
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
        ((EditText) sms.findViewById(R.id.etCode)).setText("1");
        ((EditText) sms.findViewById(R.id.etPhone)).setText("5550001111");
        shot(sms.getWindow().getDecorView(), "3-SmsAuthorizationDialog");
        sms.findViewById(R.id.btnAction).performClick();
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

    /** Runs the main looper (background threads post to it) until the condition holds or ~15 s pass. */
    private static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 750; i++) {
            shadowOf(Looper.getMainLooper()).idle();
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
