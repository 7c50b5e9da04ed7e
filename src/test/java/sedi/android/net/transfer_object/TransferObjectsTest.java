/*
 * Checks transfer objects. The first test sends an OrderConfirmationResultInfo with a nested
 * MobileOrderInfo through RemoteCommandHelper's result round trip and verifies each nested field:
 * route points, a UTC DateTime, enums, taximeter mode and customer data. The other tests cover
 * plain logic, namely LatLong validity and equality, and the range check and withholding sum of
 * DriverWithholdingWithInterval.
 */
package sedi.android.net.transfer_object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;

import sedi.android.consts.ClientStatus;
import sedi.android.net.remote_command.RemoteCommand;
import sedi.android.net.remote_command.RemoteCommandHelper;
import sedi.android.orders.CostChangePermission;

public class TransferObjectsTest {

    @Test
    public void takenOrderArrivesWholeInTheConfirmOrderReply() throws Exception {
        MobileCustomerData customer = new MobileCustomerData();
        customer.CustomerName = "Anna";
        customer.CustomerPhone = "+100200";
        MobileOrderInfo order = new MobileOrderInfo();
        order.OrderId = 77;
        order.Route = new LatLong[] { new LatLong(55.75, 37.62), new LatLong(55.8, 37.5) };
        // The time is built in UTC, so the millis checked below do not depend on the default zone
        // of the machine running the test.
        order.StartTime = new DateTime(2024, 5, 1, 10, 30, DateTimeZone.UTC);
        order.Type_2 = OrderType.Preliminary;
        order.ControlTaximeter = TaximeterMode.AutoTurnOnAndUseWhenRouteChanged;
        order.CostChangePermission = CostChangePermission.AllowToIncrease;
        order.CustomerNamesAndPhones = new MobileCustomerData[] { customer };
        order.GroupAllowShowCustomerPhone = true;
        OrderConfirmationResultInfo sent = new OrderConfirmationResultInfo();
        sent.Result = OrderConfirmationResult.Ok;
        sent.OrderInfo = order;
        sent.CurrentOrderId = 77;
        sent.NewStatus = ClientStatus.InWay;

        // The result is sent with a null exception text and then deserialized into the concrete
        // result class.
        RemoteCommand reply = RemoteCommandHelper.GetCommand(RemoteCommandHelper.GetRemoteCommandResult("c1", sent, null));
        OrderConfirmationResultInfo got = (OrderConfirmationResultInfo) RemoteCommandHelper.DeserializeResult(reply.Result, OrderConfirmationResultInfo.class);

        assertEquals(OrderConfirmationResult.Ok, got.Result);
        assertEquals(ClientStatus.InWay, got.NewStatus);
        assertEquals(77, got.CurrentOrderId);
        MobileOrderInfo back = got.OrderInfo;
        assertEquals(77, back.getOrderId());
        assertEquals(2, back.GetRoute().length);
        // LatLong is compared with its own Equals method.
        assertTrue(back.GetRoute()[1].Equals(new LatLong(55.8, 37.5)));
        // These millis match the UTC instant set for StartTime, so any zone shift in the round
        // trip would change the number.
        assertEquals(1714559400000L, back.getStartTime().getMillis());
        assertEquals(OrderType.Preliminary, back.getType());
        // For AutoTurnOnAndUseWhenRouteChanged, taximeter cost use reads false while autostart
        // reads true.
        assertFalse(back.getControlTaximeter().isUseTaximeterCost());
        assertTrue(back.getControlTaximeter().isAutostartTaximeter());
        assertEquals(CostChangePermission.AllowToIncrease, back.CostChangePermission);
        // GroupAllowShowCustomerPhone is set and the one customer has a phone, and with that input
        // hasCustomerPhone is true and the first phone is returned.
        assertTrue(back.hasCustomerPhone());
        assertEquals("+100200", back.getCustomerPhones().get(0));
    }

    @Test
    public void latLongValidityAndEquality() {
        // 200:200 is the maps' "no driver position yet", 0:0 the point sent with GPS off.
        assertFalse(new LatLong(200, 200).isValid());
        // A default-constructed LatLong is invalid.
        assertFalse(new LatLong().isValid());
        // A latitude below -90 is out of range.
        assertFalse(new LatLong(-90.5, 10).isValid());
        assertTrue(new LatLong(-33.9, 151.2).isValid());

        assertTrue(new LatLong(200, 200).Equals(new LatLong(200, 200)));
        // A difference of 0.01 in longitude alone makes the points unequal.
        assertFalse(new LatLong(55.75, 37.62).Equals(new LatLong(55.75, 37.63)));
        // Equals(null) returns false instead of throwing.
        assertFalse(new LatLong(55.75, 37.62).Equals(null));
    }

    @Test
    public void withholdingIsTheFixedSumPlusThePercentOfTheCost() {
        DriverWithholdingWithInterval interval = new DriverWithholdingWithInterval();
        interval.CostFrom = 500;
        interval.CostTo = 1000;
        interval.FixedWithholding = 50;
        interval.PercentWithholding = 10;

        // Both bounds are inclusive: 500 and 1000 are in range, while 499.99 and 1000.5 are out.
        assertFalse(interval.isCostInRange(499.99));
        assertTrue(interval.isCostInRange(500));
        assertTrue(interval.isCostInRange(1000));
        assertFalse(interval.isCostInRange(1000.5));
        // 50 + 10% of 600
        assertEquals(110, interval.getFullWithholdingForCost(600), 1e-9);
    }
}
