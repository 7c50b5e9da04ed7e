/*
 * Holds one chat contact and its messages, and converts it to and from the binary form kept by
 * ContactFileManager. A contact read from a file stream holds only its header (id, count, unread
 * flag, name). Its messages are loaded from the file on first need through loadMessageForContact,
 * and until then the count and unread flag come from the stored header. New messages go into the
 * in-memory list, are appended to the file and refresh the adapter on the main thread. The adapter
 * is created only in SetContext and wraps the live message list.
 */
package sedi.android.messaging;

import android.content.Context;
import android.widget.RelativeLayout;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.Vector;

import ru.dobrimir.driver.R;

import sedi.android.async.AsyncAction;
import sedi.android.save_data_helpers.ContactFileManager;
import sedi.android.ui.MainViewManager;
import sedi.android.ui.ThemeSelector;
import sedi.android.ui.ToastHelper;
import sedi.android.ui.adapters.RVMessageAdapter;
import sedi.android.utils.linq.IWhere;
import sedi.android.utils.linq.QueryList;
import sedi.driverclient.SeDiDriverClient;
import sedi.tinytinarytormatter.BinaryConverter;
import sedi.tinytinarytormatter.ByteBufferWrapper;

public class Contact {
    private QueryList<MessageInfo> mMessageInfos;
    /**
     * The count is kept separately from the list so that a header-only contact can still report
     * how many messages the file holds.
     */
    private int mCountMessage;
    private String mName;
    private int mId;
    private RVMessageAdapter mAdapter;
    /**
     * True while only the header has been read. In that state the list is empty, and the count and
     * unread flag come from the stored fields.
     */
    private boolean mOnlyHeader;
    private boolean mHasNewMessage;

    public Contact() {
        mMessageInfos = new QueryList<>();
    }

    public Contact(int contactId, String name) {
        mMessageInfos = new QueryList<>();
        mId = contactId;
        mName = name;
    }

    public Contact(FileInputStream is) throws IOException {
        mMessageInfos = new QueryList<>();
        // The header is 13 bytes: id (4), message count (4), unread flag (1) and name length (4).
        // The name follows, and the message records after it are not read here.
        byte[] buffer = new byte[13];
        is.read(buffer);
        ByteBufferWrapper wrapper = new ByteBufferWrapper(buffer);
        mId = wrapper.getInt();
        mCountMessage = wrapper.getInt();
        mHasNewMessage = wrapper.GetByte()==1;

        int countName = wrapper.getInt();
        byte[] nameBuff = new byte[countName];
        is.read(nameBuff);
        mName = BinaryConverter.ToString(nameBuff);
        mOnlyHeader = true;
    }

    /**
     * Reads a full record: the same header, then countMessage entries, each made of a 4-byte
     * length and that many message bytes.
     */
    public Contact(byte[] data) {
        mMessageInfos = new QueryList<>();
        ByteBufferWrapper wrapper = new ByteBufferWrapper(data);
        mId = wrapper.getInt();
        int countMessage = wrapper.getInt();
        mHasNewMessage = wrapper.GetByte()==1;
        int countName = wrapper.getInt();
        mName = BinaryConverter.ToString(wrapper.getBytes(countName));

        for (int i = 0; i < countMessage; i++) {
            int countBytes = wrapper.getInt();
            byte[] bytesMessage = wrapper.getBytes(countBytes);
            MessageInfo messageInfo = new MessageInfo(bytesMessage);
            mMessageInfos.add(messageInfo);
            messageInfo.SetParentContact(this);
        }
    }

    public void setId(int id) {
        mId = id;
    }

    public void SetContext(Context context) {
        mAdapter = new RVMessageAdapter(mMessageInfos);
    }

    public int GetId() {
        return mId;
    }

    public String GetName() {
        return mName;
    }

    public int GetMessageCount() {
        return mOnlyHeader ? mCountMessage : mMessageInfos.size();
    }

    public MessageInfo[] GetMessages() {
        return mMessageInfos.toArray(new MessageInfo[mMessageInfos.size()]);
    }

    public QueryList<MessageInfo> GetMessagesList() {
        return mMessageInfos;
    }

