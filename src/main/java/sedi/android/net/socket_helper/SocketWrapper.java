/*
 * Owns one blocking socket channel to the server: Connect opens it with a seven-second timeout and
 * starts a daemon thread that reads length-prefixed frames and passes each to
 * RemoteCommandReceiver. Writes go out on a background task under a shared lock. Failures run
 * through Disconnect, which during first authorization counts failed attempts in SocketManager's
 * connection step and, on the third, shows a Repeat/Exit dialog instead of notifying the handler.
 * An unresolvable host can rotate the saved server address through a list of reserve hosts.
 */
package sedi.android.net.socket_helper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

import ru.dobrimir.driver.R;

import sedi.android.Application;
import sedi.android.async.AsyncAction;
import sedi.android.fabrics.BuildTypes;
import sedi.android.net.remote_command.RemoteCommandReceiver;
import sedi.android.timer_tasks.NetworkStateObserver;
import sedi.android.ui.MessageBox;
import sedi.android.ui.ToastHelper;
import sedi.android.ui.UserChoiseListener;
import sedi.android.utils.LogUtil;
import sedi.android.utils.Utils;
import sedi.configuration.Prefs;
import sedi.driverclient.SeDiDriverClient;
import sedi.tinytinarytormatter.BinaryConverter;

public class SocketWrapper implements Runnable
{
    /**
     * Static so the rotation position survives across wrapper instances, which SocketManager
     * replaces on each Connect.
     */
    private static int reservServerPosition = 0;
    private SocketChannel mSocketChanel;
    private Thread mSocketThread;
    private String mServerAddress;
    private int mServerPort;
    private SocketWrapperEvents mHandler;
    private String[] reservServers = {"reserve-a.example", "reserve-b.example", "reserve-c.example"};

    public SocketWrapper(String serverAddress, int serverPort, SocketWrapperEvents handler)
    {
        this.mServerAddress = serverAddress;
        this.mServerPort = serverPort;
        this.mHandler = handler;
    }

    public void Connect()
    {
        try
        {
            // Once the failure dialog has pushed the step above 3, connects during first
            // authorization are skipped until a dialog button resets it to 0.
            if(SocketManager.GetInstance().getConnectionStep() > 3 && SeDiDriverClient.IsFirstAuthorization){
               return;
            }
            mSocketChanel = SocketChannel.open();
            mSocketChanel.socket().connect(new InetSocketAddress(mServerAddress, mServerPort), 7000);
            // Keeps the channel blocking, which its socket's input stream requires for the reader
            // thread's reads.
            mSocketChanel.configureBlocking(true);
            mSocketThread = new Thread(this);
            // Daemon so the reader thread does not keep the process alive.
            mSocketThread.setDaemon(true);
            mSocketThread.start();
            LogUtil.log(1, "Connect to server %s", this.mServerAddress);
            if(mHandler != null)
            {
                // A successful connect resets the failure count to 0, but only when a handler is
                // present.
                mHandler.Connected();
                SocketManager.GetInstance().setConnectionStep(0);
            }
        }
        catch (Exception e)
        {
            // Host could not be resolved: rotate to the next reserve server
            if(Application.haveLan(SeDiDriverClient.Instance)
                && (e instanceof UnknownHostException) && !isIgnoredAppBuild()
                && !SeDiDriverClient.IsFullAuthorized) {
                // With three reserve hosts the index cycles 0, 1, 2, 0; the chosen host is saved
                // under SERVER_ADDRESS, which SocketManager.Initialize reads, while builds in
                // isIgnoredAppBuild and fully authorized sessions keep their address.
                mServerAddress = reservServers[reservServerPosition];
                reservServerPosition = (reservServerPosition + 1) % reservServers.length;
                Prefs.setValue("SERVER_ADDRESS", mServerAddress);
                LogUtil.log(2, "ApiConnector change by: %s", mServerAddress);
            }
            LogUtil.log(1,e.getMessage());
            // Every failed connect, of any kind, goes through Disconnect, which counts it.
            Disconnect();
        }
    }

