/*
 * Sets up process-wide services when the app starts and holds static state that the rest of the
 * app reads. onCreate stores the instance first, then installs the crash handler and initialises
 * Prefs before updateLocale reads LANGUAGE from it. It then opens the Realm database with its
 * migration and prepares notifications and theme colours. The static fields are plain,
 * unsynchronised fields that any caller may set or read. The other helpers query system services
 * for network, SIM and clipboard.
 */
package sedi.android;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import sedi.android.fabrics.BuildTypes;
import sedi.android.logs.ApplicationUncaughtExceptionHandler;
import sedi.android.ui.ThemeSelector;
import sedi.configuration.Prefs;
import sedi.driverclient.NotificationHelper;
import sedi.driverclient.realm_db.RealmMigration;
import sedi.driverclient.realm_db.data.DeviceUserAccount;

public class Application extends android.app.Application {
    // the brand of this build (R package ru.dobrimir.driver)
    public static final BuildTypes BUILD_TYPE = BuildTypes.DobriMir;
    // schema version reached by the last step of RealmMigration
    private static final long REALM_SCHEMA_VERSION = 10;

    public static boolean PAUSE_NOW = false;
    public static DeviceUserAccount mTempUser;

    private static Application sInstance;
    private static DeviceUserAccount sNewRegisterUser;
    private static String sAuthorizationGroup;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so that code run by the later steps can already reach the instance
        // through getInstance, getContext or updateLocale.
        sInstance = this;
        Thread.setDefaultUncaughtExceptionHandler(new ApplicationUncaughtExceptionHandler());
        Prefs.init(this);

        // Realm.init must come before the default configuration is set. The schema version
        // together with RealmMigration lets a database written with an older schema be upgraded
        // when it is opened.
        Realm.init(this);
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder()
                .schemaVersion(REALM_SCHEMA_VERSION)
                .migration(new RealmMigration())
                .build());
        // WorkManager starts from its initializer provider in the manifest
        updateLocale();
        // the main screen clears notifications in its onCreate, before BaseActivity.onResume would create this
        NotificationHelper.with(this);
        // nothing else resolves the theme colours; without this every themed text is transparent
        ThemeSelector.init(this);
    }

    public static Application getInstance() {
        return sInstance;
    }

    public static Context getContext() {
        // sInstance is null until onCreate runs, so calling this earlier throws a
        // NullPointerException.
        return sInstance.getApplicationContext();
    }

    public static boolean isBuildType(BuildTypes buildType) {
        // Enum constants are compared by identity, so this is true only for the single constant in
        // BUILD_TYPE.
        return BUILD_TYPE == buildType;
    }

    public static DeviceUserAccount getNewRegisterUser() {
        return sNewRegisterUser;
    }

    public static void setNewRegisterUser(DeviceUserAccount user) {
        sNewRegisterUser = user;
    }

    public static String getAuthorizationGroup() {
        return sAuthorizationGroup;
    }

    public static void setAuthorizationGroup(String group) {
        sAuthorizationGroup = group;
    }

    public static boolean haveLan(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network both give false.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean haveSimCard(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Only SIM_STATE_READY counts; an absent, locked or unknown SIM gives false.
        return manager != null && manager.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
    }

    /** Applies the saved LANGUAGE to the application's resources. */
    public static void updateLocale() {
        String language = Prefs.getString("LANGUAGE");
        // Does nothing before onCreate has set the instance, or when no language is saved (null or
        // empty).
        if (sInstance == null || TextUtils.isEmpty(language))
            return;
        Resources res = sInstance.getBaseContext().getResources();
        // Works on a copy of the current configuration, so only the locale differs from it.
        Configuration conf = new Configuration(res.getConfiguration());
        conf.setLocale(new Locale(language));
        // Resources loaded after this call use the new locale; text already shown on screen keeps
        // its old language.
        res.updateConfiguration(conf, res.getDisplayMetrics());
    }
}
