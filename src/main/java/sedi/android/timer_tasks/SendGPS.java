package sedi.android.timer_tasks;

import java.util.TimerTask;

import sedi.android.utils.LogUtil;

/** Timer tick that hands the GPS send over to its acceptor. */
public class SendGPS extends TimerTask {
    private final ITimerTaskAcceptor mAcceptor;

    public SendGPS(ITimerTaskAcceptor acceptor) {
        mAcceptor = acceptor;
    }

    @Override
    public void run() {
        try {
            mAcceptor.sendGPSTimer();
        } catch (Exception e) {
            // an exception would cancel the Timer for good
            LogUtil.log(e);
        }
    }
}
