package sedi.driverclient.services;

import io.realm.Realm;
import sedi.android.async.AsyncAction;
import sedi.android.http_server_client.HttpServerManager;
import sedi.android.http_server_client.tansfer_objects.PaymentSystem;
import sedi.android.utils.LogUtil;

/**
 * Background upkeep of data the driver's screens read later.
 */
public class DriverService {
    private static final DriverService sInstance = new DriverService();

    public static DriverService getInstance() {
        return sInstance;
    }

    /**
     * Refreshes, off the calling thread, the payment systems stored in Realm for the top-up
     * screen. As there, only enabled systems are kept, and an empty or failed answer keeps the
     * stored list.
     */
    public void updatePaymentSupportData() {
        AsyncAction.run(() -> {
            try {
                PaymentSystem[] systems = HttpServerManager.GetInstance().getPaymentSystems();
                if (systems == null || systems.length == 0)
                    return;
                Realm realm = Realm.getDefaultInstance();
                try {
                    realm.executeTransaction(r -> {
                        r.where(PaymentSystem.class).findAll().deleteAllFromRealm();
                        for (PaymentSystem system : systems) {
                            if (system.isEnabled())
                                r.copyToRealm(system);
                        }
                    });
                } finally {
                    realm.close();
                }
            } catch (Exception e) {
                LogUtil.log(e);
            }
        });
    }
}
