package sedi.driverclient.activities.order_payment_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static sedi.driverclient.activities.DispatchPeer.idleUntil;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ru.dobrimir.driver.R;

import sedi.android.consts.ClientStatus;
import sedi.android.net.remote_command.ServerProxy;
import sedi.android.net.socket_helper.SocketManager;
import sedi.android.net.transfer_object.ShortNameInfo;
import sedi.android.objects.Driver;
import sedi.android.orders.OrderManager;
import sedi.configuration.Prefs;
import sedi.driverclient.SeDiDriverClient;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class OrderCompleteActivityTest {
    private static final String KEY = "LK-7-3f9a2c";
    private StandIns mStandIns;
    private SeDiDriverClient mMain;

    @Before
    public void signIn() throws Exception {
        mStandIns = StandIns.start();
        Prefs.init(RuntimeEnvironment.getApplication());
        Prefs.setValue("AUTO_CONNECT", false);
        Prefs.setValue("SERVER_ADDRESS", "127.0.0.1");
        Prefs.setValue("SERVER_PORT", mStandIns.dispatch.getPort());
        mMain = Robolectric.buildActivity(SeDiDriverClient.class).setup().get();
        SocketManager.GetInstance().setConnectionStep(0);
        SocketManager.GetInstance().SetSocketEventHandler(null);
        SocketManager.GetInstance().Initialize(null);
        SocketManager.GetInstance().Connect();
        Driver.me().setNameInfo(new ShortNameInfo(7, "John Driver", KEY));
        assertTrue(ServerProxy.GetInstance().CheckSession2(7, 11, ClientStatus.Free, new Integer[0], KEY, null));
        // the sign-in's Initialize is handled before the dispatcher's pushes
        idleUntil(() -> Driver.me().getInitializationData() != null);
    }

    @After
    public void close() throws Exception {
        mMain.finish(); // stops its GPS timer, which would send to the next test's server
        mStandIns.stop();
        SeDiDriverClient.IsFullAuthorized = false;
        Driver.me().setInitializationData(null);
    }

    @Test
    public void cardPaymentCompletesTheOrderOnceTheCustomerHasPaid() throws Exception {
        // the dispatcher gives the signed-in driver order 501, which its customer may pay by card
        mStandIns.control("TransferOrderWithoutOffering orderId=501");
        idleUntil(() -> OrderManager.getInstance().getCurrentOrder() != null);
        // as SeDiDriverClient.preCompleteOrder starts it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderCompleteActivity.class)
                .putExtra("WITH_CARD", true).putExtra("COST", 650.0);
        OrderCompleteActivity activity = Robolectric.buildActivity(OrderCompleteActivity.class, intent).setup().get();
        activity.findViewById(R.id.btnCard).performClick();
        idleUntil(() -> activity.findViewById(R.id.btnPay) != null);
        activity.findViewById(R.id.btnPay).performClick();

        String waiting = activity.getString(R.string.msg_PaymentConfirmationWaitingMessage);
        idleUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && waiting.equals(((TextView) d.findViewById(android.R.id.message)).getText().toString());
        });
        // the customer has paid: the stand-in tells the app, which then completes the order
        mStandIns.control("SendOrderCardPaymentResult orderId=501");
        JsonObject order = mStandIns.data.order(501);
        idleUntil(() -> "DoneOk".equals(order.get("Status").getAsString()));
        assertEquals("Cashless", order.get("PaymentManner").getAsString());
        assertEquals(650.0, order.get("FinalCost").getAsDouble(), 0);
    }
}
