/*
 * Entry activity that starts crash reporting and may open an install-referrer connection. It then
 * starts either the SeDiDriverClient screen or an alert screen, and finishes itself so it stays
 * off the back stack.
 */
package sedi.driverclient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import ru.dobrimir.driver.R;

import sedi.android.utils.LogUtil;
import sedi.android.utils.MyContextWrapper;
import sedi.configuration.Prefs;
import sedi.driverclient.activities.AlertActivity;

public class Launcher extends Activity implements InstallReferrerStateListener {
    private InstallReferrerClient mInstallReferrerClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());

        mInstallReferrerClient = InstallReferrerClient.newBuilder(this).build();
        // The referrer connection opens only while the FIRST_LAUNCH_3 pref is true; the setup
        // callback just ends it without reading the referrer.
        if(Prefs.getBool("FIRST_LAUNCH_3")){
            mInstallReferrerClient.startConnection(this);
        }

        Intent intent = new Intent(this, SeDiDriverClient.class);

        // an installed Xposed framework leads to an alert instead of the app
        try {
            // getApplicationInfo throws NameNotFoundException when the package is absent, so the
            // usual path runs through the catch, which only logs.
            if(getPackageManager().getApplicationInfo("de.robv.android.xposed.installer", 0) != null) {
                intent = AlertActivity.getIntent(this, getString(R.string.xposed_error_title), getString(R.string.xposed_error_message));
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.log(e);
        }

        startActivity(intent);
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the language stored in prefs, so this activity's resources
        // use it.
        super.attachBaseContext(MyContextWrapper.wrap(newBase, Prefs.getString("LANGUAGE")));
    }

    @Override
    public void onInstallReferrerServiceDisconnected() {
    }

    @Override
    public void onInstallReferrerSetupFinished(int responseCode) {
        mInstallReferrerClient.endConnection();
    }
}
