/*
 * Exercises ContactFileManager's storage of contacts and messages, kept per driver id, through its
 * static API. The test sets a current driver id, adds a contact and its messages, then reads back
 * headers and full contacts. It checks message count, the new-message flag, replacement on a
 * repeated message id, order, non-ASCII text, message type, status and date. Switching the driver
 * id shows that contacts are kept per driver, and removal is checked last.
 */
package sedi.android.save_data_helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sedi.android.consts.DriverMessageType;
import sedi.android.messaging.Contact;
import sedi.android.messaging.MessageInfo;
import sedi.android.messaging.MessageStatus;

@RunWith(RobolectricTestRunner.class)
public class ContactFileManagerTest {

    @Test
    public void contactAndItsMessagesSurviveAReload() throws Exception {
        // Every call below acts on the data of this driver id until it is changed.
        ContactFileManager.setCurrentDriverId(42);
        Contact contact = new Contact(7, "Dispatcher");
        ContactFileManager.AddContact(contact);
        DateTime sent = new DateTime(2024, 5, 1, 10, 30);
        // Incoming with status Received, which is what makes HasNewMessage true below.
        MessageInfo hello = new MessageInfo(101, "Hello", sent, true, MessageStatus.Received, DriverMessageType.Chat);
        // The non-ASCII text checks that text is stored and read back unchanged. This message is
        // outgoing and already Read.
        MessageInfo news = new MessageInfo(102, "Новости", sent.plusMinutes(5), false, MessageStatus.Read,
                DriverMessageType.Announcement);
        ContactFileManager.AddMessageToContact(contact, hello);
        ContactFileManager.AddMessageToContact(contact, news);
        ContactFileManager.AddMessageToContact(contact, hello); // same id again: replaced, not doubled

        // GetAllContacts(true) returns headers, and the count is 2 because adding hello again
        // replaced it.
        Contact header = ContactFileManager.GetAllContacts(true)[0];
        assertEquals(7, header.GetId());
        assertEquals("Dispatcher", header.GetName());
        assertEquals(2, header.GetMessageCount());
        assertTrue(header.HasNewMessage());

        // Marking hello as read clears the new-message flag checked at the end.
        ContactFileManager.MarkMessageAsRead(contact, hello);
        // GetContact loads the full contact with its messages.
        MessageInfo[] messages = ContactFileManager.GetContact(7).GetMessages();
        assertEquals(2, messages.length);
        // Message 102, dated five minutes later, comes first in the returned array.
        assertEquals(102, messages[0].GetMessageId());
        assertEquals("Новости", messages[0].GetMessageText());
        assertEquals(DriverMessageType.Announcement, messages[0].getDriverMessageType());
        assertFalse(messages[0].IsIncoming());
        assertEquals("Hello", messages[1].GetMessageText());
        assertEquals(MessageStatus.Read, messages[1].GetMessageStatus());
        // The date comes back with its exact millis.
        assertEquals(sent.getMillis(), messages[1].GetMessageDate().getMillis());
        assertTrue(messages[1].IsIncoming());
        assertFalse(ContactFileManager.GetAllContacts(true)[0].HasNewMessage());

        ContactFileManager.setCurrentDriverId(43);
        // Under another driver id the contact list is empty.
        assertEquals(0, ContactFileManager.GetAllContacts(true).length);
        ContactFileManager.setCurrentDriverId(42);
        // The id is switched back first so that the removal applies to the first driver's contact.
        ContactFileManager.RemoveContact(contact);
        assertNull(ContactFileManager.GetContact(7));
    }
}