    /**
     * With isFirst, any message with the same id is dropped and the new one goes to the top, which
     * is how older history is merged in; otherwise it is appended. In header-only mode the list is
     * untouched and only the count, flag and file change.
     */
    public void AddMessage(MessageInfo messageInfo, boolean isFirst)
    {
        ThemeSelector.FlashingButton(SeDiDriverClient.Instance.<RelativeLayout>findViewById(R.id.rlMessageButton));
        if(!mOnlyHeader) {
            if (isFirst) {
                removeDublicate(messageInfo);
                mMessageInfos.add(0, messageInfo);
            } else {
                mMessageInfos.add(messageInfo);
            }
            messageInfo.SetParentContact(this);
            // The local id is the list size after the insert; for example, the third message added
            // gets 3.
            messageInfo.SetMessageLocalId(mMessageInfos.size());
        }
        ContactManager contactManager = ContactManager.GetInstance();
        // Marking messages read before the status check below means a message arriving on the open
        // chat page does not raise the unread flag.
        if (contactManager.GetSelectedContact() == this
                && MainViewManager.GetInstance().isMessagePage()) {
            MarkMessagesAsRead();
        }
        mCountMessage++;
        if (messageInfo.GetMessageStatus() != MessageStatus.Read)
            mHasNewMessage = true;
        ContactFileManager.AddMessageToContact(this, messageInfo);
        updateAdapter();
    }

    private void removeDublicate(MessageInfo messageInfo) {
        QueryList<MessageInfo> matchedMessages =
                mMessageInfos.Where(m -> m.GetMessageId() == messageInfo.GetMessageId());
        if (!matchedMessages.isEmpty()) {
            mMessageInfos.removeAll(matchedMessages);
        }
    }

    public void AddMessage(MessageInfo messageInfo) {
        AddMessage(messageInfo, false);
    }


    /**
     * Rewrites the stored contact by removing and re-adding it, so the file keeps the contact with
     * an empty message list.
     */
    public void ClearMessages() {
        mMessageInfos.clear();
        ContactFileManager.RemoveContact(this);
        ContactFileManager.AddContact(this);
        updateAdapter();
    }

    private void updateAdapter() {
        AsyncAction.runInMainThread(() -> mAdapter.notifyDataSetChanged());
    }

    public boolean HasNewMessage() {
        if(mOnlyHeader)
            return mHasNewMessage;
        return mMessageInfos.Contains(new IWhere<MessageInfo>() {
            @Override
            public boolean Condition(MessageInfo source) {
                return source.GetMessageStatus() != MessageStatus.Read;
            }
        });
    }

    public boolean hasNewAds() {
        if(!isAds()) return false;
        // Loads the messages first, because a header-only contact has an empty list and the check
        // would otherwise always be false.
        if(mOnlyHeader) loadMessageForContact();
        return mMessageInfos.Contains(messageInfo -> !messageInfo.GetMessageStatus().equals(MessageStatus.Read));
    }

    /**
     * Replaces the list with messages from a fresh file read, re-parents them to this instance and
     * sorts them oldest first. The header-only flag is cleared even when the file has no such
     * contact, so the file is not reread. On an exception the flag stays set.
     */
    private void loadMessageForContact() {
        try {
            Contact contact = ContactFileManager.GetContact(mId);
            if (contact != null) {
                mMessageInfos.clear();
                for (MessageInfo messageInfo : contact.mMessageInfos) {
                    mMessageInfos.add(messageInfo);
                    messageInfo.SetParentContact(this);
                }
                Collections.sort(mMessageInfos, (o1, o2) -> o1.GetMessageDate().compareTo(o2.GetMessageDate()));
            }
            mOnlyHeader = false;
        } catch (Exception e) {
            ToastHelper.showError(26, e);
        }
    }

