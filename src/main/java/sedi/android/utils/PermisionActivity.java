/*
 * An activity that requests the runtime permissions listed in its intent, then performs the
 * requested action. onCreate acts at once when every permission is already held; a missing or
 * empty list counts as all held. Otherwise it asks once, and onRequestPermissionsResult either
 * proceeds or finishes. onPermissionsGranted starts an ACTION_CALL intent only for type CALL and
 * finishes the activity in every case.
 */
package sedi.android.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Asks for the permissions passed in the intent, then does the action they are needed for (type
 * "CALL": dials KEY_NUMBER_DATA). Nothing is done when any of them is refused.
 */
public class PermisionActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {
    public static final String KEY_NUMBER_DATA = "KEY_NUMBER_DATA";
    public static final String KEY_TYPE_PERMISSIONS_KEY = "KEY_TYPE_PERMISSIONS_KEY";
    public static final String KEY_PERMISSIONS_KEY = "KEY_PERMISSIONS_KEY";
    private static final String TYPE_CALL = "CALL";
    private static final int PERMISSIONS_REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] permissions = getIntent().getStringArrayExtra(KEY_PERMISSIONS_KEY);
        if (permissions == null)
            permissions = new String[0];
        if (allGranted(permissions)) {
            onPermissionsGranted();
        } else if (savedInstanceState == null) {
            ActivityCompat.requestPermissions(this, permissions, PERMISSIONS_REQUEST_CODE);
        }
    }

    private boolean allGranted(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSIONS_REQUEST_CODE)
            return;
        // An empty result array, which the system gives when the request is interrupted, counts as
        // refused. Otherwise a single refused permission makes the whole request fail.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults)
            granted &= result == PackageManager.PERMISSION_GRANTED;
        if (granted)
            onPermissionsGranted();
        else
            finish();
    }

    private void onPermissionsGranted() {
        if (TYPE_CALL.equals(getIntent().getStringExtra(KEY_TYPE_PERMISSIONS_KEY))) {
            String number = getIntent().getStringExtra(KEY_NUMBER_DATA);
            Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
            // A failure to start the call is only logged, and the activity still finishes below.
            try {
                startActivity(callIntent);
            } catch (Exception e) {
                LogUtil.log(e);
            }
        }
        finish();
    }
}
