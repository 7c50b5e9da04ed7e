/*
 * Thrown for a command when there is no server connection.
 */
package sedi.android.net.remote_command.Exceptions;

public class ServiceConnectionException extends Exception {
    public ServiceConnectionException() {
        super("No connection to the server");
    }
}
