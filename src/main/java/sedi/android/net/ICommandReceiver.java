/*
 * Listener for server connect, disconnect and incoming old-format commands.
 */
package sedi.android.net;

public interface ICommandReceiver {
    void onServerConnect();

    void onServerDisconnect();

    void receiveCommand(ServerCommandData commandData);
}
