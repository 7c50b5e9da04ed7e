/*
 * Runs the driver's sign-in flow: picking a stored account or auto-login, fetching driver info by
 * licence key, resolving answers that span several groups, switching servers, and confirming the
 * session on the server. Data flows from getDriverInfo into processedDriverInfoResult. That method
 * may branch to the group dialog, the registration browser, a server switch or car selection, and
 * it ends in firstSignIn. firstSignIn calls CheckSession2 and, on success, stores the account in
 * Realm and the session JSON under SESSION_DATA. mTempDriverData holds driver info across a server
 * switch, and mDeviceInfo is created in firstSignIn and reused by reconnect, so reconnect expects
 * firstSignIn to have run first.
 */
package sedi.driverclient.services;

import android.content.Context;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import ru.dobrimir.driver.R;

import sedi.android.Application;
import sedi.android.async.AsyncAction;
import sedi.android.async.MyAsyncTask.AsyncJob;
import sedi.android.async.ProgressDialogHelper;
import sedi.android.net.remote_command.MobileDriverInfo;
import sedi.android.net.remote_command.ServerProxy;
import sedi.android.net.socket_helper.SocketManager;
import sedi.android.net.transfer_object.DeviceInfo;
import sedi.android.net.transfer_object.ShortCarInfo;
import sedi.android.net.transfer_object.ShortNameInfo;
import sedi.android.objects.Driver;
import sedi.android.objects.SessionCacheData;
import sedi.android.orders.OrderManager;
import sedi.android.ui.AlertMessage;
import sedi.android.ui.MainViewManager;
import sedi.android.ui.MessageBox;
import sedi.android.ui.ToastHelper;
import sedi.android.ui.UserChoiseListener;
import sedi.android.utils.AutoLoginInfo;
import sedi.android.utils.BourseManager;
import sedi.android.utils.LogUtil;
import sedi.android.utils.PhoneDialer;
import sedi.android.utils.linq.QueryList;
import sedi.configuration.Prefs;
import sedi.driverclient.SeDiDriverClient;
import sedi.driverclient.SelectCarForm;
import sedi.driverclient.activities.browser_activity.BrowserActivity;
import sedi.driverclient.realm_db.data.DeviceUserAccount;

public class UserAuthManager {

    /**
     * Eagerly created single instance returned by me(); every caller shares its two fields.
     */
    private static UserAuthManager ourInstance = new UserAuthManager();

    /**
     * Driver info kept for a server switch. It is set in changeServerAndAuthorized, read through
     * getTempDriverData, and cleared on an error answer or after a successful session check.
     */
    private MobileDriverInfo mTempDriverData;
    /**
     * Device description built in firstSignIn and passed again by reconnect; it stays null until
     * firstSignIn has run.
     */
    private DeviceInfo mDeviceInfo;

    public static UserAuthManager me() {
        return ourInstance;
    }

    //region get users

    public DeviceUserAccount[] getDeviceUsers() {
        // Without preferences the server address cannot be read, so no accounts are offered.
        if (Prefs.getPrefs() == null) {
            return new DeviceUserAccount[0];
        }
        String serverDns = Prefs.getString("SERVER_ADDRESS");
        AutoLoginInfo info = AutoLoginInfo.Load();
        // A saved auto-login for the same server, compared ignoring case, skips account selection.
        // Sign-in starts at once and the method returns null rather than an array, so callers must
        // treat null as sign-in already under way. An auto-login for another server is discarded.
        if (info != null && info.ServerName.equalsIgnoreCase(serverDns)) {
            firstSignIn(SeDiDriverClient.Instance, info.toDeviceUserAccount(), info.Car);
            return null;
        } else {
            AutoLoginInfo.Clear();
        }

        // A user saved by the registration browser flow takes precedence and is the only entry
        // returned.
        DeviceUserAccount user = Application.getNewRegisterUser();
        if (user != null) {
            return new DeviceUserAccount[]{user};
        }
        Realm realm = Realm.getDefaultInstance();
        RealmResults<DeviceUserAccount> res = realm.where(DeviceUserAccount.class)
                .equalTo("serverName", serverDns)
                .findAll();

        // Accounts may be stored with a "server." prefix. For the address "example.org", the
        // second query looks for "server.example.org".
        if (res.isEmpty()) {
            res = realm.where(DeviceUserAccount.class)
                    .equalTo("serverName", "server." + serverDns)
                    .findAll();
        }

        // Results are copied out of Realm before it is closed, because managed objects cannot be
        // used after close.
        List<DeviceUserAccount> users = realm.copyFromRealm(res);
        realm.close();
        return users.toArray(new DeviceUserAccount[users.size()]);
    }
    //endregion


