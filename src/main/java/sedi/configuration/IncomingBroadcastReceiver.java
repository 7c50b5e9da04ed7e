/*
 * A started service that registers a phone-state receiver for as long as it exists and mirrors the
 * state into the static isCallNow flag, which other code reads without binding. onStartCommand
 * returns START_STICKY, so the system may recreate the service after killing it. onDestroy
 * unregisters the receiver and resets the flag.
 */
package sedi.configuration;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.telephony.TelephonyManager;

/**
 * While running, watches the phone's call state: isCallNow is true while a call rings or is in
 * progress.
 */
public class IncomingBroadcastReceiver extends Service {
    public static volatile boolean isCallNow;

    private final BroadcastReceiver mCallStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            // A broadcast without a state extra leaves the flag as it is.
            if (state != null)
                isCallNow = !TelephonyManager.EXTRA_STATE_IDLE.equals(state);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(mCallStateReceiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mCallStateReceiver);
        isCallNow = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
