/*
 * Round-trips RemoteCommands through RemoteCommandHelper. A command or a result is built, read
 * back with GetCommand, and then converted to a requested type with GetParameter or
 * DeserializeResult. The tests fix how enums, primitive arrays, boxed arrays holding nulls, null
 * values, missing parameters, booleans and object arrays come back. They also check that a numeric
 * result widens to Long.
 */
package sedi.android.net.remote_command;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import sedi.android.net.transfer_object.MobileOrderInfo;
import sedi.android.net.transfer_object.OrderStatus;

public class RemoteCommandHelperTest {

    @Test
    public void parametersArriveConvertedToTheDeclaredTypes() throws Exception {
        // The four parameters cover an enum, an int array, a boxed array with a null, and a null
        // value. GetCommand reads the built command back as a RemoteCommand.
        RemoteCommand command = RemoteCommandHelper.GetCommand(RemoteCommandHelper.GetRemoteCommand(
                RemoteCommands.CheckSession2, "c1",
                new RemoteParameter("status", OrderStatus.InWay),
                new RemoteParameter("orderIds", new int[] { 5, 7 }),
                new RemoteParameter("offerOrderIds", new Integer[] { 1, null }),
                new RemoteParameter("licenceKey", null)));

        assertEquals("CheckSession2", command.Command);
        assertEquals("c1", command.CommandId);
        // An enum travels as its name and is parsed back for an enum parameter.
        assertEquals("InWay", command.GetParameter("status", String.class));
        assertEquals(OrderStatus.InWay, command.GetParameter("status", OrderStatus.class));
        // A primitive array comes back as int[], while the boxed array keeps its null element.
        assertArrayEquals(new int[] { 5, 7 }, (int[]) command.GetParameter("orderIds", int[].class));
        assertArrayEquals(new Integer[] { 1, null }, (Integer[]) command.GetParameter("offerOrderIds", Integer[].class));
        // A parameter sent as null reads back as null for String.
        assertNull(command.GetParameter("licenceKey", String.class));
        // A name that is not in the command yields the type's default, 0 for int, instead of an
        // error.
        assertEquals(0, command.GetParameter("absent", int.class));
    }

    @Test
    public void repliesConvertToPrimitiveAndArrayTokens() throws Exception {
        // The third argument is the exception text, which is empty here for a successful reply.
        RemoteCommand reply = RemoteCommandHelper.GetCommand(RemoteCommandHelper.GetRemoteCommandResult("r1", true, ""));
        assertTrue(reply.IsResult);
        assertEquals("r1", reply.CommandId);
        assertEquals("", reply.Exception);
        // Result stays a raw token until DeserializeResult converts it. With boolean.class it
        // gives a boxed Boolean.
        assertEquals(Boolean.TRUE, RemoteCommandHelper.DeserializeResult(reply.Result, boolean.class));

        MobileOrderInfo order = new MobileOrderInfo();
        order.OrderId = 9;
        // A null exception text comes back as a null Exception, unlike the empty string in the
        // first reply.
        reply = RemoteCommandHelper.GetCommand(RemoteCommandHelper.GetRemoteCommandResult("r2", new MobileOrderInfo[] { order }, null));
        assertNull(reply.Exception);
        MobileOrderInfo[] orders = (MobileOrderInfo[]) RemoteCommandHelper.DeserializeResult(reply.Result, MobileOrderInfo[].class);
        // The element's fields survive the array round trip.
        assertEquals(9, orders[0].OrderId);
        // Ping unboxes a Long even when the server sent an int.
        assertEquals(5L, RemoteCommandHelper.DeserializeResult(5, Long.class));
    }
}
