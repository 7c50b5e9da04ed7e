package sedi.driverclient.activities.subscription_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static sedi.driverclient.activities.DispatchPeer.idleUntil;

import android.app.AlertDialog;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ru.dobrimir.driver.R;

import sedi.driverclient.activities.StandInSession;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionListActivityTest {
    private StandInSession mSession;

    @Before
    public void signIn() throws Exception {
        mSession = new StandInSession();
    }

    @After
    public void close() throws Exception {
        mSession.close();
    }

    /** A long press on a row offers Delete; the subscription is then gone at the server and from the list. */
    @Test
    public void deletesASubscriptionFromItsRowMenu() throws Exception {
        SubscriptionListActivity activity = Robolectric.buildActivity(SubscriptionListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.lvSubList);
        idleUntil(() -> list.getChildCount() == 1);

        assertTrue(list.getChildAt(0).performLongClick());
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("Delete", menu.getAdapter().getItem(0).toString());
        menu.performItemClick(menu.getChildAt(0), 0, 0);

        idleUntil(() -> list.getChildCount() == 0);
        assertTrue(mSession.standIns.data.find("subscriptions", s -> true).isEmpty());
    }
}