    public void MarkMessagesAsRead() {
        // Unread messages are collected first, so the loop works on a snapshot while statuses
        // change.
        QueryList<MessageInfo> array = mMessageInfos.Where(new IWhere<MessageInfo>() {
            @Override
            public boolean Condition(MessageInfo source) {
                return source.GetMessageStatus() != MessageStatus.Read;
            }
        });

        mHasNewMessage = false;
        for (final MessageInfo info : array) {
            info.SetMessageStatus(MessageStatus.Read);
            ContactFileManager.MarkMessageAsRead(this, info);
            // Each status report to the server runs as its own async task, so one failure is
            // toasted and does not stop the others.
            AsyncAction.run(() -> {
                try {
                    SeDiDriverClient.Instance
                            .getConnection()
                            .sendDataMessageStatus(Integer.toString(info.GetMessageId()), MessageStatus.Read.toString());
                } catch (Exception e) {
                    ToastHelper.showError(27, e);
                }
                return null;
            });
        }
    }

    public RVMessageAdapter GetMessageAdapter() {
        if(mOnlyHeader) {
            loadMessageForContact();
        }
        return mAdapter;
    }

    /**
     * Writes the header with the current count and unread flag. It then writes each loaded message
     * as a 4-byte length plus its bytes, matching the byte-array constructor.
     */
    public byte[] GetBytes() throws UnsupportedEncodingException {
        Vector<byte[]> vector = new Vector<>();
        vector.add(BinaryConverter.ToBinary(mId));
        vector.add(BinaryConverter.ToBinary(GetMessageCount()));
        vector.add(BinaryConverter.ToBinary(HasNewMessage()));
        byte[] nameBin = BinaryConverter.ToBinary(mName);
        vector.add(BinaryConverter.ToBinary(nameBin.length));
        vector.add(nameBin);
        for (MessageInfo info : mMessageInfos) {
            byte[] bytes = info.GetBytes();
            vector.add(BinaryConverter.ToBinary(bytes.length));
            vector.add(bytes);
        }
        vector.trimToSize();
        int iCountBytes = 0;
        for (int i = 0; i < vector.size(); i++) iCountBytes += vector.get(i).length;

        ByteBuffer buff = ByteBuffer.allocate(iCountBytes);
        for (byte[] res : vector) {
            buff.put(res);
        }
        return buff.array();
    }

    /**
     * Returns the offset of a message's bytes within the GetBytes output, or -1 if the message is
     * not in the list. For example, a 6-byte name gives a start of 19, so the first message is at
     * 23. If that message is 30 bytes, the second is at 23 + 30 + 4 = 57.
     */
    public int GetOffsetBytesFromMessage(MessageInfo messageInfo)
        {
            if (!mMessageInfos.contains(messageInfo)) return -1;
            byte[] bytes = BinaryConverter.ToBinary(mName);
            // 3*4 - 3 int, 1 - boolean
            int offset = 4 + 4 + 4 + 1 + bytes.length;
            for (MessageInfo info : mMessageInfos)
            {
                offset += 4;
                if (info == messageInfo) return offset;
                offset += info.GetSize();
            }
            return offset;
        }

    public void SetName(String name) {
        mName = name;
    }

    public boolean isAds() {
        // Ids below -1 count as ads, except -5; for example, -2 counts, while -1 and -5 do not.
        return GetId() < -1 && GetId()!= -5;
    }

    /**
     * Marks only the matching messages read, locally and in the file, with no server report. The
     * unread flag clears only when no unread message remains.
     */
    public void markAdsAsRead(int messageId) {
        QueryList<MessageInfo> messageInfos = mMessageInfos.Where(m -> m.GetMessageId() == messageId);
        for (MessageInfo messageInfo : messageInfos) {
            messageInfo.SetMessageStatus(MessageStatus.Read);
            ContactFileManager.MarkMessageAsRead(this, messageInfo);
        }
        if(!mMessageInfos.Contains(m-> !m.GetMessageStatus().equals(MessageStatus.Read))) {
            mHasNewMessage = false;
        }
    }

    /**
     * Removes messages from memory only; the stored file is not rewritten here.
     */
    public void removeMessageById(int messageId) {
        QueryList<MessageInfo> removableMessages =
                mMessageInfos.Where(m -> m.GetMessageId() == messageId);
        mMessageInfos.removeAll(removableMessages);
        updateAdapter();
    }
}
