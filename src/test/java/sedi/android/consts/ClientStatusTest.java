/*
 * Pins the numeric code of every ClientStatus and the ordering and working rules between statuses.
 */
package sedi.android.consts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ClientStatusTest {

    // the codes BackgroundGPSDriverWorker.setClientStatus maps back to statuses
    @Test
    public void priorityIsTheStatusCodeTheGpsWorkerReadsBack() {
        // The array index is the expected code, e.g. byCode[5] is Work, so getPriory must return 5
        // for Work.
        ClientStatus[] byCode = {ClientStatus.Unknown, ClientStatus.Free, ClientStatus.InWay, ClientStatus.NearCustomer,
                ClientStatus.DriverWaitCustomer, ClientStatus.Work, ClientStatus.WaitNextOrder, ClientStatus.Alarm,
                ClientStatus.CancelAlarm, ClientStatus.DoneNoClient, ClientStatus.Break, ClientStatus.Busy,
                ClientStatus.Offline, ClientStatus.WithNextOrder, ClientStatus.Forbidden, ClientStatus.NotWork,
                ClientStatus.WorkAllowed, ClientStatus.RoleNotAllowed, ClientStatus.CompleteOrder};
        // Equal lengths force every status to appear, so a constant without a place here fails the
        // test.
        assertEquals(byCode.length, ClientStatus.values().length);
        for (int code = 0; code < byCode.length; code++)
            assertEquals(byCode[code].name(), code, byCode[code].getPriory());
    }

    @Test
    public void orderStagesComeInOrderAndOnlyTheRideCountsAsWork() {
        assertTrue(ClientStatus.before(ClientStatus.InWay, ClientStatus.NearCustomer));
        assertTrue(ClientStatus.before(ClientStatus.DriverWaitCustomer, ClientStatus.Work));
        // before is strict: a status is not before itself, and Work does not precede InWay.
        assertFalse(ClientStatus.before(ClientStatus.Work, ClientStatus.Work));
        assertFalse(ClientStatus.before(ClientStatus.Work, ClientStatus.InWay));

        // Work and WaitNextOrder count as working; waiting at the customer or being free does not.
        assertTrue(ClientStatus.workNow(ClientStatus.Work));
        assertTrue(ClientStatus.workNow(ClientStatus.WaitNextOrder));
        assertFalse(ClientStatus.workNow(ClientStatus.DriverWaitCustomer));
        assertFalse(ClientStatus.workNow(ClientStatus.Free));
    }
}