    public void getDriverInfo(final Context context, final String licKey) {
        // Runs the request off the UI thread behind a progress dialog; processedDriverInfoResult
        // hides that dialog.
        new AsyncJob.Builder<MobileDriverInfo>()
                .withProgress(SeDiDriverClient.Instance, null)
                .doWork(() -> ServerProxy.GetInstance().GetDriverInfo(licKey))
                .onSuccess((info) -> {
                    if (info != null) {
                        processedDriverInfoResult(context, licKey, info);
                    } else {
                        AlertMessage.show(SeDiDriverClient.Instance, "Empty server error in driver info");
                    }
                })
                .onFailure(e -> {
                    String msg = e.getMessage();
                    // Both messages mean the key is unknown or missing. The stored account for
                    // that key is dropped and the driver is sent to SMS auth instead of seeing an
                    // error.
                    if (msg.equalsIgnoreCase("Need licence key") || msg.contains("Licence not found by")) {
                        removeFromDb(licKey);
                        showSmsAuthDialog(context);
                    } else {
                        AlertMessage.show(context, msg);
                    }
                })
                .buildAndExecute();
    }


    /**
     * Deletes every stored account whose driverKey equals the given key, inside one transaction;
     * nothing is deleted when none match.
     */
    private void removeFromDb(String driverKey) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();

        RealmResults<DeviceUserAccount> res = realm.where(DeviceUserAccount.class)
                .equalTo("driverKey", driverKey)
                .findAll();
        if (!res.isEmpty()) {
            res.deleteAllFromRealm();
        }
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Chooses the next step from the server's answer by checking, in order: several group entries,
     * an error text, a different server, a registration URL, and then the car count. Only the last
     * path reaches firstSignIn directly.
     */
    public void processedDriverInfoResult(final Context context, final String licKey, final MobileDriverInfo info) {
        ProgressDialogHelper.hide();
        // получили несколько объектов - необходимо выбрать нужный
        MobileDriverInfo[] infos = info.getMobileDriverInfos();
        // More than one entry means the driver belongs to several groups. The chooser calls back
        // into this method with one entry whose nested list has been cleared, so it does not land
        // here again.
        if (infos != null && infos.length > 1) {
            showGroupChooseDialog(context, info);
            return;
        }

        if (!TextUtils.isEmpty(info.getError())) {
            AlertMessage.show(context, info.getError());
            mTempDriverData = null;
            return;
        }

        String oldServer = Prefs.getString("SERVER_ADDRESS");
        // When the driver belongs to another server, the account and a session with its first car
        // are saved before the switch starts. IsFirstAuthorization is then set to true.
        if (info.getServerDns() != null && !info.getServerDns().equals(oldServer)) {
            DeviceUserAccount user = info.toDeviceUserAccount(info.ServerDns, info.LicenceKey);
            Driver.me().setNameInfo(user.getShortNameInfo());
            updateUserAccount(user);

            SessionCacheData session = new SessionCacheData(user, user.getDriverCars()[0]);
            Prefs.setValue("SESSION_DATA", session.getDataAsJson(new Gson()));

            SeDiDriverClient.IsFirstAuthorization = true;
            changeServerAndAuthorized(info);
            ProgressDialogHelper.show(context);
            return;
        }

        // A registration URL sends the driver to the web form instead of signing in.
        if (!TextUtils.isEmpty(info.getDriverRegistrationUrl())) {
            sendToAccountInfoFill(context, info);
            return;
        }

        // Here the account is bound to the current server and to the licence key that was
        // requested, not the one in the answer.
        DeviceUserAccount user = info.toDeviceUserAccount(Prefs.getString("SERVER_ADDRESS"), licKey);
        if (user.isNoCars()) {
            AlertMessage.show(context, context.getString(R.string.no_attached_car_message)
                    + " (UID:" + user.getDriverId() + " / " + user.getDriverFullName() + ")");
            return;
        }

        // Any old auto-login is cleared before a fresh sign-in. With one car, sign-in starts
        // directly. With several cars, the car form is shown on the main thread, and its callback
        // takes the chosen car from the second element of the result array.
        AutoLoginInfo.Clear();
        if (user.isOneCar()) {
            firstSignIn(context, user, user.getDriverCars()[0]);
        } else {
            AsyncAction.runInMainThread(() -> {
                new SelectCarForm(user.getDriverCars(), arr -> {
                    boolean dialogRes = (Boolean) arr[0];
                    ShortCarInfo selectedCar = (ShortCarInfo) arr[1];
                    firstSignIn(context, user, selectedCar);
                }).Show();
            });
        }
    }

