/*
 * Verifies that ServerService calls reach SediBus subscribers on the main thread. A balance update
 * is raised from a separate thread, and the subscriber records the event and the thread it ran on
 * once the main looper is idled. A photo control request is then checked to arrive only after ten
 * seconds of looper time, with idleFor advancing Robolectric's clock.
 */
package sedi.android.otto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.squareup.otto.Subscribe;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sedi.android.net.remote_command.ServerService;
import sedi.android.net.transfer_object.PhotoControlInfo;

@RunWith(RobolectricTestRunner.class)
public class SediBusTest {

    /**
     * Keeps the last event of each type and the thread that delivered the balance event.
     */
    public static class Subscriber {
        Events.BalanceUpdateEvent balance;
        Thread balanceThread;
        Events.PhotocontrolEvent photoControl;

        @Subscribe
        public void onBalance(Events.BalanceUpdateEvent event) {
            balance = event;
            balanceThread = Thread.currentThread();
        }

        @Subscribe
        public void onPhotoControl(Events.PhotocontrolEvent event) {
            photoControl = event;
        }
    }

    @Test
    public void serverPushesReachTheSubscriberOnTheMainThread() throws Exception {
        Subscriber subscriber = new Subscriber();
        SediBus.getInstance().register(subscriber);
        try {
            // The call runs on another thread and is joined, so it comes from a non-main thread
            // and has finished before the looper is idled.
            Thread socketThread = new Thread(() -> ServerService.GetInstance().SendBalanceUpdate(150.5, 20, 3, 7));
            socketThread.start();
            socketThread.join();
            // Delivery is queued on the main looper, and idle runs it.
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(150.5, subscriber.balance.getBalance(), 0.0);
            assertEquals(20, subscriber.balance.getCredit(), 0.0);
            assertEquals(3, subscriber.balance.getLocked(), 0.0);
            assertEquals(7, subscriber.balance.getBonus(), 0.0);
            // Shows that the event was handed to the main thread and not delivered on
            // socketThread.
            assertEquals(Looper.getMainLooper().getThread(), subscriber.balanceThread);

            // a photo control request is delivered 10 s later
            ServerService.GetInstance().NeedPhotoControl("Take photos", new PhotoControlInfo());
            // After nine seconds of simulated time the event is still pending.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
            assertNull(subscriber.photoControl);
            // One more second reaches the delay and delivers the event.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals("Take photos", subscriber.photoControl.getMessage());
        } finally {
            // Unregistered in finally so the singleton bus keeps no subscriber into later tests.
            SediBus.getInstance().unregister(subscriber);
        }
    }
}
