/*
 * Runs ServerProxy's request and reply path against a DispatchPeer, through which the test
 * receives the client's RemoteCommand and sends back serialized replies. Ping runs on its own
 * thread inside a FutureTask, because it blocks until a reply with its CommandId arrives while the
 * test thread plays the server. Other tests drive RemoteCommandSynchronizer directly to check
 * timeout and disconnect. A further test pushes a command and checks that ServerService handles
 * it, posts an event on SediBus and answers with a result.
 */
package sedi.android.net.remote_command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import sedi.android.net.remote_command.Exceptions.RemoteClientException;
import sedi.android.net.remote_command.Exceptions.ServiceConnectionException;
import sedi.android.net.remote_command.Exceptions.TimeoutException;
import sedi.android.otto.Events.BalanceUpdateEvent;
import sedi.android.otto.SediBus;
import sedi.driverclient.activities.DispatchPeer;
import sedi.tinytinarytormatter.TinyFormatter;

/**
 * A DispatchPeer on 127.0.0.1 plays the dispatch server for ServerProxy, SocketManager,
 * SocketWrapper and RemoteCommandReceiver.
 */
@RunWith(RobolectricTestRunner.class)
public class DispatchChannelTest {
    private DispatchPeer mPeer;
    /**
     * Set by onBalance while the test is registered on SediBus, and read after the main looper
     * idles.
     */
    private BalanceUpdateEvent mBalance;

    @Before
    public void connect() throws Exception {
        // Each test gets a new peer, which close shuts after the test.
        mPeer = new DispatchPeer();
    }

    @After
    public void close() throws Exception {
        mPeer.close();
    }

    private FutureTask<Long> startPing() {
        // Ping(0, false) blocks for its reply, so a separate thread keeps the test thread free to
        // answer.
        FutureTask<Long> ping = new FutureTask<>(() -> ServerProxy.GetInstance().Ping(0, false));
        new Thread(ping).start();
        return ping;
    }

    @Test
    public void syncCommandGetsTheReplyWithItsId() throws Exception {
        FutureTask<Long> ping = startPing();
        RemoteCommand request = mPeer.receive();
        assertEquals("Ping", request.Command);
        // The second Ping argument arrives as the checkAuthorization parameter.
        assertEquals(false, request.GetParameter("checkAuthorization", boolean.class));

        // A reply with an unrelated id is sent first. Ping must skip it and return 1234 from the
        // reply that carries its own CommandId.
        mPeer.send(RemoteCommandHelper.GetRemoteCommandResult("another-id", 1L, ""));
        mPeer.send(RemoteCommandHelper.GetRemoteCommandResult(request.CommandId, 1234L, ""));
        // The five-second limit makes a lost reply fail the test instead of hanging it.
        assertEquals(1234L, (long) ping.get(5, TimeUnit.SECONDS));
    }

    @Test
    public void replyWithExceptionTextThrowsRemoteClientException() throws Exception {
        FutureTask<Long> ping = startPing();
        RemoteCommand request = mPeer.receive();
        // The result is null and the exception text is set, which must turn into an exception on
        // the calling side.
        mPeer.send(RemoteCommandHelper.GetRemoteCommandResult(request.CommandId, null, "Need licence key"));
        try {
            ping.get(5, TimeUnit.SECONDS);
            fail();
        } catch (ExecutionException e) {
            // ExecutionException wraps whatever Ping threw. Its cause must be a
            // RemoteClientException carrying the server's text.
            assertEquals(RemoteClientException.class, e.getCause().getClass());
            assertEquals("Need licence key", e.getCause().getMessage());
        }
    }

    @Test
    public void waiterWithoutReplyTimesOutOrFailsOnDisconnect() throws Exception {
        // This waiter is never added to the collection, so nothing answers it, and waitSync(200)
        // ends in TimeoutException.
        RemoteCommandSynchronizer silent = new RemoteCommandSynchronizer(
                RemoteCommandHelper.GetRemoteCommand(RemoteCommands.Ping, "t1"), "t1");
        try {
            silent.waitSync(200);
            fail();
        } catch (TimeoutException expected) {
        }

        RemoteCommandSynchronizer cut = new RemoteCommandSynchronizer(
                RemoteCommandHelper.GetRemoteCommand(RemoteCommands.Ping, "t2"), "t2");
        // Only a registered waiter receives ServerDisconnected, which makes waitSync throw
        // ServiceConnectionException well before its 5000 limit.
        RemoteCommandSynchronizerCollection.GetInstance().Add(cut);
        RemoteCommandSynchronizerCollection.GetInstance().ServerDisconnected();
        try {
            cut.waitSync(5000);
            fail();
        } catch (ServiceConnectionException expected) {
        } finally {
            // The waiter is removed in finally so the singleton collection keeps no waiter into
            // later tests.
            RemoteCommandSynchronizerCollection.GetInstance().Remove(cut);
        }
    }

    @Subscribe
    public void onBalance(BalanceUpdateEvent event) {
        mBalance = event;
    }

    @Test
    public void pushedCommandRunsTheServerServiceMethodAndIsAnswered() throws Exception {
        SediBus.getInstance().register(this);
        RemoteCommand push = new RemoteCommand();
        push.CommandId = "push-1";
        push.Command = "SendBalanceUpdate";
        // The parameter names match SendBalanceUpdate's arguments. No locked value is sent, and it
        // is read back below as 0.
        push.Parameters = new RemoteParameter[] { new RemoteParameter("balance", 150.5),
                new RemoteParameter("credit", 10), new RemoteParameter("bonus", 2.0) };
        mPeer.send(TinyFormatter.Serialize(push));

        // The client answers the push with a result that carries the same CommandId and an empty
        // exception text.
        RemoteCommand reply = mPeer.receive();
        assertTrue(reply.IsResult);
        assertEquals("push-1", reply.CommandId);
        assertEquals("", reply.Exception);
        // The event is checked only after the main looper idles, because delivery goes through it.
        shadowOf(Looper.getMainLooper()).idle();
        SediBus.getInstance().unregister(this);
        assertEquals(150.5, mBalance.getBalance(), 0);
        assertEquals(10.0, mBalance.getCredit(), 0);
        assertEquals(0.0, mBalance.getLocked(), 0);
        assertEquals(2.0, mBalance.getBonus(), 0);

        // The same command object is reused with a new id and an unknown name. The reply's
        // Exception text then names the missing method.
        push.CommandId = "push-2";
        push.Command = "NoSuchCommand";
        mPeer.send(TinyFormatter.Serialize(push));
        assertEquals("Method 'NoSuchCommand' not found", mPeer.receive().Exception);
    }
}
