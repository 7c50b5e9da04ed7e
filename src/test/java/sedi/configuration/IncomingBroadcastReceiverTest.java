/*
 * Checks with Robolectric that IncomingBroadcastReceiver, run as a service, tracks phone-state
 * broadcasts in its static isCallNow flag while running, clears it on destroy and ignores calls
 * afterwards. callState sends one broadcast, then drains the main looper so the flag is read after
 * delivery.
 */
package sedi.configuration;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class IncomingBroadcastReceiverTest {

    private static void callState(Application app, String state) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
        // Broadcasts are delivered on the main looper; without idling, the assertion would still
        // see the previous state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The main screen starts the service on create and stops it on destroy. */
    @Test
    public void tellsWhetherACallIsOnWhileRunning() {
        Application app = RuntimeEnvironment.getApplication();
        // The service is created and started before any broadcast, as the main screen does.
        ServiceController<IncomingBroadcastReceiver> service = Robolectric.buildService(IncomingBroadcastReceiver.class).create().startCommand(0, 1);

        callState(app, TelephonyManager.EXTRA_STATE_RINGING);
        assertTrue(IncomingBroadcastReceiver.isCallNow);
        callState(app, TelephonyManager.EXTRA_STATE_OFFHOOK);
        assertTrue(IncomingBroadcastReceiver.isCallNow);
        callState(app, TelephonyManager.EXTRA_STATE_IDLE);
        assertFalse(IncomingBroadcastReceiver.isCallNow);

        callState(app, TelephonyManager.EXTRA_STATE_RINGING);
        // Destroying while ringing must reset the flag, not leave it true.
        service.destroy();
        assertFalse(IncomingBroadcastReceiver.isCallNow);
        // Once destroyed, a new ringing broadcast no longer sets it.
        callState(app, TelephonyManager.EXTRA_STATE_RINGING);
        assertFalse(IncomingBroadcastReceiver.isCallNow);
    }
}
