package sedi.android.save_data_helpers;

/** Saves and restores the app's state kept between runs: active orders and subscriptions. */
public class AppDataSaveHelper {

    public static void Load() {
        MyOrderSaveHelper.Load();
        SubscriptionSaveHelper.Load();
    }

    public static void Save() {
        MyOrderSaveHelper.Save();
        SubscriptionSaveHelper.Save();
    }
}
