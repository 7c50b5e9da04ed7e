/*
 * Reports a failed remote call to the user. Connection-type failures are logged and start a socket
 * reconnect with no message, while every other exception shows a generic error toast.
 */
package sedi.android.net.remote_command;

import ru.dobrimir.driver.R;

import sedi.android.net.remote_command.Exceptions.RemoteClientException;
import sedi.android.net.remote_command.Exceptions.ServiceConnectionException;
import sedi.android.net.remote_command.Exceptions.TimeoutException;
import sedi.android.net.socket_helper.SocketManager;
import sedi.android.ui.ToastHelper;
import sedi.android.utils.LogUtil;
import sedi.driverclient.SeDiDriverClient;

public class ErrorMessageHelper {
    public static void ShowMessage(Exception exception) {
        if (exception == null)
            return;

        // Compares exact classes, not instanceof, so a subclass of any of these three exceptions
        // falls through to the toast branch.
        if (exception.getClass() == TimeoutException.class

                || exception.getClass() == ServiceConnectionException.class

                || exception.getClass() == RemoteClientException.class) {
            LogUtil.log(exception);
            SocketManager.GetInstance().Connect();
        } else
            ToastHelper.ShowError(50, SeDiDriverClient.Instance.getString(R.string.Error));
    }
}
