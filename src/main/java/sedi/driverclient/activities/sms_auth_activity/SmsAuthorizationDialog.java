/*
 * Signs a driver in with a phone number and an SMS key inside a dialog. The phone number is built
 * from the country code and number fields and sent to a server check. processResult then routes
 * the returned authentication info to one of several steps: choosing a server or group, opening a
 * registration page in the browser, switching the stored server address and reconnecting, or
 * requesting an SMS key. Once a key has been sent, the key field appears. Four typed or received
 * characters, or the action button, submit the key. A good answer passes the licence key to
 * UserAuthManager and closes the dialog. A local REFRESH_LOGIN_DIALOG broadcast also closes it,
 * and dismiss releases the receiver, the SMS helper and the view bindings.
 */
package sedi.driverclient.activities.sms_auth_activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.util.ArrayList;
import java.util.List;
import java.util.zip.DataFormatException;

import ru.dobrimir.driver.R;

import sedi.android.Application;
import sedi.android.async.AsyncAction;
import sedi.android.async.MyAsyncTask.AsyncJob;
import sedi.android.async.ProgressDialogHelper;
import sedi.android.fabrics.BuildTypes;
import sedi.android.geo_location.LocationService;
import sedi.android.gps.MobileLocation;
import sedi.android.http_server_client.HttpServerManager;
import sedi.android.net.remote_command.ServerProxy;
import sedi.android.net.socket_helper.SocketManager;
import sedi.android.net.transfer_object.AuthenticationResult;
import sedi.android.net.transfer_object.MobileAuthenticationInfo;
import sedi.android.net.transfer_object.ShortNameInfo;
import sedi.android.net.transfer_object.UserRoleStatus;
import sedi.android.ui.AlertMessage;
import sedi.android.ui.ChoiceDialog;
import sedi.android.ui.MessageBox;
import sedi.android.ui.UserChoiseListener;
import sedi.android.utils.CountryCodes;
import sedi.android.utils.LogUtil;
import sedi.android.utils.PhoneDialer;
import sedi.android.utils.SmsReceiveHelper;
import sedi.android.utils.Utils;
import sedi.android.utils.Validator;
import sedi.android.utils.linq.QueryList;
import sedi.configuration.Prefs;
import sedi.driverclient.SeDiDriverClient;
import sedi.driverclient.activities.browser_activity.BrowserActivity;
import sedi.driverclient.services.UserAuthManager;

@SuppressWarnings("ConstantConditions")
public class SmsAuthorizationDialog extends ChoiceDialog {

    /**
     * At most one helper is live at a time. registerSmsReceiver stops the old one before replacing
     * it, and dismiss stops the current one.
     */
    private SmsReceiveHelper mSmsReceiveHelper;
    /**
     * Created once, when the field is initialised, so updateViewElement can remove and re-add this
     * same instance and never stack duplicate listeners.
     */
    private final TextWatcher mSmsKeyWatcher = getSmsFieldTextWather();
    private Context mContext;
    @BindView (R.id.etCode)
    EditText etCode;
    @BindView (R.id.etPhone)
    EditText etPhone;
    @BindView (R.id.etSmsKey)
    EditText etSmsKey;
    @BindView (R.id.btnAction)
    Button btnAction;
    @BindView (R.id.btnRepeat)
    Button btnRepeat;

    /**
     * Returned by ButterKnife.bind and released in dismiss. Unbinding sets the bound view fields
     * to null, and a second unbind throws IllegalStateException.
     */
    private final Unbinder mUnbinder;

