/*
 * Checks that DriverBadgeActivity asks the dispatch server for the badge and shows it. A
 * DispatchPeer acts as the server end; it is created before each test and closed after. The test
 * reads the GetDriverBadge command, replies with a badge and waits for the name to appear. It then
 * builds a second activity and expects the name to be shown with no further exchange, so the badge
 * must be kept between openings.
 */
package sedi.driverclient.activities.driver_badge_activity;

import static org.junit.Assert.assertEquals;
import static sedi.driverclient.activities.DispatchPeer.idleUntil;

import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.dobrimir.driver.R;

import sedi.android.net.remote_command.RemoteCommand;
import sedi.android.objects.DriverBadge;
import sedi.driverclient.activities.DispatchPeer;

@RunWith(RobolectricTestRunner.class)
public class DriverBadgeActivityTest {
    private DispatchPeer mServer;

    @Before
    public void connect() throws Exception {
        mServer = new DispatchPeer();
    }

    @After
    public void close() throws Exception {
        mServer.close();
    }

    /** The order menu's badge item starts the screen with a plain intent. */
    @Test
    public void fetchesTheBadgeOnceAndShowsIt() throws Exception {
        DriverBadgeActivity activity = Robolectric.buildActivity(DriverBadgeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DriverBadgeActivity.class)).setup().get();

        // The first command the activity sends after setup must be the badge request.
        RemoteCommand get = mServer.receive();
        assertEquals("GetDriverBadge", get.Command);
        DriverBadge badge = new DriverBadge();
        badge.DriverName = "Ivan Petrov";
        badge.CarNumber = "A123BC";
        mServer.reply(get, badge);

        TextView name = activity.findViewById(R.id.tvBadgeDriverName);
        // The view changes only after the reply has been processed, so the test polls with
        // idleUntil. The car number is checked once the name is there.
        idleUntil(() -> name.getText().toString().equals("Ivan Petrov"));
        assertEquals("A123BC", ((TextView) activity.findViewById(R.id.tvBadgeCarNumber)).getText().toString());

        // A second opening shows the kept badge at once, with no server reply.
        DriverBadgeActivity again = Robolectric.buildActivity(DriverBadgeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DriverBadgeActivity.class)).setup().get();
        // No receive or reply comes before this check, so the name can only come from the badge
        // kept from the first opening.
        assertEquals("Ivan Petrov", ((TextView) again.findViewById(R.id.tvBadgeDriverName)).getText().toString());
    }
}
