package sedi.android.net.remote_command;

/**
 * Set releases one Wait (or the next one to come); the event then resets itself.
 */
public class AutoResetEvent {
    private boolean mSignaled;

    public synchronized boolean Wait(long timeout) throws InterruptedException {
        long end = System.currentTimeMillis() + timeout;
        while (!mSignaled) {
            long left = end - System.currentTimeMillis();
            if (left <= 0)
                return false;
            wait(left);
        }
        mSignaled = false;
        return true;
    }

    public synchronized void Set() {
        mSignaled = true;
        notify();
    }
}
