/*
 * Checks on a background thread whether the published version is newer than the installed one,
 * then acts on the main thread. start first consults the NEXT_UPDATE_TIME preference.
 * loadPublishedVersion downloads the store page and extracts the version with the VERSION pattern,
 * compareVersions compares it with the installed version, and showResult gets the outcome. The
 * mShowMessage flag, set through showMessage before start, decides whether a no-update or failed
 * result is reported.
 */
package sedi.driverclient;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import sedi.android.async.AsyncAction;
import sedi.android.ui.ToastHelper;
import sedi.android.utils.LogUtil;
import sedi.configuration.Prefs;

/**
 * Looks up the app's current version on its store page and offers the update when it is newer than the installed
 * one. The automatic check runs at most once a day (Prefs NEXT_UPDATE_TIME), the first one a day after the first
 * start; a check asked for by the driver always runs and reports its result.
 */
public class UpdateChecker {
    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=";
    /**
     * Matches the first dotted number of at least two parts that is wrapped in three opening
     * brackets and a quote, e.g. [[["2.5.1"]] yields 2.5.1. A page without this shape makes the
     * check fail.
     */
    private static final Pattern VERSION = Pattern.compile("\\[\\[\\[\"(\\d+(?:\\.\\d+)+)\"\\]\\]");
    private static final long CHECK_INTERVAL_MS = TimeUnit.DAYS.toMillis(1);

    private final Activity mActivity;
    private boolean mShowMessage;

    public UpdateChecker(Activity activity) {
        mActivity = activity;
    }

    /** With true, the result is shown also when no update is found or the check fails. */
    public UpdateChecker showMessage(boolean showMessage) {
        mShowMessage = showMessage;
        return this;
    }

    public void start() {
        long now = System.currentTimeMillis();
        long next = Prefs.getLong("NEXT_UPDATE_TIME");
        // An automatic check with no stored time only records a time one day ahead; with a time
        // still in the future it does nothing. Example: a first start at T stores T+1 day, a start
        // at T+2h returns, and a start after T+1 day checks.
        if (!mShowMessage && (next == 0 || now < next)) {
            if (next == 0)
                Prefs.setValue("NEXT_UPDATE_TIME", now + CHECK_INTERVAL_MS);
            return;
        }
        // The next time moves ahead before the network call, so a failed check is not retried
        // until a day later either.
        Prefs.setValue("NEXT_UPDATE_TIME", now + CHECK_INTERVAL_MS);
        String packageName = mActivity.getPackageName();
        AsyncAction.run(() -> {
            try {
                // String.valueOf turns a null versionName into "null", which parse reads as
                // version 0.
                String installed = String.valueOf(mActivity.getPackageManager().getPackageInfo(packageName, 0).versionName);
                String published = loadPublishedVersion(packageName);
                boolean newer = compareVersions(published, installed) > 0;
                // The dialog and toasts are shown from the main thread, hence the hand-off.
                AsyncAction.runInMainThread(() -> showResult(newer, published, packageName));
            } catch (Exception e) {
                LogUtil.log(e);
                if (mShowMessage)
                    AsyncAction.runInMainThread(() -> ToastHelper.showLong("Update check failed: " + e.getMessage()));
            }
        });
    }

    private String loadPublishedVersion(String packageName) throws Exception {
        // callTimeout caps the whole request, so a stalled download ends as a failure after 15
        // seconds.
        OkHttpClient client = new OkHttpClient.Builder().callTimeout(15, TimeUnit.SECONDS).build();
        // try-with-resources closes the response and its body on every path, including the thrown
        // errors.
        try (Response response = client.newCall(new Request.Builder().url(STORE_PAGE + packageName).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null)
                throw new Exception("store page answered " + response.code());
            Matcher matcher = VERSION.matcher(response.body().string());
            if (!matcher.find())
                throw new Exception("version not found on store page");
            return matcher.group(1);
        }
    }

    private void showResult(boolean newer, String published, String packageName) {
        // The answer may arrive after the activity started finishing; in that case nothing is
        // shown.
        if (mActivity.isFinishing())
            return;
        if (!newer) {
            if (mShowMessage)
                ToastHelper.showLong("You have the latest version");
            return;
        }
        new AlertDialog.Builder(mActivity)
                .setTitle("Update available")
                .setMessage("Version " + published + " is available. Update now?")
                .setPositiveButton(android.R.string.ok, (dialog, which) -> openStore(packageName))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void openStore(String packageName) {
        try {
            // The market: scheme opens an installed store app; without one, the
            // ActivityNotFoundException falls back to the web page.
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_PAGE + packageName)));
        }
    }

    /** Compares dotted version names part by part, e.g. 1.10 > 1.9. */
    static int compareVersions(String a, String b) {
        // split takes a regular expression, hence the escaped dot.
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            // Missing parts count as 0, so 1.2 equals 1.2.0, and a part such as "3b" counts as 3.
            int va = i < pa.length ? parse(pa[i]) : 0;
            int vb = i < pb.length ? parse(pb[i]) : 0;
            if (va != vb)
                return Integer.compare(va, vb);
        }
        return 0;
    }

    private static int parse(String part) {
        // Keeps only the leading digits, dropping everything from the first non-digit on; a part
        // that starts with a non-digit counts as 0.
        String digits = part.replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
