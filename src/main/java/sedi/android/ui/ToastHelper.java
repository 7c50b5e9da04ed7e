/*
 * Shows toasts on the main thread through AsyncAction and reports errors. showError turns an
 * exception into a log string, passes it to ShowError and sends a wrapped record to Crashlytics.
 * ShowError toasts only in developer mode, logs, and may trigger a socket reconnect.
 */
package sedi.android.ui;

import android.text.TextUtils;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import sedi.android.Application;
import sedi.android.async.AsyncAction;
import sedi.android.net.socket_helper.SocketManager;
import sedi.android.utils.LogUtil;
import sedi.android.utils.WrapperCrashliticsLogsKt;
import sedi.configuration.Prefs;

public class ToastHelper {

    private ToastHelper() {
    }

    /**
     * Resolves the string through the application resources and shows it for the long duration.
     */
    public static void show(final int resourceId) {
        showLong(Application.getInstance().getResources().getString(resourceId));
    }

    public static void showLong(final String text) {
        showToast(text, Toast.LENGTH_LONG);
    }

    public static void showShort(final String text) {
        showToast(text, Toast.LENGTH_SHORT);
    }

    /**
     * Posts to the main thread so it may be called from any thread.
     */
    public static void showToast(final String text, final int duration) {
        AsyncAction.runInMainThread(() -> {
            Toast.makeText(Application.getInstance().getBaseContext(), text, duration).show();
        });
    }


    /**
     * A null exception message is replaced by a placeholder before both the local log and the
     * Crashlytics record.
     */
    public static void showError(int ErrorCode, Exception e) {
        String message = e.getMessage() != null
                ? e.getMessage()
                : "*** message is NULL ***";
        String logString = String.format("Exception class: %s, message: %s", e.getClass().getName(), message);
        ShowError(ErrorCode, logString);
        Crashlytics.log(WrapperCrashliticsLogsKt.wrapLogs(ErrorCode, e.getClass().getName(), message));
    }

    /**
     * An empty or null message is replaced before use. When the lowercased message contains the
     * fixed phrase below, the socket is reconnected. Any exception inside is sent to Crashlytics
     * rather than thrown.
     */
    public static void ShowError(final int errorCode, final String message) {

        try {
            final String logMessage = TextUtils.isEmpty(message)
                    ? "Message is empty. Need debug."
                    : message;

            if (Prefs.getBool("DEVELOPER_MODE")) {
                showToast("ErrorCodes: " + Integer.toString(errorCode) + "\n" +
                        logMessage, Toast.LENGTH_SHORT);
            }

            LogUtil.log(2, logMessage);

            if (logMessage.toLowerCase().contains("ссылка на объект")) {
                SocketManager.GetInstance().Connect();
            }
        } catch (Exception ex) {
            Crashlytics.log(WrapperCrashliticsLogsKt.wrapLogs(errorCode, ex.getClass().getName(), ex.getMessage()));
        }
    }
}
