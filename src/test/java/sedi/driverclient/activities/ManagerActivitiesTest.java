/*
 * Checks which screen the ongoing notification opens by building ManagerActivities from a plain
 * intent and reading the next activity it starts. The static BaseActivity.Instance is set before
 * each creation, so the result depends on that shared field. With it null, Launcher is started and
 * the screen finishes. With a last screen kept, that screen is started again with
 * FLAG_ACTIVITY_REORDER_TO_FRONT.
 */
package sedi.driverclient.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sedi.driverclient.Launcher;
import sedi.driverclient.activities.base_activity.BaseActivity;
import sedi.driverclient.activities.subscription_activity.SubscriptionListActivity;

@RunWith(RobolectricTestRunner.class)
public class ManagerActivitiesTest {

    /** The ongoing notification's intent, as NotificationHelper builds it. */
    private static ManagerActivities openFromNotification() {
        return Robolectric.buildActivity(ManagerActivities.class,
                new Intent(RuntimeEnvironment.getApplication(), ManagerActivities.class)).create().get();
    }

    @Test
    public void bringsTheLastScreenBackOrStartsTheApp() {
        BaseActivity.Instance = null;
        ManagerActivities first = openFromNotification();
        assertEquals(Launcher.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertTrue(first.isFinishing());

        // get() without create() gives the activity object without running its lifecycle, which is
        // enough to serve as the kept instance.
        BaseActivity.Instance = Robolectric.buildActivity(SubscriptionListActivity.class).get();
        Intent front = shadowOf(openFromNotification()).getNextStartedActivity();
        assertEquals(SubscriptionListActivity.class.getName(), front.getComponent().getClassName());
        assertTrue((front.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
    }
}
