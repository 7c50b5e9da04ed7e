/*
 * Tests the preliminary subscription editor against a DispatchPeer server, with driver id 42 set
 * before each test. The first test fills the form and expects one
 * ChangeMobileDriverSubscriptionForOrder command. Its values show how the screen reads input: a
 * radius typed with a comma arrives as 2.5, and a negative minute cost arrives as 0. The second
 * test registers a turned-on preliminary subscription in the shared SubscriptionManager. It then
 * expects toasts refusing an overlapping range and an unreadable time, and removes that
 * subscription at the end.
 */
package sedi.driverclient.activities.subscription_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sedi.driverclient.activities.DispatchPeer.idleUntil;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ru.dobrimir.driver.R;

import sedi.android.net.remote_command.RemoteCommand;
import sedi.android.net.transfer_object.ShortNameInfo;
import sedi.android.objects.Driver;
import sedi.android.subscription.DriverSubscriptionForOrderType;
import sedi.android.subscription.MobileDriverSubscriptionForOrder;
import sedi.android.subscription.SubscriptionManager;
import sedi.driverclient.activities.DispatchPeer;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionPrelimActivityTest {
    private DispatchPeer mServer;

    @Before
    public void connect() throws Exception {
        mServer = new DispatchPeer();
        // The id in ShortNameInfo is the value the command's driverId parameter must carry.
        Driver.me().setNameInfo(new ShortNameInfo(42, "Driver", "licence-key"));
    }

    @After
    public void close() throws Exception {
        mServer.close();
    }

    /** The subscription list's "new preliminary" button starts the screen without an id. */
    @Test
    public void savesANewPreliminarySubscription() throws Exception {
        SubscriptionPrelimActivity activity = Robolectric.buildActivity(SubscriptionPrelimActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SubscriptionPrelimActivity.class)).setup().get();
        ((CheckBox) activity.findViewById(R.id.cbEnablePrelimSubscription)).setChecked(true);
        ((EditText) activity.findViewById(R.id.etPrelimTimeFrom)).setText("12.12.2026 08:00");
        ((EditText) activity.findViewById(R.id.etPrelimTimeTo)).setText("12.12.2026 10:30");
        ((EditText) activity.findViewById(R.id.etPrelimRadius)).setText("2,5");
        ((EditText) activity.findViewById(R.id.etPrelimMinuteCost)).setText("-3");

        // receive takes the first command the screen sent, which must be the change request.
        activity.findViewById(R.id.btnSavePrelimSubscription).performClick();
        RemoteCommand change = mServer.receive();
        assertEquals("ChangeMobileDriverSubscriptionForOrder", change.Command);
        assertEquals(42, (int) change.GetParameter("driverId", int.class));
        MobileDriverSubscriptionForOrder sent =
                (MobileDriverSubscriptionForOrder) change.GetParameter("subscription", MobileDriverSubscriptionForOrder.class);
        assertEquals(DriverSubscriptionForOrderType.Preliminary, sent.Type);
        assertTrue(sent.TurnedOn);
        assertEquals("12.12.2026 08:00", sent.TimeFrom);
        assertEquals("12.12.2026 10:30", sent.TimeTo);
        // The radius was typed as "2,5", so arriving as 2.5 shows the comma is read as a decimal
        // separator.
        assertEquals(2.5, sent.Radius, 0);
        // The -3 typed for the minute cost is sent as 0.
        assertEquals(0, sent.MinuteCost);
        // A null reply acknowledges the change, after which the screen is expected to finish.
        mServer.reply(change, null);

        idleUntil(activity::isFinishing);
    }

    /** Times that do not read as dd.MM.yyyy HH:mm, or that cross a turned-on preliminary subscription, are refused. */
    @Test
    public void refusesAGarbledOrOverlappingRange() throws Exception {
        MobileDriverSubscriptionForOrder other = new MobileDriverSubscriptionForOrder();
        other.SubscriptionId = 5;
        other.Type = DriverSubscriptionForOrderType.Preliminary;
        other.TurnedOn = true;
        other.TimeFrom = "20.12.2026 08:00";
        other.TimeTo = "20.12.2026 12:00";
        SubscriptionManager.GetInstance().AddSubscription(other);
        SubscriptionPrelimActivity activity = Robolectric.buildActivity(SubscriptionPrelimActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SubscriptionPrelimActivity.class)).setup().get();
        // Both fields are reused for the two refused attempts that follow.
        EditText from = activity.findViewById(R.id.etPrelimTimeFrom), to = activity.findViewById(R.id.etPrelimTimeTo);

        // 11:00 to 14:00 starts inside the other subscription's 08:00 to 12:00 window on the same
        // day, so the two overlap by one hour.
        from.setText("20.12.2026 11:00");
        to.setText("20.12.2026 14:00");
        activity.findViewById(R.id.btnSavePrelimSubscription).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("This time overlaps another subscription.", ShadowToast.getTextOfLatestToast());

        // "8 pm" does not fit the dd.MM.yyyy HH:mm pattern, so the format toast is expected even
        // though this range would not overlap subscription 5.
        from.setText("20.12.2026 8 pm");
        to.setText("21.12.2026 09:00");
        activity.findViewById(R.id.btnSavePrelimSubscription).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Enter the times as dd.mm.yyyy hh:mm.", ShadowToast.getTextOfLatestToast());
        // A refused save leaves the screen open.
        assertFalse(activity.isFinishing());
        // SubscriptionManager is shared, so subscription 5 is removed to keep it from affecting
        // later tests.
        SubscriptionManager.GetInstance().RemoveSubscription(5);
    }
}
