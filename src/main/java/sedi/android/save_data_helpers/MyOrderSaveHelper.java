/*
 * Snapshots OrderManager's order state (all orders, the current order id and the client status)
 * into ActiveOrders.bf and restores it later. Save copies the orders into an array on a new
 * instance of this class and hands that instance to SaveObjectHelper.Save, which writes it in the
 * background. Load reads the instance back through SaveObjectHelper.Load, re-adds each order to
 * OrderManager and then sets the status.
 */
package sedi.android.save_data_helpers;

import java.util.Vector;

import sedi.android.consts.ClientStatus;
import sedi.android.net.transfer_object.MobileOrderInfo;
import sedi.android.orders.OrderManager;
import sedi.android.ui.ToastHelper;
import sedi.driverclient.SeDiDriverClient;

public class MyOrderSaveHelper {
    public static final String FileName = "ActiveOrders.bf";

    /**
     * These three public fields hold the stored snapshot: Save fills them on a new instance, and
     * Load reads them from the deserialized one.
     */
    public MobileOrderInfo[] Orders;
    public int CurrentOrderId;
    public ClientStatus Status;

    /**
     * Synchronized on the class, so two callers build their snapshots one at a time; the file
     * write itself runs on SaveObjectHelper.Save's async path, and any failure is shown as an
     * error toast.
     */
    public static synchronized void Save() {
        try {
            MobileOrderInfo[] orders = OrderManager.getInstance().getAllOrders();

            Vector<MobileOrderInfo> ordersVector = new Vector<MobileOrderInfo>();

            for (MobileOrderInfo driverOrderForOffer : orders) {
                ordersVector.add(driverOrderForOffer);
            }


            MyOrderSaveHelper sotageHelper = new MyOrderSaveHelper();
            sotageHelper.Orders = ordersVector.toArray(new MobileOrderInfo[ordersVector.size()]);
            sotageHelper.CurrentOrderId = OrderManager.getInstance().getCurrentOrderId();
            sotageHelper.Status = OrderManager.getInstance().getCurrentStatus();

            SaveObjectHelper.Save(sotageHelper, FileName);
        } catch (Exception ex) {
            ToastHelper.showError(90, ex);
        }
    }

    public static void Load() {
        try {
            Object object = SaveObjectHelper.Load(FileName, MyOrderSaveHelper.class);
            // A missing or unreadable file, or a snapshot without an Orders array, returns before
            // anything is touched, so the client status is also left as it was.
            if (object == null) return;

            MyOrderSaveHelper sotageHelper = (MyOrderSaveHelper) object;
            if (sotageHelper.Orders == null) {
                return;
            }



            // The saved current id is applied only with saved orders; otherwise the active order id
            // that sign-in set stays.
            for (MobileOrderInfo offer : sotageHelper.Orders) {
                OrderManager.getInstance().addOrder(SeDiDriverClient.Instance, offer, null, null);
                OrderManager.getInstance().setCurrentOrderId(sotageHelper.CurrentOrderId);
            }

            OrderManager.getInstance().setClientStatus(sotageHelper.Status);

        } catch (Exception e) {
            ToastHelper.showError(89, e);
        }
    }
}