    public SmsAuthorizationDialog(Context context) {
        super(context, R.style.TitleDialog);
        //noinspection ConstantConditions
        mContext = context;
        // The layout must be set before the views are bound, because binding looks the views up in
        // the dialog window.
        setDialogView(R.layout.activity_sms_auth);
        try {
            // The row is forced left-to-right so the country code stays before the phone field in
            // right-to-left locales. If the view is absent, the NullPointerException is logged and
            // construction goes on.
            LinearLayout ll_horizontal = findViewById(R.id.ll_horizontal);
            ll_horizontal.setLayoutDirection(LinearLayout.LAYOUT_DIRECTION_LTR);
        }
        catch (NullPointerException e) {
            LogUtil.log(2, e.getMessage());
        }
        setDialogTitle(R.string.SmsAuth);




        // Binding comes after setDialogView and before init, because init reads the bound fields.
        mUnbinder = ButterKnife.bind(this);
        registerDismissReceiver();
        init();
    }

    /**
     * Static flag shared by all instances. Show sets it to true and dismiss sets it to false.
     */
    public static boolean isShowing;

    private void registerSmsReceiver() {
        // Stops the previous helper first, so a repeated key request from btnRepeat does not leave
        // two listeners running.
        if (mSmsReceiveHelper != null)
            mSmsReceiveHelper.stop();
        // An empty key stops the helper. Any key is written into etSmsKey, where the watcher
        // submits it if it has exactly four characters.
        mSmsReceiveHelper = new SmsReceiveHelper(mContext, key -> {
            if (TextUtils.isEmpty(key))
                mSmsReceiveHelper.stop();
            etSmsKey.setText(key);
        });
        mSmsReceiveHelper.start();
    }

    /**
     * Local broadcast action. While the receiver is registered, any broadcast with this action
     * dismisses the dialog.
     */
    public static final String REFRESH_LOGIN_DIALOG = "REFRESH_LOGIN_DIALOG";

    private BroadcastReceiver dismissReceiver;

