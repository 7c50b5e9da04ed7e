/*
 * Event types carried on SediBus. Each stores its constructor arguments in final fields and
 * exposes them through getters, so subscribers match on the class and only read the payload. The
 * classes hold values only; when and on which thread they reach subscribers is decided by SediBus.
 */
package sedi.android.otto;

import sedi.android.messaging.MessageInfo;
import sedi.android.net.transfer_object.DriverRating;
import sedi.android.net.transfer_object.PhotoControlInfo;

/** Events posted through SediBus. */
public class Events {

    /**
     * The four account figures travel in one event, so a subscriber updates all of them from a
     * single post.
     */
    public static class BalanceUpdateEvent {
        private final double mBalance;
        private final double mCredit;
        private final double mLocked;
        private final double mBonus;

        public BalanceUpdateEvent(double balance, double credit, double locked, double bonus) {
            mBalance = balance;
            mCredit = credit;
            mLocked = locked;
            mBonus = bonus;
        }

        public double getBalance() {
            return mBalance;
        }

        public double getCredit() {
            return mCredit;
        }

        public double getLocked() {
            return mLocked;
        }

        public double getBonus() {
            return mBonus;
        }
    }

    /**
     * Names by id the photo control to drop, matching the PhotoControlId of a PhotoControlInfo
     * received earlier.
     */
    public static class CancelPhotoControlEvent {
        private final int mPhotocontrolID;

        public CancelPhotoControlEvent(int photocontrolID) {
            mPhotocontrolID = photocontrolID;
        }

        public int getPhotocontrolID() {
            return mPhotocontrolID;
        }
    }

    /** The car moved away while waiting for the customer. */
    public static class MoveInWaiting {
        /**
         * The units of speed and distance are set by whoever posts the event.
         */
        private final int mSpeed;
        private final int mDistance;

        public MoveInWaiting(int speed, int distance) {
            mSpeed = speed;
            mDistance = distance;
        }

        public int getSpeed() {
            return mSpeed;
        }

        public int getDistance() {
            return mDistance;
        }
    }

    public static class OsmrUpdateUriEvent {
        /**
         * The address is passed as text, exactly as the poster gave it.
         */
        private final String mServiceUri;

        public OsmrUpdateUriEvent(String serviceUri) {
            mServiceUri = serviceUri;
        }

        public String getServiceUri() {
            return mServiceUri;
        }
    }

    /**
     * Pairs a text with a photo control request; the request may hold no images, since
     * getImageInfos returns an empty array for null.
     */
    public static class PhotocontrolEvent {
        private final String mMessage;
        private final PhotoControlInfo mPhotoControlInfo;

        public PhotocontrolEvent(String message, PhotoControlInfo photoControlInfo) {
            mMessage = message;
            mPhotoControlInfo = photoControlInfo;
        }

        public String getMessage() {
            return mMessage;
        }

        public PhotoControlInfo getPhotoControlInfo() {
            return mPhotoControlInfo;
        }
    }

    /**
     * The DriverRating colors are null when not rated, so subscribers must handle null before
     * using them.
     */
    public static class RatingUpdateEvent {
        private final DriverRating mRaiting;

        public RatingUpdateEvent(DriverRating raiting) {
            mRaiting = raiting;
        }

        public DriverRating getRaiting() {
            return mRaiting;
        }
    }

    /**
     * Carries one MessageInfo for a subscriber to send.
     */
    public static class SendMessageEvent {
        private final MessageInfo mMessage;

        public SendMessageEvent(MessageInfo message) {
            mMessage = message;
        }

        public MessageInfo getMessage() {
            return mMessage;
        }
    }

    public static class SendOldCommandEvent {
        /**
         * The constructor keeps the caller's array itself, not a copy, so the bytes must not be
         * changed after posting.
         */
        private final byte[] mCommand;

        public SendOldCommandEvent(byte[] command) {
            mCommand = command;
        }

        public byte[] getCommand() {
            return mCommand;
        }
    }

    /** The server asks the driver to pass a message to a phone (SMS or call). */
    public static class SendSMSEvent {
        /**
         * The id stays with the text, phone and type, so a subscriber can tell one request from
         * another.
         */
        private final int mMessageID;
        private final String mMessageText;
        private final String mPhoneTo;
        private final String mMessageType;

        public SendSMSEvent(int messageID, String messageText, String phoneTo, String messageType) {
            mMessageID = messageID;
            mMessageText = messageText;
            mPhoneTo = phoneTo;
            mMessageType = messageType;
        }

        public int getMessageID() {
            return mMessageID;
        }

        public String getMessageText() {
            return mMessageText;
        }

        public String getPhoneTo() {
            return mPhoneTo;
        }

        public String getMessageType() {
            return mMessageType;
        }
    }

    public static class ServerInformationEvent {
        private final String mTitle;
        private final String mMessage;

        /**
         * With this constructor the title stays null, so subscribers must allow an event without a
         * title.
         */
        public ServerInformationEvent(String message) {
            this(null, message);
        }

        public ServerInformationEvent(String title, String message) {
            mTitle = title;
            mMessage = message;
        }

        public String getTitle() {
            return mTitle;
        }

        public String getMessage() {
            return mMessage;
        }
    }
}
