/*
 * Stores each contact of the current driver as one file named by the contact id, and reads the
 * files back as Contact objects. Every change reads the saved message records as raw byte arrays,
 * edits that list, and rewrites the whole file through write(), which works out the message count
 * and the unread flag again from the records. All public methods are synchronized on the class, so
 * two of these read-modify-write steps never interleave. sCurrentDriverId picks the folder, so it
 * must be set before the first call, or the folder for id 0 is used.
 */
package sedi.android.save_data_helpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import sedi.android.Application;
import sedi.android.messaging.Contact;
import sedi.android.messaging.MessageInfo;
import sedi.android.utils.LogUtil;
import sedi.tinytinarytormatter.BinaryConverter;
import sedi.tinytinarytormatter.ByteBufferWrapper;

/**
 * Keeps each contact of the current driver in its own file, in Contact's binary layout: id, message count,
 * unread flag, name length, name, then each message as its length and MessageInfo bytes.
 */
public class ContactFileManager {
    private static final String EXTENSION = ".ct";
    // offset of the status byte inside a MessageInfo record (after the 4-byte id); 1 means Read
    private static final int STATUS_OFFSET = 4;

    /**
     * Read by getDir() on every call, so changing it switches which files all later calls see.
     */
    private static int sCurrentDriverId;

    public static synchronized void setCurrentDriverId(int driverId) {
        sCurrentDriverId = driverId;
    }

    /** All saved contacts; with onlyHeader the messages stay on file until the contact loads them. */
    public static synchronized Contact[] GetAllContacts(boolean onlyHeader) throws IOException {
        // Only names ending in .ct are taken, so a .ct.temp left by an interrupted write is
        // skipped; listFiles gives null when the folder can't be listed.
        File[] files = getDir().listFiles((dir, name) -> name.endsWith(EXTENSION));
        if (files == null)
            return new Contact[0];
        // File sorting compares path names as text, so 10.ct comes before 2.ct.
        Arrays.sort(files);
        List<Contact> contacts = new ArrayList<>();
        for (File file : files) {
            if (onlyHeader) {
                try (FileInputStream is = new FileInputStream(file)) {
                    contacts.add(new Contact(is));
                }
            } else {
                contacts.add(new Contact(Files.readAllBytes(file.toPath())));
            }
        }
        return contacts.toArray(new Contact[0]);
    }

    public static synchronized Contact GetContact(int contactId) throws IOException {
        File file = getFile(contactId);
        // A contact with no file gives null, not an empty contact.
        return file.exists() ? new Contact(Files.readAllBytes(file.toPath())) : null;
    }

    /** Writes the contact with the messages it holds, replacing any saved copy. */
    public static synchronized void AddContact(Contact contact) {
        // The file is built only from the messages the contact holds in memory, so records that
        // are on file but not in the contact are dropped.
        List<byte[]> records = new ArrayList<>();
        for (MessageInfo info : contact.GetMessages())
            records.add(info.GetBytes());
        try {
            write(contact.GetId(), contact.GetName(), records);
        } catch (IOException e) {
            LogUtil.log(e);
        }
    }

    public static synchronized void RemoveContact(Contact contact) {
        File file = getFile(contact.GetId());
        if (file.exists() && !file.delete())
            LogUtil.log(2, "Contact file %s not deleted", file.getName());
    }

    /** Adds the message to the contact's file; a saved message with the same id is replaced. */
    public static synchronized void AddMessageToContact(Contact contact, MessageInfo messageInfo) {
        try {
            // A missing file gives an empty list, so the first message creates the file.
            List<byte[]> records = readRecords(contact.GetId());
            // Removing the old record before adding means a message saved again moves to the end
            // of the list.
            removeRecord(records, messageInfo.GetMessageId());
            records.add(messageInfo.GetBytes());
            write(contact.GetId(), contact.GetName(), records);
        } catch (IOException e) {
            LogUtil.log(e);
        }
    }

    public static synchronized void MarkMessageAsRead(Contact contact, MessageInfo messageInfo) {
        try {
            List<byte[]> records = readRecords(contact.GetId());
            // The record arrays are changed in place and then written back; if no record has the
            // id, the file is rewritten unchanged.
            for (byte[] record : records) {
                if (recordId(record) == messageInfo.GetMessageId())
                    record[STATUS_OFFSET] = 1;
            }
            write(contact.GetId(), contact.GetName(), records);
        } catch (IOException e) {
            LogUtil.log(e);
        }
    }

    private static List<byte[]> readRecords(int contactId) throws IOException {
        List<byte[]> records = new ArrayList<>();
        File file = getFile(contactId);
        if (!file.exists())
            return records;
        ByteBufferWrapper wrapper = new ByteBufferWrapper(Files.readAllBytes(file.toPath()));
        // Skips the header in the order write() lays it out: the id, then the count (kept), the
        // unread flag, and the length-prefixed name.
        wrapper.getInt();
        int count = wrapper.getInt();
        wrapper.GetByte();
        wrapper.getBytes(wrapper.getInt());
        for (int i = 0; i < count; i++)
            records.add(wrapper.getBytes(wrapper.getInt()));
        return records;
    }

    private static void removeRecord(List<byte[]> records, int messageId) {
        Iterator<byte[]> iterator = records.iterator();
        while (iterator.hasNext()) {
            if (recordId(iterator.next()) == messageId)
                iterator.remove();
        }
    }

    /**
     * The first four bytes of a MessageInfo record are its id.
     */
    private static int recordId(byte[] record) {
        return new ByteBufferWrapper(record).getInt();
    }

    private static void write(int contactId, String name, List<byte[]> records) throws IOException {
        // The flag is true when any record's status byte is not 1; an empty list gives false.
        boolean hasUnread = false;
        for (byte[] record : records)
            hasUnread |= record[STATUS_OFFSET] != 1;
        byte[] nameBytes = BinaryConverter.ToBinary(name);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(BinaryConverter.ToBinary(contactId));
        out.write(BinaryConverter.ToBinary(records.size()));
        out.write(BinaryConverter.ToBinary(hasUnread));
        out.write(BinaryConverter.ToBinary(nameBytes.length));
        out.write(nameBytes);
        for (byte[] record : records) {
            out.write(BinaryConverter.ToBinary(record.length));
            out.write(record);
        }
        // write a temp file and rename it, so an interrupted write keeps the previous copy
        File file = getFile(contactId);
        File temp = new File(file.getPath() + ".temp");
        try (FileOutputStream os = new FileOutputStream(temp)) {
            os.write(out.toByteArray());
        }
        // If the rename fails, the temp file stays behind and the caller's catch logs the
        // exception.
        if (!temp.renameTo(file))
            throw new IOException("Contact file not saved: " + file.getName());
    }

    private static File getFile(int contactId) {
        return new File(getDir(), contactId + EXTENSION);
    }

    private static File getDir() {
        // For example, driver 42 and contact 5 give files/Contacts/42/5.ct in the app's files
        // folder.
        File dir = new File(Application.getContext().getFilesDir(), "Contacts/" + sCurrentDriverId);
        if (!dir.exists() && !dir.mkdirs())
            LogUtil.log(2, "Contacts folder %s not created", dir.getPath());
        return dir;
    }
}
