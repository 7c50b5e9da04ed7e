/*
 * Shows a dialog-sized screen with device, connection, app version and server details. When the
 * driver is fully authorized, it also shows the driver's id, masked user key, name, car and
 * balance. onCreate sizes the window, collects every value into string fields in
 * updateUserDeviceInfo, looks up the views and then writes the values into them in setData, with
 * each step reading what the one before produced. One click handler serves both the close and
 * update-check buttons.
 */
package sedi.driverclient.activities.informationActivity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import ru.dobrimir.driver.R;

import sedi.android.Application;
import sedi.android.fabrics.BuildTypes;
import sedi.android.objects.Driver;
import sedi.android.utils.LogUtil;
import sedi.android.utils.MyContextWrapper;
import sedi.configuration.Prefs;
import sedi.driverclient.SeDiDriverClient;
import sedi.driverclient.UpdateChecker;
import sedi.driverclient.activities.base_activity.BaseActivity;

public class InformationActivity extends BaseActivity {

    /**
     * Copied from SeDiDriverClient.IsFullAuthorized in onCreate, this flag decides whether driver
     * data is collected and whether its block is shown.
     */
    private Boolean mIsAuthUser = false;
    private EventHandler eventHandler = new EventHandler();
    private Button btnClose, btnCheckUpdate;
    private TextView tvPhoneModel, tvAndroidVersion, tvConnectionType, tvAppVersion, tvServerName;
    private LinearLayout linearLayout;
    private TextView tvDriverId, tvUserKey, tvDriverFullName, tvDriverCar, tvBalance;

