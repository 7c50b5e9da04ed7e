/*
 * Keeps the single connection to the server: it builds a SocketWrapper from the address and port
 * stored in Prefs, replaces it on each Connect, and forwards the wrapper's Connected and
 * Disconnected callbacks to the one handler set by SetSocketEventHandler. Initialize must run
 * before Connect so the address and port are filled in. It also holds the connection-step counter
 * that SocketWrapper advances on failed connects.
 */
package sedi.android.net.socket_helper;

import java.io.IOException;

import sedi.android.utils.LogUtil;
import sedi.configuration.Prefs;
import sedi.driverclient.SeDiDriverClient;

public class SocketManager implements SocketWrapperEvents
{
    private static final SocketManager m_instance = new SocketManager();
    private String m_serverAddress;
    private int m_serverPort;
    /**
     * Checked without the lock in Connect, so a caller arriving while a connect is in progress
     * returns at once instead of waiting for it.
     */
    private boolean m_isConnecting;
    private SocketWrapper m_socket;
    private SocketWrapperEvents m_handler;
    private int mConnectStep = 0;
    private Object mSyncObject = new Object();

    public static SocketManager GetInstance()
    {
        return m_instance;
    }

    public void Initialize(String hosturl)
    {
        String serverAddres = Prefs.getString("SERVER_ADDRESS");
        int serverPort = Prefs.getInt("SERVER_PORT");

        m_serverAddress = serverAddres;
        m_serverPort = serverPort;
    }

    public void Connect()
    {
        if (m_isConnecting) return;

        synchronized (mSyncObject) {
            m_isConnecting = true;
            // Disposing the old wrapper first closes its channel before the new one connects.
            if (m_socket != null) m_socket.Dispose();
            m_socket = new SocketWrapper(m_serverAddress, m_serverPort, this);
            m_socket.Connect();
            m_isConnecting = false;
        }
    }

    public boolean IsConnected()
    {
        return m_socket != null && m_socket.IsConnected();
    }

    public void Connected()
    {
        if (m_handler != null) m_handler.Connected();
    }

    public void Disconnected()
    {
        if (m_handler != null) m_handler.Disconnected();
    }

    public void Disconnect()
    {
        if (m_socket == null || !m_socket.IsConnected()) return;

        synchronized (mSyncObject) {
            m_socket.Dispose();
            m_socket = null;
        }
    }

    public void SendCommand(byte[] data) throws IOException
    {
        // Read once into a local so a concurrent Disconnect that nulls m_socket cannot change it
        // between the check and the send.
        SocketWrapper socket = m_socket;
        if (socket == null || !socket.IsConnected()) {
            // A reconnect starts unless the driver client reports a manual disconnect, but the
            // exception is thrown either way, so this command is not sent and the caller must
            // resend it.
            if (!SeDiDriverClient.Instance.IsManualDisconnect()) Connect();
            throw new IOException("Socket is not connected");
        }

        socket.SendCommand(data);
    }

    public void SetSocketEventHandler(SocketWrapperEvents eventHandler) {
        m_handler = eventHandler;
    }

    public int getConnectionStep() {
        return mConnectStep;
    }

    public void setConnectionStep(int connectionStep) {
        LogUtil.log(1, "Connection step is: %d", connectionStep);
        this.mConnectStep = connectionStep;
    }
}
