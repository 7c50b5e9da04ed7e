/*
 * Keeps one process-wide Intent that NotificationHelper reads for a notification's tap action; it
 * is null until set.
 */
package sedi.driverclient;

import android.content.Intent;

// Holds the intent that notifications open
public class IntentHandler {

    private static final IntentHandler ourInstance = new IntentHandler();
    private Intent mIntent;

    public static IntentHandler getInstance() {
        return ourInstance;
    }

    private IntentHandler() {
    }

    public Intent getIntent() {
        return mIntent;
    }

    public void setIntent(Intent intent) {
        mIntent = intent;
    }

    /**
     * Adds the flags to the passed intent itself, so a null intent throws.
     */
    public void setIntent(Intent intent, int flag) {
        mIntent = intent;
        mIntent.addFlags(flag);
    }
}
