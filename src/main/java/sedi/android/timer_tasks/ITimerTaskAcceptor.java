/*
 * Callback that SendGPS invokes on each timer run to send GPS.
 */
package sedi.android.timer_tasks;

public interface ITimerTaskAcceptor {
    void sendGPSTimer();
}
