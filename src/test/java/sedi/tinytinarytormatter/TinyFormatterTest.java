/*
 * Serializes a MyOrderSaveHelper with TinyFormatter and reads the same bytes back two ways.
 * BinaryObject lists the field names that were written, and Deserialize rebuilds the object. Every
 * field value must survive, including Cyrillic text, a UTC DateTime, an enum, a double and a null
 * array slot. The second test pins BinaryConverter's byte layout for ints, booleans, strings and
 * DateTime.
 */
package sedi.tinytinarytormatter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import sedi.android.net.transfer_object.MobileOrderInfo;
import sedi.android.net.transfer_object.OrderStatus;
import sedi.android.save_data_helpers.MyOrderSaveHelper;

public class TinyFormatterTest {

    @Test
    public void savedOrdersRoundTripThroughBinaryObject() throws Exception {
        MobileOrderInfo order = new MobileOrderInfo();
        order.OrderId = 42;
        order.OfferOrderMessage = "Улица Ленина 5 → Airport";
        order.StartTime = new DateTime(2024, 5, 1, 10, 30, DateTimeZone.UTC);
        order.Status = OrderStatus.InWay;
        order.OrderCost = 350.75;
        MyOrderSaveHelper saved = new MyOrderSaveHelper();
        // The null second slot checks that the array keeps its length of 2 and that an empty
        // element comes back as null.
        saved.Orders = new MobileOrderInfo[] { order, null };
        saved.CurrentOrderId = 42;
        saved.Status = null;

        byte[] data = TinyFormatter.Serialize(saved);

        // Own declared fields, static ones included; the null Status is not written.
        Set<String> names = new HashSet<>();
        for (BinaryField field : new BinaryObject(data).GetFields())
            names.add(field.Name);
        // FileName is expected even though this test never assigns it, while the null Status must
        // be absent.
        assertEquals(new HashSet<>(Arrays.asList("FileName", "Orders", "CurrentOrderId")), names);

        MyOrderSaveHelper loaded = (MyOrderSaveHelper) TinyFormatter.Deserialize(data, MyOrderSaveHelper.class);
        assertEquals(42, loaded.CurrentOrderId);
        assertNull(loaded.Status);
        assertEquals(2, loaded.Orders.length);
        assertNull(loaded.Orders[1]);
        MobileOrderInfo back = loaded.Orders[0];
        assertEquals(42, back.OrderId);
        assertEquals("Улица Ленина 5 → Airport", back.OfferOrderMessage);
        // The same instant as the StartTime built above, compared in milliseconds so the time zone
        // of the restored value does not matter.
        assertEquals(1714559400000L, back.StartTime.getMillis());
        assertEquals(OrderStatus.InWay, back.Status);
        assertEquals(350.75, back.OrderCost, 0);
        // DispatcherPhone was never set, so it must stay null rather than come back as an empty
        // string.
        assertNull(back.DispatcherPhone);
    }

    @Test
    public void numbersAreLittleEndianAndStringsUtf8() {
        // 10000 is 0x2710; little-endian puts the low byte 0x10 first, then 0x27, padded to four
        // bytes.
        assertArrayEquals(new byte[] { 0x10, 0x27, 0, 0 }, BinaryConverter.ToBinary(10000));
        assertEquals(10000, BinaryConverter.ToInt(new byte[] { 0x10, 0x27, 0, 0 }));
        assertArrayEquals(new byte[] { 1 }, BinaryConverter.ToBinary(true));
        // The output is exactly the two UTF-8 bytes of one Cyrillic letter, so ToBinary for a
        // string adds no length prefix or terminator.
        assertArrayEquals(new byte[] { (byte) 0xD0, (byte) 0x96 }, BinaryConverter.ToBinary("Ж"));
        // Only the millisecond value is compared after the round trip, not the zone.
        assertEquals(1714559400000L, BinaryConverter.ToDateTime(BinaryConverter.ToBinary(new DateTime(1714559400000L))).getMillis());
    }
}
