/*
 * Keeps the app's single progress dialog in one static field. Every change to it goes through
 * runInMainThread, so the dialog is created, shown and dismissed only on the main thread. Errors
 * while showing or dismissing are logged and swallowed.
 */
package sedi.android.async;

import android.app.ProgressDialog;
import android.content.Context;

import ru.dobrimir.driver.R;
import sedi.android.utils.LogUtil;

/** One shared progress dialog: a new show replaces the one showing. */
public class ProgressDialogHelper {
    private static ProgressDialog sDialog;

    public static void show(Context context) {
        // Reads the default message on the caller's thread, so context must not be null.
        show(context, context.getString(R.string.WaitingServerResponce));
    }

    public static void show(Context context, int messageRes) {
        show(context, context.getString(messageRes));
    }

    public static void show(Context context, String message) {
        show(context, message, false);
    }

    public static void show(Context context, String message, boolean cancelable) {
        AsyncAction.runInMainThread(() -> {
            try {
                dismiss();
                sDialog = new ProgressDialog(context);
                // A null message falls back to the waiting-for-server string.
                sDialog.setMessage(message != null ? message : context.getString(R.string.WaitingServerResponce));
                sDialog.setIndeterminate(true);
                sDialog.setCancelable(cancelable);
                sDialog.show();
            } catch (Exception e) {
                LogUtil.log(e);
            }
        });
    }

    public static void hide() {
        AsyncAction.runInMainThread(ProgressDialogHelper::dismiss);
    }

    private static void dismiss() {
        try {
            if (sDialog != null && sDialog.isShowing())
                sDialog.dismiss();
        } catch (Exception e) {
            LogUtil.log(e);
        }
        // Cleared even when dismissing failed, so later calls never touch the old dialog again.
        sDialog = null;
    }
}
