/*
 * Handles named commands with string arguments and byte data.
 */
package sedi.android.ui;

public interface CommandReceiver {
    boolean canHandleCommand(String command);

    void onCommandReceived(String command, String[] args, byte[] data);
}
