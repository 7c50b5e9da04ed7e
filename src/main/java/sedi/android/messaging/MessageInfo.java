/*
 * Represents one chat message and converts it to and from a binary record: id (4), status byte,
 * incoming byte, date (8), text bytes, then type (4). The text has no length prefix, so a record
 * can be decoded only from an array that holds exactly one message; Contact makes this possible by
 * prefixing each record with its length. Message types travel as codes 1 to 5; any other type is
 * written as 0, and an unknown code reads back as Chat. Only Read survives a status round trip:
 * every other status is written as 0 and read back as Received.
 */
package sedi.android.messaging;

import java.nio.ByteBuffer;
import java.util.Vector;

import org.joda.time.DateTime;

import ru.dobrimir.driver.R;

import sedi.android.Application;
import sedi.android.consts.DriverMessageType;
import sedi.tinytinarytormatter.BinaryConverter;
import sedi.tinytinarytormatter.ByteBufferWrapper;

public class MessageInfo {
    private Contact m_parentContact;
    private DateTime m_messageDate;
    private String m_messageText;
    private boolean m_isIncoming;
    private MessageStatus m_messageStatus;
    private int m_messageLocalId;
    private int m_messageId;
    private int m_messageType;

    public MessageInfo() {
    }

    public MessageInfo(int messageId, String textMessage, DateTime receivedTime, boolean isIncoming, MessageStatus messageStatus, DriverMessageType type) {
        m_messageId = messageId;
        m_messageText = textMessage;
        m_messageDate = receivedTime;
        m_isIncoming = isIncoming;
        m_messageStatus = messageStatus;
        m_messageType = convertTypeToInt(type);
    }

    /**
     * Codes 1 to 5 follow the enum cases here. Any other constant maps to 0, which
     * convertIntToType turns into Chat.
     */
    private int convertTypeToInt(DriverMessageType driverMessageType) {
        switch (driverMessageType) {
            case Chat:
                return 1;
            case Announcement:
                return 2;
            case MajorAnnouncement:
                return 3;
            case LinkTopMost:
                return 4;
            case MessageTopMost:
                return 5;
            default:
                return 0;
        }
    }
    private DriverMessageType convertIntToType(int messageType) {
        switch (messageType) {
            case 1:
                return DriverMessageType.Chat;
            case 2:
                return DriverMessageType.Announcement;
            case 3:
                return DriverMessageType.MajorAnnouncement;
            case 4:
                return DriverMessageType.LinkTopMost;
            case 5:
                return DriverMessageType.MessageTopMost;
            default:
                return DriverMessageType.Chat;
        }
    }

    /**
     * The text length is the record length minus 18, so a 30-byte record holds 12 text bytes.
     */
    public MessageInfo(byte[] bytes) {
        ByteBufferWrapper bufferWrapper = new ByteBufferWrapper(bytes);
        m_messageId = bufferWrapper.getInt();
        m_messageStatus = (bufferWrapper.GetByte() == 1) ? MessageStatus.Read : MessageStatus.Received;
        m_isIncoming = (bufferWrapper.GetByte() == 1);
        byte[] bytesLong = bufferWrapper.getBytes(8);
        m_messageDate = new DateTime(BinaryConverter.ToDateTime(bytesLong));
        // The text lies between the first 14 bytes (4+1+1+8) and the 4-byte type at the end.
        byte[] bytesMessage = bufferWrapper.getBytes(bytes.length - (14 + 4));
        m_messageText = BinaryConverter.ToString(bytesMessage);
        m_messageType = bufferWrapper.getInt();

    }

    /**
     * Messages from server history arrive already Read. A type that maps to 0 throws
     * AssertionError, so only the five coded types are accepted.
     */
    public MessageInfo(MobileMessage mobileMessage) {
        m_messageId = mobileMessage.getMessageId();
        m_messageText = mobileMessage.getMessage();
        m_messageDate = mobileMessage.getServerTime();
        m_isIncoming = mobileMessage.isIncoming();
        this.m_messageStatus = MessageStatus.Read;
        int type = convertTypeToInt(mobileMessage.mDriverMessageType);
        if(type == 0)
            throw new AssertionError();
        this.m_messageType = convertTypeToInt(mobileMessage.getDriverMessageType());
    }

    public DriverMessageType getDriverMessageType(){
        return  convertIntToType(this.m_messageType);
    }


    public void SetParentContact(Contact parentContact) {
        m_parentContact = parentContact;
    }

    public int GetMessageLocalId() {
        return m_messageLocalId;
    }

    /**
     * Contact sets this to the list size right after inserting the message.
     */
    public void SetMessageLocalId(int messageLocalId) {
        m_messageLocalId = messageLocalId;
    }

    public String GetMessageText() {
        return m_messageText;
    }

    public void SetMessageText(String value) {
        m_messageText = value;
    }

    public DateTime GetMessageDate() {
        return m_messageDate;
    }

    public boolean IsIncoming() {
        return m_isIncoming;
    }

    public MessageStatus GetMessageStatus() {
        return m_messageStatus;
    }

    public void SetMessageStatus(MessageStatus messageStatus) {
        m_messageStatus = messageStatus;
    }

    public int GetMessageId() {
        return m_messageId;
    }

    @Override
    public String toString() {
        String time = "["+m_messageDate.toString("HH:mm")+"]";        String message;
        String iam = Application.getInstance().getString(R.string.Iam);
        // Incoming messages use the parent contact's name, so SetParentContact must have been
        // called first; outgoing messages use the Iam string. The result looks like "[HH:mm]
        // name:", then a newline and the text.
        String user = m_isIncoming ? m_parentContact.GetName() : iam;
        message = time + " " + user + ":\n" + m_messageText;
        return message;
    }

    /**
     * The field order matches the byte-array constructor, and the status byte is 1 only for Read.
     */
    public byte[] GetBytes() {
        Vector<byte[]> vectorArray = new Vector<>();
        vectorArray.add(BinaryConverter.ToBinary(m_messageId));
        vectorArray.add(new byte[] {(byte) ((m_messageStatus == MessageStatus.Read) ? 1 : 0)});
        vectorArray.add(new byte[] {(byte) ((m_isIncoming) ? 1 : 0)});
        vectorArray.add(BinaryConverter.ToBinary(m_messageDate));
        vectorArray.add(BinaryConverter.ToBinary(m_messageText));
        vectorArray.add(BinaryConverter.ToBinary(m_messageType));
        vectorArray.trimToSize();
        int iCountBytes = 0;
        for (int i = 0; i < vectorArray.size(); i++) iCountBytes += vectorArray.get(i).length;

        ByteBuffer buff = ByteBuffer.allocate(iCountBytes);
        for (byte[] res : vectorArray) {
            buff.put(res);
        }
        return buff.array();
    }

    public int GetSize(){
        // Fixed part is 14 bytes (id 4, status 1, incoming 1, date 8), then the text bytes and the
        // 4-byte type. Contact uses it to step between records.
        return 4 + 1 + 1 + 8 + BinaryConverter.ToBinary(m_messageText).length + 4;
    }

    public Contact getContact() {
        return m_parentContact;
    }

    /**
     * The status byte sits right after the 4-byte id. A record's start offset, such as one from
     * Contact.GetOffsetBytesFromMessage, plus 4 therefore addresses it.
     */
    public int GetStatusOffset(){
        return 4;
    }
}