    private String mDeviceModel, mOsVer, mConnectionType, mAppVersion, mServerName, mDriverId, mUserKey, mDriverName, mDriverCar, mDriverBalance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);
        // Runs after setContentView so the window attributes apply to the inflated layout: full
        // width, with height fitted to the content.
        windowConfigure();

        // Must be set before updateUserDeviceInfo, which reads it to decide whether to load driver
        // data.
        mIsAuthUser = SeDiDriverClient.IsFullAuthorized;
        updateUserDeviceInfo();

        initUiElements();
        setData();

    }

    private void windowConfigure() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
    }

    private void setData() {
        String buildType = "";
        // Builds other than SeDi append the upper-cased build type name in brackets to the
        // version, so a type named beta yields (BETA).
        if (!Application.BUILD_TYPE.equals(BuildTypes.SeDi)) {
            buildType = String.format("(%s)", Application.BUILD_TYPE.name().toUpperCase());
        }

        tvPhoneModel.setText(getString(R.string.Device_) + " " + mDeviceModel);

        Configuration config = getResources().getConfiguration();
        // In a right-to-left locale this line is laid out left to right while its text direction
        // stays RTL.
        if (config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            tvAndroidVersion.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            tvAndroidVersion.setTextDirection(View.TEXT_DIRECTION_RTL);
        }

        tvAndroidVersion.setText("Android:  " + mOsVer);
        tvConnectionType.setText(getString(R.string.ConnectionType_) + " " + mConnectionType);
        tvAppVersion.setText(getString(R.string.AppVersion) + " " + mAppVersion + buildType);
        tvServerName.setText(getString(R.string.ServerName) + " " + mServerName);
        // Hidden when the USE_SHORT_SETTINGS preference is true.
        tvServerName.setVisibility(Prefs.getBool("USE_SHORT_SETTINGS") ? View.GONE : View.VISIBLE);

        linearLayout.setVisibility(mIsAuthUser ? View.VISIBLE : View.GONE);
        if (mIsAuthUser) {
            tvDriverId.setText(getString(R.string.YouId) + " " + mDriverId);
            // Parsed as HTML, so any markup in the label string is rendered. The key was already
            // masked in updateUserDeviceInfo.
            tvUserKey.setText(Html.fromHtml(getString(R.string.YouUserKey) + " " + mUserKey), TextView.BufferType.SPANNABLE);
            tvDriverFullName.setText(getString(R.string.Fio_) + " " + mDriverName);
            tvDriverCar.setText(getString(R.string.Auto_) + " " + mDriverCar);
            tvBalance.setText(getString(R.string.BalanceCredit_) + " " + mDriverBalance);
        }

        btnClose.setOnClickListener(eventHandler);
        btnCheckUpdate.setOnClickListener(eventHandler);
    }

    private void initUiElements() {
        tvPhoneModel = findViewById(R.id.si_tvPhoneModel);
        tvAndroidVersion = findViewById(R.id.si_tvAndroidVersion);
        tvConnectionType = findViewById(R.id.si_tvConnectionType);
        tvAppVersion = findViewById(R.id.si_tvAppVersion);
        tvServerName = findViewById(R.id.si_tvServerName);

        linearLayout = findViewById(R.id.si_llAuthInfo);
        tvDriverId = findViewById(R.id.si_tvDriverId);
        tvUserKey = findViewById(R.id.si_tvUserKey);
        tvDriverCar = findViewById(R.id.si_tvDriverCar);
        tvDriverFullName = findViewById(R.id.si_tvDriverFullName);
        tvBalance = findViewById(R.id.si_tvBalance);

        btnClose = findViewById(R.id.si_btnClose);
        btnCheckUpdate = findViewById(R.id.si_btnCheckUpdate);
    }

    // Masks characters 10..29 of the user key with '*'
    private String transformUserKey() {
        // Example: a 36-character key keeps indices 0-9 and 30-35, with 20 stars between them, and
        // a key of 10 characters or fewer comes back unchanged. The result also overwrites
        // mUserKey, which is why the caller can ignore the return value.
        char[] strMash = mUserKey.toCharArray();
        mUserKey = "";
        for (int i = 0; i < strMash.length; i++) {
            if (i > 9 && i < 30)
                mUserKey += "*";
            else
                mUserKey += strMash[i];
        }
        return mUserKey;
    }

    private void updateUserDeviceInfo() {

        try {
            final ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

            mDeviceModel = Build.BRAND + " " + Build.MODEL;
            mOsVer = Build.VERSION.RELEASE;
            NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
            // Without an active network the connection type stays empty.
            mConnectionType = networkInfo != null ? networkInfo.getTypeName() : "";
            final PackageManager pm = getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
            mAppVersion = packageInfo.versionName;
            mServerName = Prefs.getString("SERVER_ADDRESS");

            if (mIsAuthUser) {
                mDriverId = String.valueOf(Driver.me().getDriverId());
                mUserKey = Driver.me().getLicense();
                // Masking is skipped for a null or empty key.
                if (!TextUtils.isEmpty(mUserKey))
                    transformUserKey();

                mDriverName = Driver.me().getNameInfo().getName();
                mDriverCar = Driver.me().getCarInfo().realmGet$CarNumber();
                // English shows the balance and the credit, so 12.5 and 3 become 12.50 / 3.00.
                // Every other language shows only the balance, formatted with the root locale so
                // the decimal separator is a dot.
                switch (Prefs.getString("LANGUAGE").toLowerCase()) {
                    case "en":
                        mDriverBalance = String.format(Locale.ENGLISH, "%.2f / %.2f", Driver.me().getBalance(), Driver.me().getCredit());
                        break;
                    default:
                        mDriverBalance = String.format(Locale.ROOT, "%.2f", Driver.me().getBalance());
                }

            }
        } catch (Exception e) {
            // Any failure stops collection at that step. Fields not yet assigned stay null, and
            // the string concatenation in setData shows them as the text null.
            LogUtil.log(2, e.getMessage());
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Uses the same LANGUAGE wrap as the profile screen, applied before the activity uses its
        // context.
        super.attachBaseContext(MyContextWrapper.wrap(newBase, Prefs.getString("LANGUAGE")));
    }

    private class EventHandler implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Dispatches by view id, because one instance is set on both buttons.
            if (v.getId() == R.id.si_btnClose) {
                finish();
            } else if (v.getId() == R.id.si_btnCheckUpdate) {
                // Starts an update check with this activity as context, after calling
                // showMessage(true).
                new UpdateChecker(InformationActivity.this).showMessage(true).start();
            }
        }
    }
}
