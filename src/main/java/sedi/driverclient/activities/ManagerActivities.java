package sedi.driverclient.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import sedi.driverclient.Launcher;
import sedi.driverclient.activities.base_activity.BaseActivity;

/**
 * Target of the ongoing notification: brings the app's last screen back to the front, or starts
 * the app when none is open; shows nothing itself.
 */
public class ManagerActivities extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseActivity last = BaseActivity.Instance;
        Intent intent;
        if (last != null && !last.isFinishing() && !last.isDestroyed()) {
            intent = new Intent(this, last.getClass());
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        } else {
            intent = new Intent(this, Launcher.class);
        }
        startActivity(intent);
        finish();
    }
}
