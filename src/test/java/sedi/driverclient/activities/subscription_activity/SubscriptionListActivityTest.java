/*
 * Tests deleting a subscription from SubscriptionListActivity with the signed-in session from
 * StandInSession, opened before the test and closed after. A Preliminary subscription is added to
 * the server's subscriptions list so that two rows show together with what the list already holds.
 * A long press on the first row opens a dialog whose first item is Delete. After choosing it, the
 * test waits for one row and checks that the server list also holds one. It also checks that the
 * remaining row has the preliminary background colour.
 */
package sedi.driverclient.activities.subscription_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static sedi.driverclient.activities.DispatchPeer.idleUntil;

import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.google.gson.JsonObject;

import ru.dobrimir.driver.R;

import sedi.android.ui.ThemeSelector;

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

    /**
     * A long press on a row offers Delete; the subscription is then gone at the server and from the
     * list, and the preliminary row left doesn't keep the deleted Rush row's colour.
     */
    @Test
    public void deletesASubscriptionFromItsRowMenu() throws Exception {
        JsonObject prelim = new JsonObject();
        prelim.addProperty("SubscriptionId", 2);
        prelim.addProperty("DriverId", 7);
        prelim.addProperty("Type", "Preliminary");
        prelim.addProperty("TurnedOn", true);
        prelim.addProperty("TimeFrom", "22:00");
        prelim.addProperty("TimeTo", "23:00");
        // The subscription goes into the server data before the activity is built, so the first
        // fetch already includes it.
        mSession.standIns.data.list("subscriptions").add(prelim);
        SubscriptionListActivity activity = Robolectric.buildActivity(SubscriptionListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.lvSubList);
        // The rows appear only after the list has loaded, so the test waits for both before
        // long-pressing the first.
        idleUntil(() -> list.getChildCount() == 2);

        assertTrue(list.getChildAt(0).performLongClick());
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("Delete", menu.getAdapter().getItem(0).toString());
        // performItemClick on position 0 chooses Delete as a tap would.
        menu.performItemClick(menu.getChildAt(0), 0, 0);

        idleUntil(() -> list.getChildCount() == 1);
        assertEquals(1, mSession.standIns.data.find("subscriptions", s -> true).size());
        // RecyclerView reuses row views, so the remaining row may sit in the deleted row's view.
        // Its background must therefore be set again for its own type.
        ColorDrawable background = (ColorDrawable) list.getChildAt(0).findViewById(R.id.llBackground).getBackground();
        assertEquals(ThemeSelector.SubscriptionPrelimBackground(), background.getColor());
    }
}
