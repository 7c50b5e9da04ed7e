/*
 * Copies every order held by the BourseManager singleton into Orders and passes this object to
 * SaveObjectHelper under a per-driver name; driver 7 gives BourseOrders_7.bf.
 */
package sedi.android.save_data_helpers;

import sedi.android.bourse.BourseOrderInfo;
import sedi.android.utils.BourseManager;

/** Snapshot of the order exchange list, saved per driver. */
public class MobileOrderSaveHelper {
    public BourseOrderInfo[] Orders;

    public static void Save(int driverId) {
        MobileOrderSaveHelper helper = new MobileOrderSaveHelper();
        helper.Orders = BourseManager.getInstance().getAllOrders();
        SaveObjectHelper.Save(helper, "BourseOrders_" + driverId + ".bf");
    }
}