    /**
     * Saves the new user so getDeviceUsers offers only that user afterwards. It then opens the
     * registration page with the licence key appended as the userkey query parameter.
     */
    private void sendToAccountInfoFill(Context context, MobileDriverInfo info) {
        Application.setNewRegisterUser(new DeviceUserAccount(info.DriverId, info.LicenceKey, info.getName(), null, null, null));
        context.startActivity(BrowserActivity.getIntent(context, info.getDriverRegistrationUrl() + "?userkey=" + info.LicenceKey));
    }

    //region веб группа

    private void showGroupChooseDialog(Context context, MobileDriverInfo info) {
        // Entries without a group are dropped first, so later getGroup() calls on this list find a
        // group.
        QueryList<MobileDriverInfo> infoList = new QueryList<>(info.getMobileDriverInfos())
                .Where(inf -> inf.getGroup() != null);

        String brandKey = context.getString(R.string.brand_group_key);
        // A non-empty brand key keeps only groups whose licence key appears inside it, ignoring
        // case. For example, the brand key "alpha-beta" keeps a group with the key "BETA". If none
        // remain, an alert naming the build type is shown.
        if (!TextUtils.isEmpty(brandKey)) {
            infoList = infoList.Where(inf -> !TextUtils.isEmpty(inf.getGroupLicenceKey()) && brandKey.toLowerCase().contains(inf.getGroupLicenceKey().toLowerCase()));
            if (infoList.isEmpty()) {
                AlertMessage.show(context, context.getString(R.string.incorrect_groups_app_message, Application.BUILD_TYPE));
                return;
            }
        }

        // A remembered group name is used without a dialog. A match that has a licence key is
        // processed at once. A match without a key has its name stored again before SMS auth. With
        // no match, only SMS auth is shown.
        String group = Application.getAuthorizationGroup();
        if (!TextUtils.isEmpty(group)) {
            MobileDriverInfo selectedGroup = infoList.FirstOrDefault(gr -> gr.getGroup().getName().equals(group));
            if (selectedGroup != null && !TextUtils.isEmpty(selectedGroup.LicenceKey)) {
                selectedGroup.setMobileDriverInfos(null);
                processedDriverInfoResult(context, selectedGroup.LicenceKey, selectedGroup);
                return;
            }
            if (selectedGroup != null && selectedGroup.getGroup() != null) {
                Application.setAuthorizationGroup(selectedGroup.getGroup().getName());
            }
            showSmsAuthDialog(context);
            return;
        }

        // A single remaining group is taken without asking.
        if (infoList.size() == 1) {
            MobileDriverInfo selectedGroup = infoList.get(0);
            selectedGroup.setMobileDriverInfos(null);
            processedDriverInfoResult(context, selectedGroup.LicenceKey, selectedGroup);
            return;
        }

        // Each group name is listed once, in first-seen order, as the dialog items; entries with a
        // null name are left out.
        List<String> tempNames = new ArrayList<>();
        for (MobileDriverInfo drInfo : infoList) {
            if (drInfo != null && drInfo.Group.getName() != null && !tempNames.contains(drInfo.Group.getName())) {
                tempNames.add(drInfo.Group.getName());
            }
        }

        QueryList<MobileDriverInfo> finalInfoList = infoList;
        new AlertDialog.Builder(context)
                .setTitle(R.string.select_group)
                .setItems(tempNames.toArray(new String[tempNames.size()]), (dialog, which) -> {
                    MobileDriverInfo selectedGroup = finalInfoList.get(which);
                    // A chosen group that has a key either switches server, when its server
                    // differs, and shows a spinner, or is processed here. A group without a key
                    // goes to SMS auth with its name remembered.
                    if (selectedGroup != null && !TextUtils.isEmpty(selectedGroup.LicenceKey)) {
                        String oldServerName = Prefs.getString("SERVER_ADDRESS");
                        if (selectedGroup.getServerDns() != null && !selectedGroup.getServerDns().equals(oldServerName)) {
                            changeServerAndAuthorized(selectedGroup);
                            ProgressDialogHelper.show(context);
                            return;
                        } else {
                            selectedGroup.setMobileDriverInfos(null);
                            processedDriverInfoResult(context, selectedGroup.LicenceKey, selectedGroup);
                        }
                    } else {
                        if (selectedGroup != null && selectedGroup.getGroup() != null) {
                            Application.setAuthorizationGroup(selectedGroup.getGroup().getName());
                        }
                        showSmsAuthDialog(context);
                    }
                }).create().show();
    }

