/*
 * Lazily created singleton around an Otto Bus. post delivers at once when called on the main
 * thread and otherwise queues the delivery on a Handler bound to the main looper; postAfterDelay
 * always goes through that Handler.
 */
package sedi.android.otto;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/** The app's event bus: events posted from any thread are delivered on the main thread. */
public class SediBus {
    private static SediBus sInstance;

    /**
     * ThreadEnforcer.ANY turns off Otto's own thread check; main-thread delivery is left to the
     * Handler instead.
     */
    private final Bus mBus = new Bus(ThreadEnforcer.ANY);
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * synchronized so that two threads calling at once cannot create two buses.
     */
    public static synchronized SediBus getInstance() {
        if (sInstance == null)
            sInstance = new SediBus();
        return sInstance;
    }

    public void register(Object subscriber) {
        mBus.register(subscriber);
    }

    public void unregister(Object subscriber) {
        mBus.unregister(subscriber);
    }

    public void post(Object event) {
        // On the main thread the post is synchronous and subscribers have run before it returns;
        // from other threads it returns at once.
        if (Looper.myLooper() == Looper.getMainLooper())
            mBus.post(event);
        else
            mHandler.post(() -> mBus.post(event));
    }

    /** Posts the event after delaySeconds seconds. */
    public void postAfterDelay(Object event, int delaySeconds) {
        // Always queued, even from the main thread; 3 gives 3000 ms, and multiplying by a long
        // avoids int overflow.
        mHandler.postDelayed(() -> mBus.post(event), delaySeconds * 1000L);
    }
}
