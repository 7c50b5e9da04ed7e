/*
 * Checks that a command built by ServerCommandBuilder and passed to
 * ServerConnection.HandleOldCommand reaches the handler given to reset as one MessageObject. That
 * message is tagged ISDA and carries the command name and an array of name=value arguments. The
 * handler runs on the Robolectric main looper, so the test idles the looper before it reads the
 * list.
 */
package sedi.android.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import sedi.android.net.socket_helper.SocketManager;

@RunWith(RobolectricTestRunner.class)
public class ServerConnectionTest {

    @Test
    public void oldCommandFromBuilderIsReadBackAsNameAndArguments() {
        List<MessageObject> received = new ArrayList<>();
        ServerConnection connection = new ServerConnection();
        // The shared SocketManager singleton's event handler is set to null before the connection
        // is reset.
        SocketManager.GetInstance().SetSocketEventHandler(null);
        connection.reset(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                received.add((MessageObject) msg.obj);
            }
        });

        ServerCommandBuilder builder = new ServerCommandBuilder();
        builder.setCommandName("getbalanceinfo");
        // clean drops the first command name, so only cancel and its one argument are built, and
        // exactly one message arrives.
        builder.clean();
        builder.setCommandName("cancel");
        builder.addArgument("order", "17");
        connection.HandleOldCommand(builder.buildCommand());
        // Messages posted to the main looper wait until idle runs them.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, received.size());
        MessageObject message = received.get(0);
        assertTrue(message.isMessage("ISDA"));
        assertEquals("cancel", message.getArguments()[0]);
        // Each argument arrives as a single name=value string.
        assertArrayEquals(new String[] { "order=17" }, (String[]) message.getArguments()[1]);
    }
}
