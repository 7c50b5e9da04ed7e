/*
 * Reads the saved automatic sign-in record back from the preferences and turns it into a device
 * account. Load parses the JSON stored under KEY with Gson. It yields null for an empty value, for
 * text that fails to parse, and for a record without ServerName. Clear deletes the key.
 * toDeviceUserAccount passes the fields through and wraps the car in a one-element list, or gives
 * null without a car.
 */
package sedi.android.utils;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.Collections;

import sedi.android.net.transfer_object.ShortCarInfo;
import sedi.configuration.Prefs;
import sedi.driverclient.realm_db.data.DeviceUserAccount;

/** The account and car to sign in with automatically on the server it was saved for (Prefs AUTO_LOGIN_INFO, JSON). */
public class AutoLoginInfo {
    private static final String KEY = "AUTO_LOGIN_INFO";

    public String ServerName;
    public int DriverId;
    public String DriverKey;
    public String DriverFullName;
    public String Phone;
    public ShortCarInfo Car;

    public static AutoLoginInfo Load() {
        String json = Prefs.getString(KEY);
        if (TextUtils.isEmpty(json))
            return null;
        try {
            AutoLoginInfo info = new Gson().fromJson(json, AutoLoginInfo.class);
            return info != null && info.ServerName != null ? info : null;
        } catch (Exception e) {
            LogUtil.log(e);
            return null;
        }
    }

    public static void Clear() {
        Prefs.remove(KEY);
    }

    public DeviceUserAccount toDeviceUserAccount() {
        return new DeviceUserAccount(DriverId, DriverKey, DriverFullName, Phone, ServerName,
                Car == null ? null : Collections.singletonList(Car));
    }
}
