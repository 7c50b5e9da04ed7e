package sedi.android.taximeter.v2;

import java.util.Timer;
import java.util.TimerTask;

import org.joda.time.DateTime;

/**
 * Taximeter clock: starts at the given instant and moves on one second every second until
 * cancel(). A restored taximeter restarts it from the saved time.
 */
public class TaximeterTimer extends Timer {

    private DateTime mTime;

    public TaximeterTimer(DateTime start) {
        super(true);
        mTime = start;
        scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                tick();
            }
        }, 1000, 1000);
    }

    private synchronized void tick() {
        mTime = mTime.plusSeconds(1);
    }

    public synchronized DateTime getTime() {
        return mTime;
    }
}
