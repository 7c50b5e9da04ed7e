package sedi.driverclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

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
        org.robolectric.shadows.ShadowLog.stream = System.out;
        mStandIns = StandIns.start();
        // what the connection settings screen writes
        Prefs.setValue("SERVER_ADDRESS", "127.0.0.1");
        Prefs.setValue("SERVER_PORT", String.valueOf(mStandIns.dispatch.getPort()));
        // the driver allows what the app asks for
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Activity activity = Robolectric.buildActivity(Launcher.class).setup().get();
        shot(activity.getWindow().getDecorView(), "1-Launcher");
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (next.getComponent() == null)
                continue; // a system screen (permission request, settings): not the app's
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            shot(activity.getWindow().getDecorView(), "2-" + activity.getClass().getSimpleName());
        }
        mMain = (SeDiDriverClient) activity;
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() instanceof SmsAuthorizationDialog && ShadowDialog.getLatestDialog().isShowing()));
    }

    @After
    public void stop() throws Exception {
        SocketManager.GetInstance().Disconnect();
        mStandIns.stop();
    }

    /** Types the phone, presses the button, then types the key; returns the sign-in dialog. */
    private Dialog signIn(boolean rightKey) throws Exception {
        Dialog sms = ShadowDialog.getLatestDialog();
        ((EditText) sms.findViewById(R.id.etCode)).setText("1");
        ((EditText) sms.findViewById(R.id.etPhone)).setText("5550001111");
        shot(sms.getWindow().getDecorView(), "3-SmsAuthorizationDialog");
        sms.findViewById(R.id.btnAction).performClick();
        assertTrue(idleUntil(() -> sms.findViewById(R.id.etSmsKey).getVisibility() == View.VISIBLE));
        String key = mStandIns.smsKeyFor(PHONE);
        ((EditText) sms.findViewById(R.id.etSmsKey)).setText(rightKey ? key : key.equals("0000") ? "1111" : "0000");
        return sms;
    }

    @Test
    public void signsInAndShowsTheMainScreen() throws Exception {
        signIn(true);
        // the driver has two cars: pick the first
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() instanceof SelectCarForm));
        ListView cars = ShadowDialog.getLatestDialog().findViewById(R.id.CarsListView);
        shot(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "4-SelectCarForm");
        cars.performItemClick(cars.getChildAt(0), 0, 0);
        assertTrue(idleUntil(() -> SeDiDriverClient.IsFullAuthorized && Driver.me().getInitializationData() != null));
        idleUntil(() -> false);
        shot(mMain.getWindow().getDecorView(), "5-SeDiDriverClient-signed-in");
        assertEquals(1250.0, Driver.me().getBalance(), 0.001);
    }

    @Test
    public void refusesAWrongSmsKey() throws Exception {
        Dialog sms = signIn(false);
        idleUntil(() -> false);
        shot(mMain.getWindow().getDecorView(), "6-wrong-key");
        assertFalse(SeDiDriverClient.IsFullAuthorized);
        assertTrue(sms.isShowing());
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
