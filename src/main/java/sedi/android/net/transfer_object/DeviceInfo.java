/*
 * Collects a snapshot of the device and app into public string fields, all filled once by the
 * constructor from a Context: OS, model, serial, active network type, app version, screen size,
 * total RAM and SIM card details. SIM data come from getSimInfos. It requires a ready SIM and the
 * phone-number permissions, tries the subscription API first on API 22 and later, and falls back
 * to the single-SIM TelephonyManager calls when that yields nothing. toString condenses three of
 * the fields into one pipe-separated line.
 */
package sedi.android.net.transfer_object;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.List;
import java.util.Locale;

import sedi.android.utils.AppPermissionHelper;
import sedi.android.utils.LogUtil;

public class DeviceInfo {

    public String AppVersion;
    public String ConnectionType;
    public String DeviceKey;
    public String DeviceModel;
    public String OsName;
    public String OsVersion;
    public String ScreenResolution;
    public String TotalRamMb;
    public SimcardInfo[] SimcardInfos;

    public DeviceInfo(Context ctx) {
        ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

        TelephonyManager telManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);

        OsName = "Android";
        OsVersion = Build.VERSION.RELEASE;
        DeviceModel = String.format("%s (%s)", Build.BRAND, Build.MODEL);
        DeviceKey = Build.SERIAL;
        // getActiveNetworkInfo is queried twice: once for the null check and once for the name.
        // With no connectivity service or no active network, the type is "Unknown".
        ConnectionType = (connectivityManager != null && connectivityManager.getActiveNetworkInfo() != null)
                ? connectivityManager.getActiveNetworkInfo().getTypeName() : "Unknown";
        try {
            AppVersion = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            AppVersion = "";
            e.printStackTrace();
        }

        DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
        // Height is written before width, so a portrait 1080-wide, 1920-tall screen gives
        // "1920x1080". Locale.ENGLISH keeps the digits ASCII whatever the device locale.
        ScreenResolution = (metrics != null) ? String.format(Locale.ENGLISH, "%dx%d", metrics.heightPixels, metrics.widthPixels) : "0000x0000";

        ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        if (activityManager != null) {
            activityManager.getMemoryInfo(mi);
        }
        // 0x100000 is 1,048,576 bytes per megabyte, so 3,221,225,472 bytes becomes 3072. On API 15
        // and below the value is 0. Without an ActivityManager, mi keeps its defaults.
        long mb = (Build.VERSION.SDK_INT > 15) ? mi.totalMem / 0x100000L : 0;
        TotalRamMb = String.valueOf(mb);

        // Without a telephony service SimcardInfos stays null. Otherwise getSimInfos returns an
        // array that is possibly empty but never null.
        if (telManager != null) {
            SimcardInfos = getSimInfos(ctx, telManager);
        }
    }

    private boolean isSimReady(int simState) {
        return simState == TelephonyManager.SIM_STATE_READY;
    }

    private SimcardInfo[] getSimInfos(Context ctx, TelephonyManager telManager) {
        SimcardInfo[] simcardInfos = new SimcardInfo[0];

        // If the SIM is not ready or a phone permission is missing, the result is the empty array
        // created above.
        if (isSimReady(telManager.getSimState()) && isMakeReadNumber(ctx)) {
            if (isPosibleReciveFromSubscription()) {
                simcardInfos = getSimInfosNew(ctx);
            }

            // getSimInfosNew returns null when the subscription list is null and an empty array
            // when there are no active subscriptions. Both cases fall back to the single-SIM path.
            if (simcardInfos == null || simcardInfos.length < 1) {
                simcardInfos = tryGetSimcardInfosOld(telManager);
            }
        }
        return simcardInfos;
    }

    private SimcardInfo[] getSimInfosNew(Context ctx) {
        SubscriptionManager subscriptionManager = SubscriptionManager.from(ctx);
        List<SubscriptionInfo> subscriptionInfoList = subscriptionManager.getActiveSubscriptionInfoList();

        SimcardInfo[] simcardInfos = null;

        if (subscriptionInfoList != null) {
            simcardInfos = new SimcardInfo[subscriptionInfoList.size()];
            for (int i = 0; i < subscriptionInfoList.size(); i++) {
                SubscriptionInfo subscriptionInfo = subscriptionInfoList.get(i);
                simcardInfos[i] = new SimcardInfo(subscriptionInfo.getNumber(), subscriptionInfo.getIccId());
            }
        }

        return simcardInfos;
    }

    private boolean isPosibleReciveFromSubscription() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    private SimcardInfo[] tryGetSimcardInfosOld(TelephonyManager telManager) {
        // The array always has one slot, and it stays null if the SIM is not ready. On the path
        // from getSimInfos readiness was already checked, so the slot is filled.
        SimcardInfo simcardInfo[] = new SimcardInfo[1];
        if (telManager != null && isSimReady(telManager.getSimState())) {
            simcardInfo[0] = new SimcardInfo(telManager.getLine1Number(), telManager.getSimSerialNumber());
        }
        return simcardInfo;
    }

    private boolean isMakeReadNumber(Context ctx) {
        boolean result = true;
        // READ_PHONE_STATE is always required, and from API 26 READ_PHONE_NUMBERS is required as
        // well.
        result = result && AppPermissionHelper.checkPermission(ctx, Manifest.permission.READ_PHONE_STATE);
        //Разрешение READ_PHONE_NUMBERS появились в api 26
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            result = result && AppPermissionHelper.checkPermission(ctx, "android.permission.READ_PHONE_NUMBERS");
        }

        return result;
    }

    @Override
    public String toString() {
        // Yields for example "Android:9|Device:Brand (Model)|DriverAppVer:1.2". A null field
        // prints as "null".
        StringBuilder textInfo = new StringBuilder();
        try {
            textInfo.append("Android:" + OsVersion);
            textInfo.append("|Device:" + DeviceModel);
            textInfo.append("|DriverAppVer:" + AppVersion);
        } catch (Exception e) {
            LogUtil.log(2, e.getMessage());
        }
        return textInfo.toString();
    }
}
