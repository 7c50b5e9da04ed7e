/*
 * Tracks one outgoing command until its reply arrives, in one of two modes. Without a callback, a
 * thread blocks in waitSync or waitResultSync on an AutoResetEvent, which stopWait or
 * setServerDisconnected sets after storing the outcome. With a callback, stopWait deserializes the
 * result into returnType, calls the callback on the UI thread, and then removes this synchronizer
 * from RemoteCommandSynchronizerCollection in the background.
 */
package sedi.android.net.remote_command;

import org.joda.time.DateTime;

import sedi.android.async.AsyncAction;
import sedi.android.async.IFunc;
import sedi.android.net.remote_command.Exceptions.RemoteClientException;
import sedi.android.net.remote_command.Exceptions.ServiceConnectionException;
import sedi.android.net.remote_command.Exceptions.TimeoutException;
import sedi.android.net.remote_command.ServiceDiagnostics.ServiceDiagnosticsHelper;
import sedi.android.net.remote_command.ServiceDiagnostics.ServiceErrorType;
import sedi.android.ui.ToastHelper;
import sedi.driverclient.SeDiDriverClient;

@SuppressWarnings("WeakerAccess") public class RemoteCommandSynchronizer {
    public String commandId;
    public byte[] command;
    public IRemoteCallback remoteCallback;
    public boolean guaranteedDelivery;
    public DateTime lastSendTime;

    private Class<?> returnType;
    private AutoResetEvent startWaitingEvent;
    private Object result;
    private String exception;
    private boolean serverDisconnected;

    /**
     * Constructor for the blocking mode: no callback is set, so stopWait stores the outcome and
     * releases the waiting thread.
     */
    public RemoteCommandSynchronizer(byte[] command, String commandId) {
        lastSendTime = DateTime.now();
        this.command = command;
        this.commandId = commandId;
        startWaitingEvent = new AutoResetEvent();
    }

    /**
     * Constructor for the callback mode; returnType is the class the raw result is deserialized
     * into before the callback runs.
     */
    public RemoteCommandSynchronizer(byte[] command, String commandId, Class<?> returnType, IRemoteCallback remoteCallback, boolean isGuaranteedDelivery) {
        lastSendTime = DateTime.now();
        this.command = command;
        this.commandId = commandId;
        this.remoteCallback = remoteCallback;
        this.returnType = returnType;
        guaranteedDelivery = isGuaranteedDelivery;
    }

    public void waitSync(int timeOut) throws InterruptedException, TimeoutException, RemoteClientException, ServiceConnectionException {
        // Wait returns false once the timeout passes; the timeout is recorded with
        // ServiceDiagnosticsHelper before TimeoutException is thrown.
        if (!startWaitingEvent.Wait(timeOut)) {
            ServiceDiagnosticsHelper.Save(command, ServiceErrorType.TimeOut);
            throw new TimeoutException();
        }

        // A disconnect is checked before the error text, so it wins even if an exception string
        // was also stored.
        if (serverDisconnected)
            throw new ServiceConnectionException();

        if (exception != null && exception.length() > 0)
            throw new RemoteClientException(exception);
    }

    public Object waitResultSync(int timeOut, Class<?> tClass) throws Exception {
        if (!startWaitingEvent.Wait(timeOut)) {
            ServiceDiagnosticsHelper.Save(command, ServiceErrorType.TimeOut);
            throw new TimeoutException();
        }

        if (serverDisconnected)
            throw new ServiceConnectionException();

        if (exception != null && exception.length() > 0)
            throw new RemoteClientException(exception);

        // A reply with no error and a null result returns null without deserializing; otherwise
        // the stored raw result is converted to tClass.
        if (this.result == null)
            return null;

        return RemoteCommandHelper.DeserializeResult(this.result, tClass);
    }

    /**
     * exceptionType is used only in the callback mode; the blocking mode keeps the error text
     * alone.
     */
    public void stopWait(final Object result, final String exception, final String exceptionType) {

        if (remoteCallback != null) {
            SeDiDriverClient.Instance.runOnUiThread(new Runnable() { public void run() {
                Object value;
                try {
                    // If deserialization throws, the callback gets that exception with a null
                    // value, and the normal callback below is skipped.
                    value = result != null ? RemoteCommandHelper.DeserializeResult(result, returnType) : null;
                } catch (Exception exp) {
                    try { remoteCallback.Callback(exp, null); } catch (Exception e) { ToastHelper.showError(53, e); }
                    return;
                }
                try {
                    // An empty error string counts as success, so the callback then gets a null
                    // exception and the value.
                    remoteCallback.Callback(exception != null && exception.length() > 0 ? new RemoteClientException(exception, exceptionType) : null,
                            value);
                } catch (Exception exp) {
                    ToastHelper.showError(53, exp);
                }
            }});

            // Removal runs through AsyncAction, off the UI thread, and may happen before or after
            // the queued callback runs.
            AsyncAction.run(new IFunc<Object>() {
                @Override public Object Func() throws Exception {
                    RemoteCommandSynchronizerCollection.GetInstance().Remove(RemoteCommandSynchronizer.this);
                    return null;
                }
            });
            return;
        }

        // Result and error text are stored before Set, so the woken thread reads them when it
        // resumes.
        this.result = result;
        this.exception = exception;

        startWaitingEvent.Set();
    }

    public void setServerDisconnected() {
        if (this.remoteCallback != null) {
            // Unlike stopWait, this calls the callback on the current thread, not the UI thread,
            // and removes the synchronizer right away.
            try { remoteCallback.Callback(new ServiceConnectionException(), null); } catch (Exception exp) { ToastHelper.showError(53, exp); }
            RemoteCommandSynchronizerCollection.GetInstance().Remove(this);
        } else {
            // The flag is set before Set so the released waiter throws ServiceConnectionException
            // instead of reading a result.
            this.serverDisconnected = true;
            startWaitingEvent.Set();
        }
    }

}
