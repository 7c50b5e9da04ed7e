package sedi.android.net.remote_command.ServiceDiagnostics;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sedi.android.async.AsyncAction;
import sedi.android.async.IFunc;
import sedi.android.net.remote_command.RemoteCommand;
import sedi.android.net.remote_command.RemoteCommandHelper;
import sedi.android.net.remote_command.RemoteCommands;
import sedi.android.net.remote_command.ServerProxy;
import sedi.android.net.socket_helper.SocketManager;

/**
 * Records commands that could not be sent or got no answer, and sends the records to the server
 * once a later failure happens while the socket is up (e.g. a timeout).
 */
public class ServiceDiagnosticsHelper {
    private static final List<ServiceDiagnosticsItem> sItems = new ArrayList<>();

    public static void Save(byte[] command, ServiceErrorType errorType) {
        ServiceDiagnosticsItem item = new ServiceDiagnosticsItem();
        item.Date = DateTime.now();
        item.ErrorType = errorType;
        try {
            RemoteCommand remoteCommand = RemoteCommandHelper.GetCommand(command);
            // A failed diagnostics report is not itself reported.
            if (RemoteCommands.SendServiceDiagnosticsData.name().equals(remoteCommand.Command))
                return;
            item.Command = remoteCommand.Command;
            item.CommandId = remoteCommand.CommandId;
        } catch (Exception e) {
            // bytes that are no command are recorded without a name
        }
        synchronized (sItems) {
            sItems.add(item);
        }
        if (SocketManager.GetInstance().IsConnected())
            Send();
    }

    private static void Send() {
        final ServiceDiagnosticsItem[] items;
        synchronized (sItems) {
            items = sItems.toArray(new ServiceDiagnosticsItem[0]);
            sItems.clear();
        }
        AsyncAction.run(new IFunc<Object>() {
            @Override public Object Func() throws Exception {
                try {
                    ServerProxy.GetInstance().SendServiceDiagnosticsData(items);
                } catch (Exception e) {
                    // not allowed yet (before authorization): keep them for the next report
                    synchronized (sItems) {
                        sItems.addAll(0, Arrays.asList(items));
                    }
                }
                return null;
            }
        });
    }
}
