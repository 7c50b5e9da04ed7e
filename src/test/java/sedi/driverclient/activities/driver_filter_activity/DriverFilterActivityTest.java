package sedi.driverclient.activities.driver_filter_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.dobrimir.driver.R;

import sedi.android.net.remote_command.RemoteCommand;
import sedi.android.net.remote_command.RemoteCommandHelper;
import sedi.android.net.socket_helper.SocketManager;
import sedi.android.ui.MainViewManager;
import sedi.configuration.MobileDriverFilter;
import sedi.configuration.Prefs;
import sedi.driverclient.SeDiDriverClient;
import sedi.tinytinarytormatter.BinaryConverter;

/**
 * A ServerSocket on 127.0.0.1 plays the dispatch server of a signed-in driver.
 */
@RunWith(RobolectricTestRunner.class)
public class DriverFilterActivityTest {
    private ServerSocket mServer;
    private Socket mPeer;

    @Before
    public void connect() throws Exception {
        RuntimeEnvironment.getApplication();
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

    @After
    public void close() throws Exception {
        SocketManager.GetInstance().Disconnect();
        mPeer.close();
        mServer.close();
        SeDiDriverClient.IsFirstAuthorization = true;
        SeDiDriverClient.IsFullAuthorized = false;
    }

    private RemoteCommand receive() throws Exception {
        DataInputStream in = new DataInputStream(mPeer.getInputStream());
        byte[] header = new byte[4];
        in.readFully(header);
        byte[] payload = new byte[BinaryConverter.ToInt(header)];
        in.readFully(payload);
        return RemoteCommandHelper.GetCommand(payload);
    }

    private void reply(RemoteCommand request, Object result) throws Exception {
        byte[] payload = RemoteCommandHelper.GetRemoteCommandResult(request.CommandId, result, "");
        OutputStream out = mPeer.getOutputStream();
        out.write(BinaryConverter.ToBinary(payload.length));
        out.write(payload);
        out.flush();
    }

    private static void idleUntil(BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            SystemClock.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The display-filters dialog opens the screen when the server lets the driver edit the filter. */
    @Test
    public void showsTheServersFilterAndSavesTheEditedDistance() throws Exception {
        DriverFilterActivity activity = Robolectric.buildActivity(DriverFilterActivity.class,
                DriverFilterActivity.getIntent(RuntimeEnvironment.getApplication())).setup().get();
        EditText distance = activity.findViewById(R.id.etMaxDistanceToOrder);

        RemoteCommand get = receive();
        assertEquals("GetDriverFilter", get.Command);
        MobileDriverFilter stored = new MobileDriverFilter();
        stored.MakeDriverEditFilter = true;
        stored.MaxDistanceToOrder = 15;
        reply(get, stored);
        idleUntil(() -> distance.getText().toString().equals("15"));

        distance.setText("20");
        activity.findViewById(R.id.btnSaveDriverFilter).performClick();
        RemoteCommand save = receive();
        assertEquals("SaveDriverFilter", save.Command);
        assertEquals(20, save.GetParameter("filter", MobileDriverFilter.class).getMaxDistanceToOrder(), 0);
        reply(save, true);

        idleUntil(activity::isFinishing);
        assertEquals(20, MainViewManager.GetInstance().getDriverFilter().getMaxDistanceToOrder(), 0);
    }
}
