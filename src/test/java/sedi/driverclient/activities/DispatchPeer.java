package sedi.driverclient.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import sedi.android.net.remote_command.RemoteCommand;
import sedi.android.net.remote_command.RemoteCommandHelper;
import sedi.android.net.socket_helper.SocketManager;
import sedi.configuration.Prefs;
import sedi.driverclient.SeDiDriverClient;
import sedi.tinytinarytormatter.BinaryConverter;

/**
 * A ServerSocket on 127.0.0.1 that plays the dispatch server of a signed-in driver for the screen
 * tests: the app connects to it the way the connection settings point it.
 */
public class DispatchPeer {
    private final ServerSocket mServer;
    private final Socket mPeer;

    public DispatchPeer() throws Exception {
        RuntimeEnvironment.getApplication();
        // Replies are handed on through the main screen, which runs while the driver is signed in.
        SeDiDriverClient.Instance = Robolectric.buildActivity(SeDiDriverClient.class).get();
        SeDiDriverClient.IsFirstAuthorization = false;
        SeDiDriverClient.IsFullAuthorized = true;
        SocketManager.GetInstance().setConnectionStep(0);
        mServer = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        Prefs.setValue("SERVER_ADDRESS", "127.0.0.1");
        Prefs.setValue("SERVER_PORT", mServer.getLocalPort());
        SocketManager.GetInstance().SetSocketEventHandler(null);
        SocketManager.GetInstance().Initialize(null);
        SocketManager.GetInstance().Connect();
        mPeer = mServer.accept();
        mPeer.setSoTimeout(5000);
    }

    public void close() throws Exception {
        SocketManager.GetInstance().Disconnect();
        mPeer.close();
        mServer.close();
        SeDiDriverClient.IsFirstAuthorization = true;
        SeDiDriverClient.IsFullAuthorized = false;
    }

    public RemoteCommand receive() throws Exception {
        DataInputStream in = new DataInputStream(mPeer.getInputStream());
        byte[] header = new byte[4];
        in.readFully(header);
        byte[] payload = new byte[BinaryConverter.ToInt(header)];
        in.readFully(payload);
        return RemoteCommandHelper.GetCommand(payload);
    }

    public void reply(RemoteCommand request, Object result) throws Exception {
        send(RemoteCommandHelper.GetRemoteCommandResult(request.CommandId, result, ""));
    }

    /** Sends a payload with its length header, as the dispatch server frames each message. */
    public void send(byte[] payload) throws Exception {
        OutputStream out = mPeer.getOutputStream();
        out.write(BinaryConverter.ToBinary(payload.length));
        out.write(payload);
        out.flush();
    }

    /** Replies arrive on the socket's thread, so this waits in real time (SystemClock is simulated). */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
