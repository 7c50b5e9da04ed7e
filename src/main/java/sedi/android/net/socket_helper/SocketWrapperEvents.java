/*
 * Listener with one callback for gaining a connection and one for losing it.
 */
package sedi.android.net.socket_helper;

public interface SocketWrapperEvents {
    void Connected();

    void Disconnected();
}
