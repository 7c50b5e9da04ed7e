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
    private static final String[] PERMISSIONS = {
            Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS};

    /** The intent PhoneDialer.call builds when a phone permission is missing. */
    private static Intent callIntent(Application app) {
        Intent intent = new Intent(app, PermisionActivity.class);
        intent.putExtra(PermisionActivity.KEY_NUMBER_DATA, "+79001234567");
        intent.putExtra(PermisionActivity.KEY_TYPE_PERMISSIONS_KEY, "CALL");
        intent.putExtra(PermisionActivity.KEY_PERMISSIONS_KEY, PERMISSIONS);
        return intent;
    }

    @Test
    public void asksForThePermissionsAndCallsOnceGranted() {
        Application app = RuntimeEnvironment.getApplication();
        PermisionActivity activity = Robolectric.buildActivity(PermisionActivity.class, callIntent(app)).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
        assertNull(shadow.getNextStartedActivity());

        shadowOf(app).grantPermissions(PERMISSIONS);
        activity.onRequestPermissionsResult(request.requestCode, PERMISSIONS, new int[]{
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        Intent call = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+79001234567", call.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void placesNoCallWhenOneIsRefused() {
        Application app = RuntimeEnvironment.getApplication();
        PermisionActivity activity = Robolectric.buildActivity(PermisionActivity.class, callIntent(app)).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        int requestCode = shadow.getLastRequestedPermission().requestCode;

        activity.onRequestPermissionsResult(requestCode, PERMISSIONS, new int[]{
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});

        assertNull(shadow.getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void callsAtOnceWhenAlreadyGranted() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PERMISSIONS);
        PermisionActivity activity = Robolectric.buildActivity(PermisionActivity.class, callIntent(app)).setup().get();

        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals("tel:+79001234567", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
