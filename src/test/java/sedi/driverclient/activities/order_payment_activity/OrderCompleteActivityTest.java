/*
 * Runs order completion end to end through StandInSession, which is signed in before each test and
 * closed after. completeOrder501 has the dispatch side hand order 501 to the driver and waits for
 * OrderManager to hold it. It then opens OrderCompleteActivity with the card flag and a cost of
 * 650. Each test pays, then waits until the server's JSON record of the order shows DoneOk with
 * the expected payment manner. Finally it waits for the current order to clear.
 */
package sedi.driverclient.activities.order_payment_activity;

import static org.junit.Assert.assertEquals;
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

import sedi.android.orders.OrderManager;
import sedi.driverclient.activities.StandInSession;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class OrderCompleteActivityTest {
    private StandInSession mSession;
    private StandIns mStandIns;

    @Before
    public void signIn() throws Exception {
        mSession = new StandInSession();
        mStandIns = mSession.standIns;
    }

    @After
    public void close() throws Exception {
        mSession.close();
    }

    /** The dispatcher gives the signed-in driver order 501; the screen opens as SeDiDriverClient.preCompleteOrder starts it. */
    private OrderCompleteActivity completeOrder501(boolean withCard) throws Exception {
        // control sends a text command to the servers. The order must reach OrderManager before
        // the screen opens, hence the wait that follows.
        mStandIns.control("TransferOrderWithoutOffering orderId=501");
        idleUntil(() -> OrderManager.getInstance().getCurrentOrder() != null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderCompleteActivity.class)
                .putExtra("WITH_CARD", withCard).putExtra("COST", 650.0);
        return Robolectric.buildActivity(OrderCompleteActivity.class, intent).setup().get();
    }

    @Test
    public void anOrderPaidInCashIsCompletedAsCash() throws Exception {
        OrderCompleteActivity activity = completeOrder501(false);
        // btnPay is not counted on right after setup, so the test waits for it before clicking.
        idleUntil(() -> activity.findViewById(R.id.btnPay) != null);
        activity.findViewById(R.id.btnPay).performClick();

        JsonObject order = mStandIns.data.order(501);
        // order is re-read on every poll, so the wait ends when the server's record of 501 changes
        // to DoneOk.
        idleUntil(() -> "DoneOk".equals(order.get("Status").getAsString()));
        assertEquals("Cash", order.get("PaymentManner").getAsString());
        idleUntil(() -> OrderManager.getInstance().getCurrentOrder() == null);
    }

    @Test
    public void cardPaymentCompletesTheOrderOnceTheCustomerHasPaid() throws Exception {
        // order 501's customer may pay by card
        OrderCompleteActivity activity = completeOrder501(true);
        // Choosing card first makes the pay button start a card payment. That payment waits for
        // the customer instead of completing at once.
        activity.findViewById(R.id.btnCard).performClick();
        idleUntil(() -> activity.findViewById(R.id.btnPay) != null);
        activity.findViewById(R.id.btnPay).performClick();

        String waiting = activity.getString(R.string.msg_PaymentConfirmationWaitingMessage);
        // The waiting dialog shows that the app is holding for the customer. The payment result is
        // sent only after this, so events happen in the order the app meets them in use.
        idleUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && waiting.equals(((TextView) d.findViewById(android.R.id.message)).getText().toString());
        });
        // the customer has paid: the stand-in tells the app, which then completes the order
        mStandIns.control("SendOrderCardPaymentResult orderId=501");
        JsonObject order = mStandIns.data.order(501);
        idleUntil(() -> "DoneOk".equals(order.get("Status").getAsString()));
        assertEquals("Cashless", order.get("PaymentManner").getAsString());
        // FinalCost must equal the COST extra of 650 passed to the screen.
        assertEquals(650.0, order.get("FinalCost").getAsDouble(), 0);
        // the app has the answer: CompleteOrderWithCard is guaranteed, so ending before it would resend it to the next test
        idleUntil(() -> OrderManager.getInstance().getCurrentOrder() == null);
    }
}
