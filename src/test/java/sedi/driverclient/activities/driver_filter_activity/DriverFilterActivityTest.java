/*
 * Tests a full round trip of the driver filter screen against a DispatchPeer server. On setup the
 * activity requests GetDriverFilter and shows the MaxDistanceToOrder it gets back. On save it
 * sends SaveDriverFilter with the edited value. After the server answers true, the activity
 * finishes and MainViewManager holds the saved distance, so the save must update app state as well
 * as the server.
 */
package sedi.driverclient.activities.driver_filter_activity;

import static org.junit.Assert.assertEquals;
import static sedi.driverclient.activities.DispatchPeer.idleUntil;

import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.dobrimir.driver.R;

import sedi.android.net.remote_command.RemoteCommand;
import sedi.android.ui.MainViewManager;
import sedi.configuration.MobileDriverFilter;
import sedi.driverclient.activities.DispatchPeer;

@RunWith(RobolectricTestRunner.class)
public class DriverFilterActivityTest {
    private DispatchPeer mServer;

    @Before
    public void connect() throws Exception {
        mServer = new DispatchPeer();
    }

    @After
    public void close() throws Exception {
        mServer.close();
    }

    /** The display-filters dialog opens the screen when the server lets the driver edit the filter. */
    @Test
    public void showsTheServersFilterAndSavesTheEditedDistance() throws Exception {
        DriverFilterActivity activity = Robolectric.buildActivity(DriverFilterActivity.class,
                DriverFilterActivity.getIntent(RuntimeEnvironment.getApplication())).setup().get();
        EditText distance = activity.findViewById(R.id.etMaxDistanceToOrder);

        RemoteCommand get = mServer.receive();
        assertEquals("GetDriverFilter", get.Command);
        MobileDriverFilter stored = new MobileDriverFilter();
        // MakeDriverEditFilter is true to match how the screen is reached. The distance of 15 is
        // the value the field must show once the reply is handled.
        stored.MakeDriverEditFilter = true;
        stored.MaxDistanceToOrder = 15;
        mServer.reply(get, stored);
        idleUntil(() -> distance.getText().toString().equals("15"));

        distance.setText("20");
        activity.findViewById(R.id.btnSaveDriverFilter).performClick();
        RemoteCommand save = mServer.receive();
        assertEquals("SaveDriverFilter", save.Command);
        // The filter parameter is read back as MobileDriverFilter, and a delta of 0 requires
        // exactly the 20 typed into the field.
        assertEquals(20, ((MobileDriverFilter) save.GetParameter("filter", MobileDriverFilter.class)).getMaxDistanceToOrder(), 0);
        mServer.reply(save, true);

        // The screen finishes only after the true reply has been handled, so waiting for that puts
        // the MainViewManager check after the save.
        idleUntil(activity::isFinishing);
        assertEquals(20, MainViewManager.GetInstance().getDriverFilter().getMaxDistanceToOrder(), 0);
    }
}
