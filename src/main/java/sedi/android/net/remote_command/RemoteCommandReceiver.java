/*
 * Runs incoming remote commands and routes replies to calls the client made earlier. Handle wraps
 * each byte buffer in a HandlerCommand and queues it on a single-thread executor, so commands are
 * processed one at a time in arrival order. Each run decodes the buffer. A result message
 * completes the waiting synchronizer, while a request is matched by name to a public ServerService
 * method, invoked with decoded parameters, and answered with its result or error text.
 * commandIdBank remembers answered ids so that repeats are ignored.
 */
package sedi.android.net.remote_command;

import android.util.Log;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import sedi.android.async.ProgressDialogHelper;
import sedi.android.ui.ToastHelper;
import sedi.android.utils.LogUtil;

public class RemoteCommandReceiver {

    /**
     * volatile makes the double-checked locking in GetInstance see a fully built instance.
     */
    private volatile static RemoteCommandReceiver instance;
    private static ExecutorService pool = Executors.newSingleThreadExecutor();
    /**
     * Touched only inside HandlerCommand.run, which runs on the pool's single thread when queued
     * through Handle; entries are added and never removed here.
     */
    HashSet<String> commandIdBank = new HashSet<>();

    public static RemoteCommandReceiver GetInstance() {

        if (instance == null) {
            synchronized (RemoteCommandReceiver.class) {

                if (instance == null)
                    instance = new RemoteCommandReceiver();

            }
        }
        return instance;
    }

    public void Handle(byte[] data) {
        HandlerCommand handlerCommand = new HandlerCommand(data);
        pool.submit(handlerCommand);
    }


    public class HandlerCommand implements Runnable {
        byte[] command;

        public HandlerCommand(byte[] command) {
            this.command = command;
        }

        @Override
        public void run() {
            RemoteCommand remoteCommand = null;

            Object result = null;
            String exteption = "";

            try {
                // On a decode failure the error toast is shown and remoteCommand stays null, so
                // the null check below ends the run; only if the toast itself throws does this
                // log, hide the progress dialog and return at once.
                remoteCommand = RemoteCommandHelper.GetCommand(command);
            } catch (Exception e) {
                try {
                    ToastHelper.showError(992, e);
                } catch (Exception exp) {
                    LogUtil.log(Log.VERBOSE, exp.getMessage());
                    ProgressDialogHelper.hide();
                    return;
                }
            }
            try {

                if (remoteCommand == null)
                    return;

                // A result answers a call this client sent, so it goes to the synchronizer
                // collection by CommandId and skips the duplicate check and any reply.
                if (remoteCommand.IsResult) {
                    RemoteCommandSynchronizerCollection.GetInstance().Stop(remoteCommand.CommandId, remoteCommand.Result, remoteCommand.Exception, remoteCommand.ExceptionType);
                    return;
                }

                if (remoteCommand.CommandId != null && commandIdBank.contains(remoteCommand.CommandId))
                    return;

                Method[] methods = ServerService.class.getMethods();
                Method method = null;
                // The lookup is by name alone and takes the first match from getMethods, whose
                // order Java does not specify when a name is overloaded.
                for (Method m : methods) {
                    if (m.getName().equals(remoteCommand.Command)) {
                        method = m;
                        break;
                    }
                }

                if (method != null) {
                    Class[] types = method.getParameterTypes();
                    RemoteCommandParametersInfo remoteCommandParametersInfo = method.getAnnotation(RemoteCommandParametersInfo.class);
                    Object[] parameters = new Object[types.length];

                    for (int i = 0; i < types.length; i++)
                        try {
                            // Parameter names come by position from the method's
                            // RemoteCommandParametersInfo annotation; if decoding one fails, that
                            // slot stays null and the method is still invoked.
                            parameters[i] = remoteCommand.GetParameter(remoteCommandParametersInfo.parameters()[i], types[i]);
                        } catch (Exception e) {
                            ToastHelper.showError(990, e);
                        }

                    try {
                        // A failed invoke leaves result null and turns the exception message into
                        // the error text sent back below.
                        result = method.invoke(ServerService.GetInstance(), parameters);
                    } catch (Exception exp) {
                        exteption = exp.getMessage();
                        ToastHelper.showError(51, exp);
                    }

                } else {
                    exteption = "Method '" + remoteCommand.Command + "' not found";
                }

                // each command id gets its result sent back only once
                if (remoteCommand.CommandId != null && remoteCommand.CommandId.length() > 0 && !commandIdBank.contains(remoteCommand.CommandId))

                    try {
                        byte[] resultData = RemoteCommandHelper.GetRemoteCommandResult(remoteCommand.CommandId, result, exteption);
                        ServerProxy.GetInstance().SendRemoteCommandData(resultData);
                        // The id is recorded only after the send succeeds, so a failed send leaves
                        // it unrecorded and a repeat of the command is processed again.
                        commandIdBank.add(remoteCommand.CommandId);
                    } catch (Exception e) {
                        ToastHelper.showError(991, e);
                    }

            } catch (Exception e) {
                // Any other failure is only logged and the progress dialog hidden; no reply is
                // sent.
                LogUtil.log(Log.VERBOSE, e.getMessage());
                ProgressDialogHelper.hide();
            }
        }

    }


}