    private void registerDismissReceiver() {
        dismissReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                SmsAuthorizationDialog.this.dismiss();
            }
        };
        LocalBroadcastManager.getInstance(mContext).registerReceiver(dismissReceiver, new IntentFilter(REFRESH_LOGIN_DIALOG));
    }

    private void init() {

        // For BuildTypes.LiveTaxi the country code field is prefilled with a fixed "41". Otherwise
        // it takes the code CountryCodes returns for this context.
        boolean isLiveTaxypeBuild = Application.isBuildType(BuildTypes.LiveTaxi);
        etCode.setText(isLiveTaxypeBuild ? "41" : CountryCodes.getCode(mContext));
        btnAction.setOnClickListener(v -> {
            // The key field's visibility marks the step: GONE means no key has been requested yet,
            // so a press asks for one. Otherwise the press submits the key.
            if (etSmsKey.getVisibility() == View.GONE)
                doReceiveSmsKey();        // запросить pin-код или авторизоваться
            else
                doAuthorization();
        });
        btnRepeat.setOnClickListener(v -> doReceiveSmsKey());
        // Starts in the phone-entry state: key field and repeat button hidden, phone fields
        // enabled.
        updateViewElement(false); // activity показан первый раз
    }

    private void doReceiveSmsKey() {
        String phone;
        try {
            // A validation failure is shown as an alert, and no request is sent.
            phone = getPhoneNumber();
        }
        catch (DataFormatException e) {
            AlertMessage.show(mContext, e.getMessage());
            return;
        }

        // The server check runs off the main thread under a progress dialog. A result goes to
        // processResult, and an exception's message is shown as an alert.
        new AsyncJob.Builder<MobileAuthenticationInfo>()
                .withProgress(mContext, null)
                .doWork(() -> {
                    return ServerProxy.GetInstance().CheckDriverAndCorrectServer2(phone);
                })
                .onSuccess(authenticationInfo -> processResult(phone, authenticationInfo))
                .onFailure(throwable -> {
                    AlertMessage.show(mContext, throwable.getMessage());
                })
                .buildAndExecute();
    }

    /**
     * The order of checks matters: null info, then more than one authentication, then missing
     * data, then an unapproved role, then the result code. checkGroupAndReceiveSmsKey and
     * showChooseServerDialog call this again with one chosen entry, which then passes the later
     * branches. For example, info with two authentications goes to showChooseServerDialog; one
     * with a single authentication and UserFoundOnServer goes to checkGroupAndReceiveSmsKey.
     */
    private void processResult(String phone, MobileAuthenticationInfo info) {
        if (info == null) {
            //НЕТ СЕРВЕРА
            AlertMessage.show(mContext, R.string.msg_EmptyServerRespnce);
        }
        else if (info.getAuthentications() != null && info.getAuthentications().length > 1) {
            //НАЙДЕНО ДВА СЕРВЕРА
            showChooseServerDialog(info, phone);
        }
        else if (info.isNotEnoughDataToWork()) {
            //ЕСЛИ НЕДОСТАТОЧНО ДАННЫХ ДЛЯ РАБОТЫ (ОТКРЫТЬ РЕГИСТРАЦИЮ)
            processNeedRegistration(info.getLicenseKey());
        }
        else if (info.getResult() != AuthenticationResult.UserNotFound && info.getUserRoleStatus() == UserRoleStatus.RoleNotApproved) {
            // Fallback text used when the group site or email is missing.
            String unknownContact = SeDiDriverClient.Instance.getResources().getString(R.string.unknown);
            // The neutral Call button dials the dispatcher phone taken from the same info.
            AlertMessage.showSpecific(mContext,
                    String.format(getContext().getResources().getString(R.string.no_permissions_for_work),
                            info.getDriverDispatcherPhone(),
                            info.getGroupSite(unknownContact),
                            info.getEmail(unknownContact)),
                    "Информация",
                    true,
                    getContext().getResources().getString(R.string.Call),
                    getContext().getResources().getString(R.string.Ok),
                    null,
                    new UserChoiseListener() {
                        @Override
                        public void onNeitralClick() {
                            PhoneDialer.GetInstance().callToNumber(SmsAuthorizationDialog.this.getContext(), false, info.getDriverDispatcherPhone());
                        }
                    }
            );
        }
        else {
            // A null result ends here with the unknown-command message and an empty name, so the
            // switch below never sees null.
            if (info.getResult() == null) {
                AlertMessage.show(getContext(), getContext().getString(R.string.unknown_command_format, ""));
                return;
            }
            switch (info.getResult()) {
                case UserFoundOnServer:
                    checkGroupAndReceiveSmsKey(info, phone);
                    break;
                case UserFoundOnOtherServer:
                    // Only the first server name is used. An empty array means there is nowhere to
                    // switch to, so user not found is shown.
                    if (info.getServerName().length == 0) {
                        AlertMessage.show(mContext, R.string.user_not_found);
                    }
                    else {
                        changeSettingAndReceiveSmsKey(info, info.getServerName()[0], phone);
                    }
                    break;
                case UserNotFound:
                case GroupWithDirectRegistrationFound:
                    // Both cases look up service groups near the registration location to offer
                    // direct registration.
                    MobileLocation location = LocationService.me().getRegistrationLocation();
                    requestServiceGroups(location, phone);
                    break;
                case InvitationFound:
                    processInvitationResult(phone, info);
                    break;
                default:
                    String command;
                    if (info.getResult() != null) {
                        command = info.getResult().name();
                    }
                    else {
                        command = "";
                    }
                    // Unhandled result codes are reported by their enum name.
                    AlertMessage.show(getContext(), getContext().getString(R.string.unknown_command_format, command));
                    break;
            }
        }
    }

    /**
     * The group lookup runs in the background under a progress dialog.
     */
    private void requestServiceGroups(MobileLocation location,
                                      String phoneNumber) {
        new AsyncJob.Builder<int[]>()
                .withProgress(mContext, null)
                .doWork(() -> {
                    // SeDi builds query groups without an API key; other builds pass the stored
                    // API_KEY preference.
                    if (Application.isBuildType(BuildTypes.SeDi))
                        return HttpServerManager.GetInstance().getGroupsByLocation(location, null);

                    return HttpServerManager.GetInstance().getGroupsByLocation(location, Prefs.getString("API_KEY"));
                })
                .onSuccess(integers -> {
                    // No groups near the location means registration is impossible, so only a
                    // message with the phone number is shown.
                    if (integers.length == 0) {
                        AlertMessage.show(getContext(), getContext().getString(R.string.user_not_found_cant_register, phoneNumber));
                    }
                    else {
                        processDirectRegistration(phoneNumber, integers, location);
                    }
                })
                .onFailure(throwable ->
                        showMessage(throwable.getMessage()))
                .buildAndExecute();
    }

    /**
     * Asks first. Yes opens BrowserActivity on the URL built from the licence key; No only closes
     * the prompt.
     */
    private void processNeedRegistration(String licenceKey) {
        String message = mContext.getResources().getString(R.string.EnoughDataToWork);
        new AlertDialog.Builder(getContext())
                .setMessage(message)
                .setPositiveButton(R.string.Yes, (dialog, which) -> {
                    String link = getRegistrationUrlByUserKey(licenceKey);

                    getContext().startActivity(BrowserActivity.getIntent(getContext(), link));
                })
                .setNegativeButton(R.string.No, null)
                .create()
                .show();
    }

    private String getRegistrationUrlByUserKey(String licenceKey) {
        String groupKey = getFirstOrDefaultGroupKey();
        boolean isGroupKeyEmpty = TextUtils.isEmpty(groupKey);

        String url;
        String baseUrl = "https://";

        baseUrl += Prefs.getString("SERVER_ADDRESS");
        baseUrl += "/m/apps/";

        if (Application.isBuildType(BuildTypes.ServiceDirect)) {
            url = baseUrl + "reggroup.htm";
        }
        else {
            url = baseUrl + (isGroupKeyEmpty ? "registration.htm" : "registration_group.htm");
        }

        url += "?userkey=" + licenceKey;

        // The apikey parameter is added only when a brand group key is present.
        if (!isGroupKeyEmpty) {
            url += "&apikey=" + groupKey;
        }

        url += "&lang=" + Prefs.getString("LANGUAGE");

        return url;
    }

    /**
     * Plain OK-only dialog, used here for a failed group lookup.
     */
    private void showMessage(String message) {
        new AlertDialog.Builder(mContext)
                .setMessage(message)
                .setPositiveButton(R.string.Ok, null)
                .create()
                .show();
    }

    /**
     * Confirms with the phone number in the text, then opens the phone-based registration page in
     * BrowserActivity.
     */
    private void processDirectRegistration(String phoneNumber, int[] groupIds, MobileLocation location) {
        String message = getContext().getString(R.string.registration_available_format, phoneNumber);
        new AlertDialog.Builder(getContext())
                .setMessage(message)
                .setPositiveButton(R.string.Yes, (dialog, which) -> {
                    // baseUrl+"m/apps/registration_group.htm?userphone=???&apikey=???"
                    String url = getRegistrationUrlByPhoneNumber(phoneNumber, groupIds, location);
                    getContext().startActivity(BrowserActivity.getIntent(getContext(), url));
                })
                .setNegativeButton(R.string.No, null)
                .create()
                .show();
    }

    /**
     * Same page choice as getRegistrationUrlByUserKey. Here the phone number is encoded by
     * Utils.tryEncodeString, and the service groups, latitude and longitude are added.
     */
    private String getRegistrationUrlByPhoneNumber(String phoneNumber, int[] groupIds, MobileLocation location) {
        String groupKey = getFirstOrDefaultGroupKey();
        boolean isGroupKeyEmpty = TextUtils.isEmpty(groupKey);

        String url;
        String baseUrl = "https://";

        baseUrl += Prefs.getString("SERVER_ADDRESS");
        baseUrl += "/m/apps/";

        if (Application.isBuildType(BuildTypes.ServiceDirect)) {
            url = baseUrl + "reggroup.htm";
        }
        else {
            url = baseUrl + (isGroupKeyEmpty ? "registration.htm" : "registration_group.htm");
        }

        url += "?userphone=" + Utils.tryEncodeString(phoneNumber);

        if (!isGroupKeyEmpty) {
            url += "&apikey=" + groupKey;
        }

        // Joins the ids with commas and no trailing comma. For example, [3, 7, 9] gives "3,7,9",
        // and [5] gives "5".
        if (groupIds.length > 0) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < groupIds.length; i++) {
                builder.append(groupIds[i]);
                if (i < groupIds.length - 1 && groupIds.length > 1) {
                    builder.append(",");
                }
            }

            url += "&servicegroups=" + builder.toString();
        }

        // location is dereferenced here, so callers must pass a non-null location.
        url += "&lat=" + location.getLatitude();

        url += "&lon=" + location.getLongitude();

        url += "&lang=" + Prefs.getString("LANGUAGE");

        return url;
    }

    private void processInvitationResult(String phoneNumber, MobileAuthenticationInfo info) {
        // -1 stands for no group when the invitation carries none.
        int groupId = info.getGroup() != null ? info.getGroup().getId() : -1;

        // If the invitation names a server that differs from the stored address, ignoring case,
        // the code switches servers first. That path reaches checkGroupAndReceiveSmsKey. Otherwise
        // the key is requested on the current server.
        if (info.getServerName() != null && info.getServerName().length > 0) {
            String serverAddress = info.getServerName()[0];
            if (!TextUtils.isEmpty(serverAddress)) {
                String oldServerAddress = Prefs.getString("SERVER_ADDRESS");
                if (!oldServerAddress.equalsIgnoreCase(serverAddress)) {
                    changeSettingAndReceiveSmsKey(info, serverAddress, phoneNumber);
                    return;
                }
            }
        }
        receiveSmsKey(phoneNumber, groupId);
    }

    /**
     * ПРОВЕРЯЕТ ПРАВИЛЬНОСТЬ ИСПОЛЬЗОВАНИЯ КЛЮЧА
     */
    private void checkGroupAndReceiveSmsKey(MobileAuthenticationInfo authenticationInfo,
                                            String phoneNumber) {
        // Hides the progress that changeSettingAndReceiveSmsKey shows while reconnecting, and is
        // harmless when none is showing.
        ProgressDialogHelper.hide();
        if (authenticationInfo == null)
            return;

        // When the brand key resource is empty, every brand filter below is skipped.
        String licenseKey = mContext.getString(R.string.brand_group_key);
        String serverAddress = Prefs.getString("SERVER_ADDRESS");


        // With one authentication or none, the entry's own group is used. Builds other than
        // LiveTaxi reject a group whose licence key is not in the brand list, whenever a brand key
        // is set.
        if (authenticationInfo.getAuthentications().length <= 1) {
            int groupId = -1;
            if (authenticationInfo.getGroup() != null)
                groupId = authenticationInfo.getGroup().getId();

            if (!Application.isBuildType(BuildTypes.LiveTaxi) && !TextUtils.isEmpty(licenseKey) && !isBrandedGroup(getContext(), authenticationInfo.getGroupLicenceKey())) {
                String message = mContext.getString(R.string.incorrect_groups_app_message, Application.BUILD_TYPE);
                AlertMessage.show(mContext, message);
                return;
            }
            receiveSmsKey(phoneNumber, groupId);
        }
        else {
            // With several authentications, only entries are kept whose group has a name and whose
            // first server name equals the stored address exactly.
            QueryList<MobileAuthenticationInfo> authentications = new QueryList<>(authenticationInfo.getAuthentications())
                    .Where(item -> item.getGroup() != null
                            && !TextUtils.isEmpty(item.getGroup().getName())
                            && item.getServerName().length > 0
                            && item.getServerName()[0].equals(serverAddress));

            if (!TextUtils.isEmpty(licenseKey)) {
                authentications = authentications.Where(item -> isBrandedGroup(getContext(), item.getGroupLicenceKey()));
                if (authentications.isEmpty()) {
                    String message = mContext.getString(R.string.incorrect_groups_app_message, Application.BUILD_TYPE);
                    AlertMessage.show(mContext, message);
                    return;
                }
            }

            // A group remembered from an earlier choice selects its entry without prompting, and
            // that entry goes back through processResult.
            String authGroup = Application.getAuthorizationGroup();
            if (!TextUtils.isEmpty(authGroup)) {
                processResult(phoneNumber,
                        authentications.FirstOrDefault(item -> item.getGroup().getName().equals(authGroup)));
                return;
            }

            // A single remaining entry is resolved without prompting.
            if (authentications.size() == 1) {
                processResult(phoneNumber, authentications.tryGet(0));
                return;
            }


            // Collects distinct group names in order, so the same group on several entries appears
            // once.
            ArrayList<String> groupsName = new ArrayList<>();
            for (MobileAuthenticationInfo item :
                    authentications) {
                ShortNameInfo group = item.getGroup();
                if (group != null && group.getName() != null && !groupsName.contains(group.getName()))
                    groupsName.add(group.getName());
            }

            QueryList<MobileAuthenticationInfo> finalAuthenticationInfos = authentications;
            new AlertDialog.Builder(mContext)
                    .setTitle(R.string.select_group)
                    .setItems(groupsName.toArray(new String[groupsName.size()]), (dialog, which) -> {
                        MobileAuthenticationInfo item = finalAuthenticationInfos.FirstOrDefault(a -> a.getGroup() != null && groupsName.get(which).equals(a.getGroup().getName()));
                        if (item.getGroup() == null) {
                            String message = item.getMessage();
                            if (TextUtils.isEmpty(message))
                                message = mContext.getString(R.string.msg_RoleFailure);
                            AlertMessage.show(mContext, message);
                        }
                        else {
                            Application.setAuthorizationGroup(item.getGroup().getName());
                            processResult(phoneNumber, item);
                        }
                    })
                    .create()
                    .show();
        }
    }

    /**
     * Case-insensitive substring test against the whole brand key resource. For example, resource
     * "AbC;def" and key "abc" give true; an empty key gives false.
     */
    private boolean isBrandedGroup(Context context, String groupLicenseKey) {
        String brandGroupLicenseKeys = context.getString(R.string.brand_group_key);
        return !TextUtils.isEmpty(groupLicenseKey) && brandGroupLicenseKeys.toLowerCase().contains(groupLicenseKey.toLowerCase());
    }

    /**
     * выбор сервера
     */
    private void showChooseServerDialog(MobileAuthenticationInfo info, String phoneNumber) {
        // Only entries that carry a group are offered. With a brand key set, they are also
        // filtered by the GroupLicenceKey field.
        QueryList<MobileAuthenticationInfo> items = new QueryList<>(info.getAuthentications())
                .Where(item -> item.getGroup() != null);

        if (!TextUtils.isEmpty(mContext.getString(R.string.brand_group_key))) {
            items = items.Where(item -> isBrandedGroup(mContext, item.GroupLicenceKey));
            if (items.isEmpty()) {
                String message = getContext().getString(R.string.incorrect_groups_app_message, Application.BUILD_TYPE);
                AlertMessage.show(getContext(), message);
                return;
            }
        }

        // Reached empty only when no brand key is set and no entry has a group.
        if (items.isEmpty()) {
            AlertMessage.show(getContext(), R.string.no_work_permission_error);
        }
        else if (items.size() == 1) {
            processResult(phoneNumber, items.tryGet(0));
        }
        else {
            List<String> groups = new ArrayList<>();
            for (MobileAuthenticationInfo item :
                    items) {
                if (item.getGroup() == null)
                    continue;

                if (!groups.contains(item.getGroup().getName()))
                    groups.add(item.getGroup().getName());
            }

            QueryList<MobileAuthenticationInfo> finalItems = items;
            new AlertDialog.Builder(mContext)
                    .setSingleChoiceItems(groups.toArray(new String[groups.size()]), 0, (dialog, which) -> {
                        String groupName = groups.get(which);
                        Application.setAuthorizationGroup(groupName);
                        MobileAuthenticationInfo selectedItem = finalItems.FirstOrDefault(item -> item.getGroup().getName().equals(groupName));
                        changeSettingAndReceiveSmsKey(selectedItem, selectedItem.getServerName()[0], phoneNumber);
                        dialog.dismiss();
                    })
                    .setTitle(mContext.getString(R.string.select_group))
                    .setCancelable(false)
                    .create().show();
        }
    }

    /**
     * Изменение адреса сервера и повторный логин
     */
    private void changeSettingAndReceiveSmsKey(MobileAuthenticationInfo info,
                                               String serverAddress,
                                               String phone) {
        // An empty address stops the flow with server-not-found.
        if (TextUtils.isEmpty(serverAddress)) {
            //НЕТ СЕРВЕРА
            AlertMessage.show(mContext, mContext.getString(R.string.server_not_found));
            return;
        }

        // If the stored address already matches, ignoring case, no reconnection is needed.
        if (Prefs.getString("SERVER_ADDRESS").equalsIgnoreCase(serverAddress)) {
            checkGroupAndReceiveSmsKey(info, phone);
            return;
        }

        // This progress stays up until checkGroupAndReceiveSmsKey hides it after the connection.
        ProgressDialogHelper.show(mContext);

        // The address is saved before reconnecting, so later comparisons and registration URLs use
        // the new server.
        Prefs.setValue("SERVER_ADDRESS", serverAddress);
        SocketManager.GetInstance().Initialize(Prefs.getString("SERVER_ADDRESS"));
        SocketManager.GetInstance().Connect();

        // ожидание подключения к новому серверу
        AsyncAction.run(() -> {
            // Polls SocketManager in the background until it reports connected, then resumes the
            // group check on the main thread. It returns only after a connection is seen.
            boolean bContinue = true;
            while (bContinue) {
                if (SocketManager.GetInstance().IsConnected()) {
                    bContinue = false;
                    AsyncAction.runInMainThread(() -> checkGroupAndReceiveSmsKey(info, phone));
                }
            }
            return null;
        });
    }

    /**
     * Запрос смс-ключа для номера телефона и группы
     */
    private void receiveSmsKey(String phone, int groupId) {
        // On success, starts the SMS listener, stores the phone under a payment phone preference,
        // and switches to key entry. On error, it shows the message and stays on phone entry.
        ProgressDialogHelper.show(getContext(), R.string.WaitingServerResponce);
        ServerProxy.GetInstance().SendRegistrationData(phone, groupId, (e, ok) -> {
            ProgressDialogHelper.hide();
            if (e != null) {
                AlertMessage.show(mContext, e.getMessage());
            }
            else {
                registerSmsReceiver(); //Start receiver
                Prefs.setValue("QIWI_WALLET_PAYMENT_PHONE", phone);
                updateViewElement(true);
            }
        });
    }

    /**
     * Отображает поле ввода смс-ключа
     */
    private void updateViewElement(boolean visible) {
        // true means key entry: the phone fields are locked, the repeat button is shown, and the
        // button reads Authorization.
        btnAction.setText(mContext.getString(visible ? R.string.Authorization : R.string.GetKey));
        etCode.setEnabled(!visible);
        etPhone.setEnabled(!visible);

        btnRepeat.setVisibility(visible ? View.VISIBLE : View.GONE);

        // Clearing gives length 0, which the watcher ignores, so a fresh key request never submits
        // by itself.
        etSmsKey.setText("");
        etSmsKey.setVisibility(visible ? View.VISIBLE : View.GONE);

        if (visible) {
            // Remove then add keeps exactly one watcher across repeated key requests.
            etSmsKey.removeTextChangedListener(mSmsKeyWatcher);
            etSmsKey.addTextChangedListener(mSmsKeyWatcher);
            etSmsKey.requestFocus();
            // The keyboard is shown 200 ms after focus moves to the key field.
            etSmsKey.postDelayed(() -> Utils.showKeyboard(getContext(), etSmsKey), 200);
        }
    }

    /**
     * Авторизация
     */
    private void doAuthorization() {
        String authKey = etSmsKey.getText().toString();

        // Keys shorter than four characters are rejected, with the error shown on the phone field.
        if (TextUtils.isEmpty(authKey) || authKey.length() < 4) {
            etPhone.setError(Application.getInstance().getString(R.string.IncorrectSmsKey));
            return;
        }

        Utils.hideKeyboard(getContext(), etSmsKey.getWindowToken());

        ProgressDialogHelper.show(mContext);
        // Sends the key with the device id and app version. The callback hides progress, shows an
        // error or empty-data message, or otherwise loads driver info by the returned licence key
        // and closes the dialog.
        ServerProxy.GetInstance().GetAuthenticationData(authKey, SeDiDriverClient.GetDeviceId(), SeDiDriverClient.APP_VERSION, (e, data) -> {
            ProgressDialogHelper.hide();
            if (e != null) {
                MessageBox.show(e.getMessage());
                return;
            }
            if (data == null) {
                AlertMessage.show(mContext, "Empty server error in driver info");
                return;
            }

            UserAuthManager.me().getDriverInfo(mContext, data.LicenceKey);
            dismiss();
        });
    }

    @Override
    public void dismiss() {
        // After the dialog closes, the flag is cleared, the receiver is unregistered and the SMS
        // helper is stopped. Unbind runs last, since it nulls the bound views.
        super.dismiss();
        isShowing = false;
        if (dismissReceiver != null)
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(dismissReceiver);
        // The SMS helper is stopped here if it was started.
        if (mSmsReceiveHelper != null)
            mSmsReceiveHelper.stop();
        mUnbinder.unbind();
    }

    @Override
    public void Show() {
        isShowing = true;
        AsyncAction.runInMainThread(() -> {
            if (getWindow() == null) {
                return;
            }
            WindowManager.LayoutParams wmlp = getWindow().getAttributes();
            wmlp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            wmlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            getWindow().setAttributes(wmlp);
            setCanceledOnTouchOutside(false);
            show();
        });

    }

    /**
     * Only afterTextChanged acts: exactly four characters submit the key, whether typed or filled
     * in from an SMS. A fifth character does not submit again.
     */
    private TextWatcher getSmsFieldTextWather() {
        return new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 4)
                    doAuthorization();
            }
        };
    }

    /**
     * Joins the code and number as "+" plus code plus number. Example: "7" and "9001234567" give
     * "+79001234567", whose 11 digits pass the 9 to 15 digit rule. Spaces or dashes fail it. Each
     * failure focuses the field and throws DataFormatException with a message.
     */
    private String getPhoneNumber() throws DataFormatException {
        // формирование номера с кодом страны
        String code = etCode.getText().toString();
        if (TextUtils.isEmpty(code)) {
            etCode.requestFocus();
            throw new DataFormatException(mContext.getString(R.string.msg_InputInternationCode));
        }

        String phone = etPhone.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            etPhone.requestFocus();
            throw new DataFormatException(mContext.getString(R.string.msg_EmptyPhoneNumber));
        }

        String phoneNumber = String.format("+%s%s", code, phone);
        if (!Validator.valid("^[+][0-9]{9,15}$", phoneNumber)) {
            etPhone.requestFocus();
            throw new DataFormatException(mContext.getString(R.string.IncorrerctPhoneOrMail));
        }
        // проверка
        return phoneNumber;
    }

    /**
     * Returns the first ';'-separated part of the brand key, for example "k1" from "k1;k2", or
     * null when the resource is empty.
     */
    private String getFirstOrDefaultGroupKey() {
        String licenseKey = getContext().getString(R.string.brand_group_key);
        String groupKey = null;
        if (TextUtils.isEmpty(licenseKey))
            return groupKey;
        String[] licenseKeys = licenseKey.split(";");
        if (licenseKeys.length >= 1) {
            groupKey = licenseKeys[0];
        }
        return groupKey;
    }
}
