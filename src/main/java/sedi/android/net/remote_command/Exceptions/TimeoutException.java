/*
 * Thrown when the server gives no reply within the wait.
 */
package sedi.android.net.remote_command.Exceptions;

public class TimeoutException extends Exception {
    public TimeoutException() {
        super("The server did not answer in time");
    }
}
