package sedi.android.net;

/**
 * Payload of a handler Message: a short message name and its arguments.
 */
public class MessageObject {
    private final String mMessage;
    private final Object[] mArguments;

    public MessageObject(String message, Object... arguments) {
        mMessage = message;
        mArguments = arguments;
    }

    public boolean isMessage(String message) {
        return mMessage.equals(message);
    }

    public Object[] getArguments() {
        return mArguments;
    }
}
