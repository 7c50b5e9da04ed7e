package sedi.android.messaging;

import org.joda.time.DateTime;

import sedi.android.consts.DriverMessageType;

/**
 * A message from the server's history (GetMessagesByCount, HTTP get_message_history).
 */
public class MobileMessage {
    public int mMessageId;
    public String mMessage;
    public DateTime mServerTime;
    public boolean mIsIncoming;
    // A message sent without a type is a chat message.
    public DriverMessageType mDriverMessageType = DriverMessageType.Chat;

    public int getMessageId() {
        return mMessageId;
    }

    public String getMessage() {
        return mMessage;
    }

    public DateTime getServerTime() {
        return mServerTime;
    }

    public boolean isIncoming() {
        return mIsIncoming;
    }

    public DriverMessageType getDriverMessageType() {
        return mDriverMessageType;
    }
}
