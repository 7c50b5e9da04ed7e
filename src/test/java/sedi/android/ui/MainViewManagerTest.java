package sedi.android.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static sedi.driverclient.activities.DispatchPeer.idleUntil;

import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sedi.android.messaging.Contact;
import sedi.android.messaging.ContactManager;
import sedi.driverclient.activities.StandInSession;

@RunWith(RobolectricTestRunner.class)
public class MainViewManagerTest {
    private StandInSession mSession;

    @Before
    public void signIn() throws Exception {
        mSession = new StandInSession();
    }

    @After
    public void close() throws Exception {
        mSession.close();
    }

    /** A message from the night dispatcher opens its conversation; scrolling it to the top brings the older ones. */
    @Test
    public void scrollingAConversationToItsTopLoadsOlderMessages() throws Exception {
        mSession.standIns.control("SendMessage fromId=3 messageText=\"Are you free?\"");
        // The contact appears asynchronously, so the test waits before reading it.
        idleUntil(() -> ContactManager.GetInstance().GetContactById(3) != null);
        Contact contact = ContactManager.GetInstance().GetContactById(3);
        MainViewManager.GetInstance().showMessagesPage(contact);
        assertEquals("Are you free?", contact.GetMessages()[0].GetMessageText());

        RecyclerView list = MainViewManager.GetInstance().getMainRecyclerView();
        // A negative vertical offset scrolls toward the top of the conversation.
        list.smoothScrollBy(0, -500);
        // Advancing the main looper a second lets the smooth scroll run to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        idleUntil(() -> contact.GetMessages()[0].GetMessageText().equals("Long queue at the airport tonight."));
        // Older messages are inserted before the existing one, so index 2 holds an older message
        // and the received message moves to the end.
        assertEquals("Roadworks on Main Street until morning.", contact.GetMessages()[2].GetMessageText());
        assertEquals("Are you free?", contact.GetMessages()[contact.GetMessageCount() - 1].GetMessageText());
    }
}
