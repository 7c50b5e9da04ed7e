package sedi.android.messaging;

/**
 * A recipient offered when writing a message: a contact id with its name, whether it is a
 * driver, and a dispatcher's work status (NotWork, Work, IncomingCall, OutgoingCall, Pause).
 */
public class MessageReceiver {
    private String mReceiverId;
    private String mReceiverName;
    private boolean mIsDriver;
    private String mReceiverStatus;

    public MessageReceiver(String receiverId, String receiverName, boolean isDriver, String receiverStatus) {
        mReceiverId = receiverId;
        mReceiverName = receiverName;
        mIsDriver = isDriver;
        mReceiverStatus = receiverStatus;
    }

    public String getReceiverId() {
        return mReceiverId;
    }

    public String getReceiverName() {
        return mReceiverName;
    }

    public boolean getIsDriver() {
        return mIsDriver;
    }

    /**
     * Never null: an unknown status is "".
     */
    public String getReceiverStatus() {
        return mReceiverStatus == null ? "" : mReceiverStatus;
    }
}
