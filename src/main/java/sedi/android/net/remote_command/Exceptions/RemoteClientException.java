package sedi.android.net.remote_command.Exceptions;

/**
 * An error the server reported for a command; the message is the server's text.
 */
public class RemoteClientException extends Exception {
    public final String ExceptionType;

    public RemoteClientException(String message) {
        this(message, null);
    }

    public RemoteClientException(String message, String exceptionType) {
        super(message);
        ExceptionType = exceptionType;
    }
}
