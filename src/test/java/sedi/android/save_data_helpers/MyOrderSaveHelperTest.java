/*
 * Checks that the current order saved by AppDataSaveHelper.Save is restored by
 * AppDataSaveHelper.Load through OrderManager. The test swaps a Robolectric-built SeDiDriverClient
 * into the static Instance, adds and selects an order, saves, and waits for the snapshot file to
 * appear. It then clears the orders, loads, and checks the current order. The finally block clears
 * the singleton OrderManager and puts back the previous Instance.
 */
package sedi.android.save_data_helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sedi.android.net.transfer_object.MobileOrderInfo;
import sedi.android.orders.OrderManager;
import sedi.driverclient.SeDiDriverClient;

@RunWith(RobolectricTestRunner.class)
public class MyOrderSaveHelperTest {

    /** The active orders saved when the app stops are the driver's orders again on the next start. */
    @Test
    public void savedActiveOrdersComeBackOnTheNextStart() throws Exception {
        // The running instance is kept so finally can put it back.
        SeDiDriverClient running = SeDiDriverClient.Instance;
        SeDiDriverClient.Instance = Robolectric.buildActivity(SeDiDriverClient.class).get(); // whose files dir holds the snapshot
        OrderManager orders = OrderManager.getInstance();
        try {
            MobileOrderInfo order = new MobileOrderInfo();
            order.OrderId = 601;
            // The order is added through the shared OrderManager and made current, so the save has
            // a current order to write.
            orders.addOrder(SeDiDriverClient.Instance, order, null, null);
            orders.setCurrentOrderId(601);
            AppDataSaveHelper.Save();
            // The snapshot is expected at SavedData/ plus MyOrderSaveHelper.FileName under the
            // files dir.
            File saved = new File(SeDiDriverClient.Instance.getFilesDir(), "SavedData/" + MyOrderSaveHelper.FileName);
            // The file is polled up to 250 times at 20 ms, about five seconds, before the test
            // gives up.
            for (int i = 0; i < 250 && !saved.exists(); i++)
                Thread.sleep(20);
            assertTrue(saved.exists());

            // the next start begins with no orders
            orders.clearOrders();
            orders.setCurrentOrderId(-1);
            AppDataSaveHelper.Load();

            // Load restores both the order and the current id 601.
            assertEquals(601, orders.getCurrentOrder().OrderId);
        } finally {
            orders.clearOrders();
            orders.setCurrentOrderId(-1);
            // Restoring the static Instance keeps the built activity from leaking into other
            // tests.
            SeDiDriverClient.Instance = running;
        }
    }
}