    /**
     * The address is saved before the socket is reinitialised, so later reads of SERVER_ADDRESS
     * see the new server. The info stays available through getTempDriverData.
     */
    private void changeServerAndAuthorized(MobileDriverInfo info) {
        Prefs.setValue("SERVER_ADDRESS", info.getServerDns());
        mTempDriverData = info;
        SocketManager.GetInstance().Initialize(info.getServerDns());
        SocketManager.GetInstance().Connect();
    }

    public MobileDriverInfo getTempDriverData() {
        return mTempDriverData;
    }
    //endregion

    //region sms auth

    private void showSmsAuthDialog(Context context) {
        SeDiDriverClient.Instance.showSmsAuthDialog();
    }
    //endregion


    //region auth

    public void restoreSession(Context context, SessionCacheData session) {
        // Restores a cached account and car by running the normal sign-in check with them.
        firstSignIn(context, session.getUserAccount(), session.getCarInfo());
    }

    private void firstSignIn(final Context context, final DeviceUserAccount user, final ShortCarInfo car) {
        // The driver's name and car are set before the server call, so reconnect can rebuild the
        // same request from Driver.me().
        mDeviceInfo = new DeviceInfo(context);
        Driver.me().setNameInfo(user.getShortNameInfo());
        Driver.me().setCarInfo(car);
        new AsyncJob.Builder<Boolean>()
                .withProgress(SeDiDriverClient.Instance, null)
                .doWork(() -> ServerProxy.GetInstance().CheckSession2(
                        user.getDriverId(), car.CarID,
                        OrderManager.getInstance().getCurrentStatus(),
                        BourseManager.getInstance().getBourseOrderIds(),
                        user.getDriverKey(), mDeviceInfo))

                .onSuccess((isAuthorised) -> {
                    // IsFullAuthorized takes the server's answer either way. On true, the account
                    // is persisted, the client is told it is connected, the session is cached as
                    // JSON and the view is refreshed. On false, the driver is sent to SMS auth.
                    SeDiDriverClient.IsFullAuthorized = isAuthorised;
                    if (isAuthorised) {
                        updateUserAccount(user);
                        SeDiDriverClient.Instance.onServerConnected();
                        SeDiDriverClient.IsFirstAuthorization = false;
                        SessionCacheData session = new SessionCacheData(user, car);
                        Prefs.setValue("SESSION_DATA", session.getDataAsJson(new Gson()));
                        MainViewManager.GetInstance().refreshView();
                        mTempDriverData = null;
                    } else {
                        ToastHelper.showLong("Authorization error on the server");
                        showSmsAuthDialog(context);
                    }
                })
                .onFailure(e -> {
                    // Apart from the missing-key case, the auto-login is cleared so the failing
                    // login is not retried automatically. When the message carries a phone number,
                    // the dialog offers a Call button that dials it.
                    if (e.getMessage().equalsIgnoreCase("Need licence key")) {
                        showSmsAuthDialog(context);
                    } else {
                        AutoLoginInfo.Clear();
                        String phone = parseNumber(e.getMessage());
                        if (phone != null) {
                            AlertMessage.showSpecific(SeDiDriverClient.Instance, e.getMessage(), "Информация", true, SeDiDriverClient.Instance.getResources().getString(R.string.Call), SeDiDriverClient.Instance.getResources().getString(R.string.Ok), null, new UserChoiseListener() {
                                @Override
                                public void onNeitralClick() {
                                    PhoneDialer.GetInstance().callToNumber(SeDiDriverClient.Instance, false, phone);
                                }
                            });
                        } else {
                            AlertMessage.show(SeDiDriverClient.Instance, e.getMessage());
                        }
                    }
                })
                .buildAndExecute();

    }

