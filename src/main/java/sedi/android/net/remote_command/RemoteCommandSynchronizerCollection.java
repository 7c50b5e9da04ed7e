/*
 * Keeps one process-wide list of waiting command synchronizers, guarded by locking on the list
 * itself. Add and Remove change the list, and Stop routes a reply to its waiter by command id.
 * ServerConnected and ServerDisconnected work on a copy of the list, so no lock is held while
 * synchronizers are resent or failed.
 */
package sedi.android.net.remote_command;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.List;

import sedi.android.async.AsyncAction;
import sedi.android.async.IFunc;

/**
 * Commands sent and not yet answered, found by command id when their reply arrives.
 */
public class RemoteCommandSynchronizerCollection {
    private static final RemoteCommandSynchronizerCollection instance = new RemoteCommandSynchronizerCollection();
    /**
     * Every access locks this list, so an Add or Remove on one thread never corrupts an iteration
     * on another.
     */
    private final List<RemoteCommandSynchronizer> synchronizers = new ArrayList<>();

    public static RemoteCommandSynchronizerCollection GetInstance() {
        return instance;
    }

    public void Add(RemoteCommandSynchronizer synchronizer) {
        synchronized (synchronizers) {
            synchronizers.add(synchronizer);
        }
    }

    public void Remove(RemoteCommandSynchronizer synchronizer) {
        synchronized (synchronizers) {
            synchronizers.remove(synchronizer);
        }
    }

    /**
     * Hands a reply to the command waiting for it; a reply nobody waits for is dropped.
     */
    public void Stop(String commandId, Object result, String exception, String exceptionType) {
        RemoteCommandSynchronizer found = null;
        synchronized (synchronizers) {
            for (RemoteCommandSynchronizer synchronizer : synchronizers) {
                // A synchronizer with a null commandId never matches; when ids are duplicated,
                // only the earliest added one gets the reply.
                if (synchronizer.commandId != null && synchronizer.commandId.equals(commandId)) {
                    found = synchronizer;
                    break;
                }
            }
        }
        // stopWait runs outside the lock, so work it does cannot hold up Add, Remove or other
        // replies.
        if (found != null)
            found.stopWait(result, exception, exceptionType);
    }

    /**
     * Sends again, in their order, the unanswered commands sent with guaranteed delivery.
     */
    public void ServerConnected() {
        final List<RemoteCommandSynchronizer> resend = new ArrayList<>();
        for (RemoteCommandSynchronizer synchronizer : Snapshot()) {
            if (synchronizer.guaranteedDelivery)
                resend.add(synchronizer);
        }
        if (resend.isEmpty())
            return;
        // Runs the sends through AsyncAction, off the calling thread; an exception thrown by one
        // send ends the rest of that loop.
        AsyncAction.run(new IFunc<Object>() {
            @Override public Object Func() throws Exception {
                for (RemoteCommandSynchronizer synchronizer : resend) {
                    // Each resend refreshes lastSendTime before the data goes out.
                    synchronizer.lastSendTime = DateTime.now();
                    ServerProxy.GetInstance().SendRemoteCommandData(synchronizer.command);
                }
                return null;
            }
        });
    }

    /**
     * Fails every waiting command except those kept for resending after reconnect.
     */
    public void ServerDisconnected() {
        for (RemoteCommandSynchronizer synchronizer : Snapshot()) {
            // This check mirrors the one in ServerConnected, so each synchronizer is either resent
            // or failed, never both.
            if (!synchronizer.guaranteedDelivery)
                synchronizer.setServerDisconnected();
        }
    }

    private List<RemoteCommandSynchronizer> Snapshot() {
        synchronized (synchronizers) {
            return new ArrayList<>(synchronizers);
        }
    }
}
