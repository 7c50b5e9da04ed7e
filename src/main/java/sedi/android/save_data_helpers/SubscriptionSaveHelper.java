/*
 * Persists SubscriptionManager's subscriptions to Subscriptions.bf and restores them. Save deletes
 * the old file, copies the current list into an array and writes it through
 * SaveObjectHelper.SyncSave. Load reads the array back and adds each item through
 * SubscriptionManager.AddSubscription.
 */
package sedi.android.save_data_helpers;

import java.util.Vector;

import sedi.android.subscription.MobileDriverSubscriptionForOrder;
import sedi.android.subscription.SubscriptionManager;
import sedi.android.ui.ToastHelper;
import sedi.android.utils.linq.QueryList;

public class SubscriptionSaveHelper {
    public static final String FileName = "Subscriptions.bf";
    public MobileDriverSubscriptionForOrder[] Subscriptions;

    /**
     * Deleting first and then returning when the list is empty means an empty list leaves no file
     * at all, so Load later finds nothing and adds nothing.
     */
    public static synchronized void Save() {
        try {
            SaveObjectHelper.Delete(FileName);
            // GetAllSubscription returns the manager's live list, which is copied into an array
            // here before the snapshot is built.
            QueryList<MobileDriverSubscriptionForOrder> subscriptions = SubscriptionManager.GetInstance().GetAllSubscription();
            MobileDriverSubscriptionForOrder[] drivers = subscriptions.toArray(
                    new MobileDriverSubscriptionForOrder[subscriptions.size()]);

            if (drivers.length < 1) return;

            Vector<MobileDriverSubscriptionForOrder> driverSubscriptions = new Vector<MobileDriverSubscriptionForOrder>();

            for (MobileDriverSubscriptionForOrder driverSubscription : drivers) {
                driverSubscriptions.add(driverSubscription);
            }

            SubscriptionSaveHelper subscriptionSaveHelper = new SubscriptionSaveHelper();
            subscriptionSaveHelper.Subscriptions = driverSubscriptions.toArray(
                    new MobileDriverSubscriptionForOrder[driverSubscriptions.size()]
            );

            // Written on this thread, so a later Save's delete cannot be overtaken by this write.
            SaveObjectHelper.SyncSave(subscriptionSaveHelper, FileName);
        }catch (Exception ex){
            ToastHelper.showError(95, ex);
        }
    }


    public static void Load() {
        try {
            Object object = SaveObjectHelper.Load(FileName, SubscriptionSaveHelper.class);
            if (object == null) return;

            SubscriptionSaveHelper subscriptionSaveHelper = (SubscriptionSaveHelper) object;
            if (subscriptionSaveHelper.Subscriptions == null) return;

            // Each AddSubscription call replaces any entry with the same id, re-sorts the list and
            // schedules another background save of this file, so loading also rewrites it.
            for (MobileDriverSubscriptionForOrder MobileDriverSubscriptionForOrder : subscriptionSaveHelper.Subscriptions) {
                SubscriptionManager.GetInstance().AddSubscription(MobileDriverSubscriptionForOrder);
            }

        } catch (Exception e) {
            ToastHelper.showError(94, e);
        }
    }

}