    /**
     * Takes the text from the last '+' up to, but not including, the last ';'. For example,
     * "Blocked, call +7123; ok" gives "+7123". If either mark is missing, or ';' comes before '+',
     * substring throws and null is returned.
     */
    private String parseNumber(String text) {
        try {
            return text.substring(text.lastIndexOf("+"), text.lastIndexOf(";"));
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Replaces the stored copy of this account. Records with the same phone are deleted, or, if
     * there are none, records with the same driverKey, and then the given user is inserted.
     * Accounts without a phone are not stored, and errors are only logged.
     */
    private void updateUserAccount(DeviceUserAccount user) {
        try {
            if (TextUtils.isEmpty(user.getPhone())) return;

            Realm realm = Realm.getDefaultInstance();
            realm.beginTransaction();

            RealmResults<DeviceUserAccount> res = realm.where(DeviceUserAccount.class)
                    .equalTo("phone", user.getPhone())
                    .findAll();

            if (res.isEmpty()) {
                res = realm.where(DeviceUserAccount.class)
                        .equalTo("driverKey", user.getDriverKey()).findAll();
            }
            res.deleteAllFromRealm();

            realm.copyToRealm(user);

            realm.commitTransaction();
            realm.close();
        } catch (Exception ex) {
            LogUtil.log(ex);
        }
    }
    //endregion


    /**
     * Повторная проверка сессии на сервере
     */
    public void reconnect() {
        // Reuses the name, car and device info set by firstSignIn, and runs without a progress
        // dialog.
        ShortNameInfo info = Driver.me().getNameInfo();
        ShortCarInfo car = Driver.me().getCarInfo();
        new AsyncJob.Builder<Boolean>()
                .doWork(() -> ServerProxy.GetInstance().CheckSession2(info.getId(), car.CarID,
                        OrderManager.getInstance().getCurrentStatus(),
                        BourseManager.getInstance().getBourseOrderIds(),
                        info.getKey(), mDeviceInfo))

                .onSuccess((result) -> {
                            SeDiDriverClient.IsFullAuthorized = result;
                            // A rejected session triggers a fresh driver info lookup with the
                            // stored key. That lookup can lead on to group choice or SMS auth.
                            if (!result) {
                                try {
                                    getDriverInfo(SeDiDriverClient.Instance, info.getKey());
                                } catch (Exception e) {
                                    LogUtil.log(e);
                                    MessageBox.show("Authorization error on the server", R.string.Error);
                                }
                            }
                        }
                ).buildAndExecute();


    }

}
