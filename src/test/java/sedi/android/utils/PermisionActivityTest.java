/*
 * Drives PermisionActivity with the intent PhoneDialer builds for a call. Each test starts the
 * activity under Robolectric, reads the permission request it recorded, and feeds back a result or
 * pre-grants everything. It then checks whether an ACTION_CALL intent was started. startedCall
 * drains the shadow's queue of started activities, so each call to it sees only intents started
 * since the last one.
 */
package sedi.android.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the screen needs nothing from the app's own start
public class PermisionActivityTest {
    /**
     * The order matters: the recorded request is compared to this array element by element.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS};

    /** The intent PhoneDialer.call builds when a phone permission is missing. */
    private static Intent callIntent(Application app) {
        Intent intent = new Intent(app, PermisionActivity.class);
        intent.putExtra(PermisionActivity.KEY_NUMBER_DATA, "+79001234567");
        intent.putExtra(PermisionActivity.KEY_TYPE_PERMISSIONS_KEY, "CALL");
        // The type key "CALL" and the number decide what the activity does once permissions are
        // granted.
        intent.putExtra(PermisionActivity.KEY_PERMISSIONS_KEY, PERMISSIONS);
        return intent;
    }

    /** The call the activity started, or null; the permission request also counts as a started activity. */
    private static Intent startedCall(ShadowActivity shadow) {
        // Draining skips the permission request, which the shadow also records as a started
        // activity.
        for (Intent next = shadow.getNextStartedActivity(); next != null; next = shadow.getNextStartedActivity()) {
            if (Intent.ACTION_CALL.equals(next.getAction()))
                return next;
        }
        return null;
    }

    @Test
    public void asksForThePermissionsAndCallsOnceGranted() {
        Application app = RuntimeEnvironment.getApplication();
        // setup() runs the lifecycle through resume, so the request is recorded before the test
        // reads it.
        PermisionActivity activity = Robolectric.buildActivity(PermisionActivity.class, callIntent(app)).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
        // No call may start before the permissions are answered.
        assertNull(startedCall(shadow));

        // Grants in the shadow as well as through the callback, matching what the system does on a
        // real grant.
        shadowOf(app).grantPermissions(PERMISSIONS);
        // The request code is taken from the recorded request, so the activity treats this as the
        // answer to its own request.
        activity.onRequestPermissionsResult(request.requestCode, PERMISSIONS, new int[]{
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        Intent call = startedCall(shadow);
        // The dialled URI is built from the number extra.
        assertEquals("tel:+79001234567", call.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void placesNoCallWhenOneIsRefused() {
        Application app = RuntimeEnvironment.getApplication();
        PermisionActivity activity = Robolectric.buildActivity(PermisionActivity.class, callIntent(app)).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        int requestCode = shadow.getLastRequestedPermission().requestCode;

        // A single refusal among three answers must block the call.
        activity.onRequestPermissionsResult(requestCode, PERMISSIONS, new int[]{
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});

        assertNull(startedCall(shadow));
        // The screen closes whether or not a call was placed.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void callsAtOnceWhenAlreadyGranted() {
        Application app = RuntimeEnvironment.getApplication();
        // Granting before the activity is built means it should skip the request entirely.
        shadowOf(app).grantPermissions(PERMISSIONS);
        PermisionActivity activity = Robolectric.buildActivity(PermisionActivity.class, callIntent(app)).setup().get();

        // No request was recorded, yet the call still started at once.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals("tel:+79001234567", startedCall(shadowOf(activity)).getDataString());
    }
}