    private void Disconnect()
    {
        // Only the first disconnect time is kept; a positive value is left untouched.
        if (SeDiDriverClient.sDisconnectTime <= 0) {
            SeDiDriverClient.sDisconnectTime = System.currentTimeMillis();
        }
        // Trace during first authorization: failures move the step from 0 to 1, 2, then 3, and the
        // third reaches the block below, which shows the dialog and sets 4 on the UI thread.
        if(SocketManager.GetInstance().getConnectionStep() < 3 && SeDiDriverClient.IsFirstAuthorization){
            SocketManager.GetInstance().setConnectionStep(SocketManager.GetInstance().getConnectionStep() + 1);
        }
        // Returning here skips the handler callback and Dispose, so the dialog replaces the normal
        // disconnect path.
        if(SocketManager.GetInstance().getConnectionStep() == 3 && SeDiDriverClient.IsFirstAuthorization){
            SeDiDriverClient.Instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Raising the step to 4 makes Connect and this method return early until a
                    // button resets it.
                    SocketManager.GetInstance().setConnectionStep(SocketManager.GetInstance().getConnectionStep() + 1);
                    try {
                        MessageBox.show(Application.getInstance().getString(R.string.msg_ServerConnectionIsFail),
                                null,
                                new UserChoiseListener() {
                                    @Override
                                    public void OnOkClick() {
                                        super.OnOkClick();
                                        SocketManager.GetInstance().setConnectionStep(0);
                                    }

                                    @Override
                                    public void OnCancelButtonClick() {
                                        super.OnCancelButtonClick();
                                        SocketManager.GetInstance().setConnectionStep(0);
                                    }

                                    // Unlike the two button callbacks, which reset the step so
                                    // connects resume, this one exits the client.
                                    @Override
                                    public void onCancelClick()
                                    {
                                        super.onCancelClick();
                                        SeDiDriverClient.Instance.tryExit();
                                    }
                                },
                                true,
                                new int[] {R.string.Repeat, R.string.Exit});
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            return;
        }
        // Once the step is above 3, no handler callback or Dispose happens here.
        if(SocketManager.GetInstance().getConnectionStep() > 3 && SeDiDriverClient.IsFirstAuthorization){
            return;
        }
        if(mHandler != null)
            mHandler.Disconnected();
        Dispose();
    }

    public void SendCommand(final byte[] byteMessage) throws IOException
    {
        // The write runs on AsyncAction's background task, and SOCKET_SYNC keeps whole messages
        // from interleaving; the loop repeats because one write may send only part of the buffer.
        AsyncAction.run(() -> {
            try
            {
                synchronized (Utils.SOCKET_SYNC) {
                    ByteBuffer buffer = ByteBuffer.wrap(byteMessage);
                    while (buffer.hasRemaining()) {
                        mSocketChanel.write(buffer);
                    }
                }
            }
            catch (IOException e)
            {
                // A write failure drops the connection through Disconnect before the exception is
                // rethrown from the task.
                LogUtil.log(e);
                Disconnect();
                throw e;
            }

            return null;
        });
    }

    public void run()
    {
        while (true) {
            try {
                // Blocks in ReadData for each frame; each frame handled also resets
                // NetworkStateObserver's timeouts.
                RemoteCommandReceiver.GetInstance().Handle(ReadData());
                NetworkStateObserver.ResetTimeouts();
            } catch (SocketTimeoutException e) {
                ToastHelper.showError(72, e);
                Disconnect();
            }
            catch (Exception e) {

                Disconnect();
                // Disconnect usually ends in Dispose, which clears mHandler, so this toast appears
                // only when Disconnect returned early during first authorization.
                if (mHandler != null) {

                    ToastHelper.showError(73, e);
                }
                return;
            }
        }
    }

    private byte[] ReadData() throws Exception
    {
        byte[] data;
        byte[] receivedata;
        int readedLength;

        // Read the 4-byte length header completely
        int headerLength = 0;
        receivedata = new byte[4];
        do
        {
            // read may return fewer bytes than asked, so the offset advances until all four
            // arrive; -1 means the peer closed the stream.
            readedLength = mSocketChanel.socket().getInputStream().read(receivedata, headerLength, 4 - headerLength);
            if (readedLength < 0) throw new Exception ("Socked dead");
            headerLength += readedLength;
        }
        while (headerLength < 4);

        int messageSize = BinaryConverter.ToInt(receivedata);
        // Frames over 1,000,000 bytes are rejected, which ends the reader thread through run's
        // catch.
        if (messageSize > 1000000) throw new Exception("The client's command has an incorrect size: Command Length");

        readedLength = 0;
        receivedata = new byte[messageSize];
        // Example: a header giving 10 may be filled by reads of 6 then 4; a size of 0 skips the
        // loop and returns an empty array.
        while (readedLength < messageSize)
        {
            int length = mSocketChanel.socket().getInputStream().read(receivedata, readedLength, messageSize - readedLength);
            // Unlike the header loop, a zero-length read also counts as failure here.
            if (length <= 0)
            {
                throw new Exception("The client's command has an incorrect size: Command Length");
            }
            readedLength += length;
        }

        data = receivedata;
        return data;
    }

    public void Dispose()
    {
        try
        {
            if (SeDiDriverClient.sDisconnectTime <= 0) {
                SeDiDriverClient.sDisconnectTime = System.currentTimeMillis();
            }

            // Clearing the handler first stops later failures, including the reader thread's
            // exception once the socket closes, from reaching SocketManager.
            mHandler = null;
            if(mSocketChanel != null) {
                mSocketChanel.socket().close();
                mSocketChanel.close();
                LogUtil.log(1,"Dispose");
            }
        }
        catch (Exception e)
        {
            ToastHelper.showError(71, e);
        }
    }

    public boolean IsConnected()
    {
        // mSocketThread is set only after the channel has connected, so a non-null thread implies
        // a non-null channel; the thread must also still be alive.
        return mSocketThread != null && mSocketChanel.isConnected() && mSocketThread.isAlive();
    }

    /**
     * Builds for which an unknown host does not trigger reserve-server rotation.
     */
    private boolean isIgnoredAppBuild() {
        return Application.isBuildType(BuildTypes.LiveTaxi) ||
               Application.isBuildType(BuildTypes.UjeEdu) ||
               Application.isBuildType(BuildTypes.Busvan) ||
               Application.isBuildType(BuildTypes.Snt);
    }
}
