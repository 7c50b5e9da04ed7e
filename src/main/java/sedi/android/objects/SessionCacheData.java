package sedi.android.objects;

import com.google.gson.Gson;

import sedi.android.net.transfer_object.ShortCarInfo;
import sedi.driverclient.realm_db.data.DeviceUserAccount;

/**
 * The signed-in account and car, kept as JSON in Prefs SESSION_DATA so the session can be
 * restored after a restart or by the background GPS worker.
 */
public class SessionCacheData {
    private DeviceUserAccount mUserAccount;
    private ShortCarInfo mCarInfo;

    public SessionCacheData(DeviceUserAccount userAccount, ShortCarInfo carInfo) {
        mUserAccount = userAccount;
        mCarInfo = carInfo;
    }

    public DeviceUserAccount getUserAccount() {
        return mUserAccount;
    }

    public ShortCarInfo getCarInfo() {
        return mCarInfo;
    }

    public String getDataAsJson(Gson gson) {
        return gson.toJson(this);
    }
}
