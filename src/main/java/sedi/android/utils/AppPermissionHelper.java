/*
 * Static helpers that check Android runtime permissions and the overlay right, and ask the user
 * for the missing ones. Most checks come down to checkPermission, which compares
 * ContextCompat.checkSelfPermission with PERMISSION_GRANTED. The no-argument checks and
 * requestPermissions read the shared sActivity field, so requestAllPermission or setActivity must
 * run before them. requestAllPermission gathers every missing group into one request made under
 * ALL_PERMISSION_REQUEST_CODE. The activity receives the answer in onRequestPermissionsResult.
 */
package sedi.android.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import sedi.driverclient.SeDiDriverClient;

public class AppPermissionHelper {

    /**
     * These codes tell the activity which request a result belongs to. Only
     * ALL_PERMISSION_REQUEST_CODE and ALERT_OVERLAY_REQUEST_CODE are sent from this class.
     */
    public static final int LOCATION_REQUEST_CODE = 0;
    public static final int CALL_LOG_REQUEST_CODE = 1;
    public static final int PHONE_REQUEST_CODE = 2;
    public static final int ALL_PERMISSION_REQUEST_CODE = 3;

    public static final int OTHER_PERMISSION_REQUEST_CODE = 999;
    public static final int ALERT_OVERLAY_REQUEST_CODE = 20;


    public static final String MEIZU = "Meizu";
    private static final String XIAOMI = "Xiaomi";

    /**
     * Shared activity used by every check without arguments and by requestPermissions. It is set
     * by requestAllPermission or setActivity and keeps the last activity passed in.
     */
    public static Activity sActivity;

    /**
     * Opens the system overlay settings screen for this package only when the right is missing.
     * The user's return comes back through onActivityResult with code 20.
     */
    public static void requestSystemAlertPermission(Activity activity) {
        if (!systemAlertPermissionIsEnabled(activity))
            activity.startActivityForResult(new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + activity.getPackageName())), ALERT_OVERLAY_REQUEST_CODE);

    }

    public static boolean isExcludeAlertWindowDevice() {
        // Build.DEVICE is compared case-insensitively with the two names held in the constants
        // above.
        return Build.DEVICE.equalsIgnoreCase(XIAOMI) || Build.DEVICE.equalsIgnoreCase(MEIZU);
    }

    public static boolean systemAlertPermissionIsEnabled(Context context) {
        // Below API 23 the overlay right is granted at install, so the method returns true. From
        // API 23 on, Settings.canDrawOverlays decides, because the inner SDK test is always true
        // once that branch is reached.
        return android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ((android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                Settings.canDrawOverlays(context)));
    }

    public static boolean externalStorageEnabledPermission(Context context) {
        // READ_EXTERNAL_STORAGE is only checked from API 16. WRITE_EXTERNAL_STORAGE is checked on
        // every version.
        return ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) ? checkPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) : true) && checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean callLogEnabledPermission(Context context) {
        // Returns true only below API 16 and never consults the context.
        return android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN;
    }


    public static boolean readSmsEnabledPermission(Context context){
        // Returns false for every context.
        return false;
    }

    public static boolean phoneStateEnabledPermission(Context context) {
        return checkPermission(context, Manifest.permission.CALL_PHONE) && checkPermission(context, Manifest.permission.READ_PHONE_STATE);
    }

    public static boolean locationEnabledPermission(Context context) {
        return checkPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) && checkPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static boolean checkPermission(Context context, String permition) {
        return ContextCompat.checkSelfPermission(context, permition) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean checkLocationPermition(){
        // Same test as locationEnabledPermission, but run against the application context of
        // sActivity.
        return checkPermission(sActivity.getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION)&&checkPermission(sActivity.getApplicationContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    // Returns true if any of the phone permissions is missing
    public static boolean checkPhonePermission(){
        // Unlike phoneStateEnabledPermission, this also requires READ_CONTACTS.
        return  !(checkPermission(sActivity, Manifest.permission.CALL_PHONE) &&
                checkPermission(sActivity, Manifest.permission.READ_PHONE_STATE) &&
                checkPermission(sActivity, Manifest.permission.READ_CONTACTS));
    }

    public static boolean checkSMSPermission(){
        return checkPermission(sActivity, Manifest.permission.SEND_SMS);
    }

    public static boolean checkNumberPermissions(){
        // True only when a phone permission is missing, the device runs API 26 or later, and
        // READ_PHONE_NUMBERS is not granted. If all phone permissions are granted, it returns
        // false even when READ_PHONE_NUMBERS is missing.
        return checkPhonePermission() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && !(checkPermission(sActivity, Manifest.permission.READ_PHONE_NUMBERS));
    }

    public static boolean checkExternalStoragePermissions(){
        return checkPermission(sActivity, Manifest.permission.READ_EXTERNAL_STORAGE)&&checkPermission(sActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static void requestAllPermission(Activity activityContext) {
        // sActivity is stored first because requestPermissions reads it.
        sActivity = activityContext;
        List<String> neededPermissions = new ArrayList<>();

        if (!locationEnabledPermission(activityContext)) {
            neededPermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            neededPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        // If any one of the three is missing, all three are requested together, for the same group
        // as checkPhonePermission.
        if (!(checkPermission(activityContext, Manifest.permission.CALL_PHONE) &&
                checkPermission(activityContext, Manifest.permission.READ_PHONE_STATE) &&
                checkPermission(activityContext, Manifest.permission.READ_CONTACTS))) {
            neededPermissions.add(Manifest.permission.CALL_PHONE);
            neededPermissions.add(Manifest.permission.READ_PHONE_STATE);
            neededPermissions.add(Manifest.permission.READ_CONTACTS);

        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !(checkPermission(activityContext, Manifest.permission.READ_PHONE_NUMBERS))) {
            neededPermissions.add(Manifest.permission.READ_PHONE_NUMBERS);
        }

        // Mirrors externalStorageEnabledPermission, so READ is only requested from API 16.
        if (!externalStorageEnabledPermission(activityContext)) {
            neededPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                neededPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        }


        // When nothing is missing, no dialog is shown and no result callback arrives.
        if (neededPermissions.size() > 0)
            requestPermissions(neededPermissions.toArray(new String[neededPermissions.size()]));
    }

    public static void requestPermissions(String[] permissions) {
        ActivityCompat.requestPermissions(sActivity, permissions, ALL_PERMISSION_REQUEST_CODE);
    }

    public static void setActivity(SeDiDriverClient activity){
        sActivity = activity;
    }
}
