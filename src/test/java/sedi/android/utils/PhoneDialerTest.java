package sedi.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sedi.android.net.remote_command.RemoteCommand;
import sedi.android.net.transfer_object.MobileCustomerData;
import sedi.android.net.transfer_object.MobileOrderInfo;
import sedi.android.orders.OrderManager;
import sedi.driverclient.SeDiDriverClient;
import sedi.driverclient.activities.DispatchPeer;

@RunWith(RobolectricTestRunner.class)
public class PhoneDialerTest {

    private Application app;

    @Before
    public void phoneReady() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS);
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_READY);
    }

    /** When a call to an order's customer ends, its length goes to the server with the number dialled. */
    @Test
    public void reportsTheCallLengthWithTheDialledPhone() throws Exception {
        DispatchPeer server = new DispatchPeer();
        try {
            AppPermissionHelper.setActivity(SeDiDriverClient.Instance); // as the main screen does on start
            MobileOrderInfo order = new MobileOrderInfo();
            order.OrderId = 501;
            MobileCustomerData customer = new MobileCustomerData();
            customer.CustomerPhone = "+15550003333";
            order.CustomerNamesAndPhones = new MobileCustomerData[]{customer};
            OrderManager.getInstance().addOrder(app, order, null, null);

            PhoneDialer.GetInstance().callToOrderCustomer(SeDiDriverClient.Instance, 501);
            app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                    .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
            shadowOf(Looper.getMainLooper()).idle();

            RemoteCommand report = server.receive();
            while (!report.Command.equals("SaveEventDurationCallDriverToCustomer"))
                report = server.receive();
            assertEquals("+15550003333", report.GetParameter("phoneNumber", String.class));
            assertEquals(501, (int) report.GetParameter("orderId", int.class));
        } finally {
            server.close();
        }
    }

    /**
     * A short call to a plain number, with no message waiting for a call, ends quietly, even after a call for an
     * order: it is not reported as a call for that order.
     */
    @Test
    public void aShortCallWithNoOrderOrMessageEndsQuietly() {
        AppPermissionHelper.setActivity(Robolectric.buildActivity(SeDiDriverClient.class).get());
        PhoneDialer.GetInstance().callToOrderCustomer(app, 999); // an order call, the order no longer listed
        SeDiDriverClient.sSendSMSEvent = null;
        PhoneDialer.GetInstance().callToNumber(app, false, "+15550004444");
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        shadowOf(Looper.getMainLooper()).idle();
        // a call reported for an order brings the main screen back
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; )
            assertNull(started.getComponent());
    }

    /** A call that never started (the driver backed out of the dialler) is not ended again with the next call. */
    @Test
    public void aCallThatNeverStartedLeavesOnlyTheNextCallToEnd() {
        AppPermissionHelper.setActivity(Robolectric.buildActivity(SeDiDriverClient.class).get());
        SeDiDriverClient.sSendSMSEvent = null;
        PhoneDialer.GetInstance().callToNumber(app, false, "+15550004444"); // no call state follows
        PhoneDialer.GetInstance().callToNumber(app, false, "+15550005555");
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
