package sedi.driverclient.activities.driver_profile_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import ru.dobrimir.driver.R;

import sedi.driverclient.Host;
import sedi.driverclient.activities.StandInSession;

@RunWith(RobolectricTestRunner.class)
public class DriverProfileActivityTest {
    private StandInSession mSession;

    /** Driver 7 signed in; the profile comes from the stand-in's web API. */
    @Before
    public void signIn() throws Exception {
        Host.start(); // the app's process, as the phone starts it
        mSession = new StandInSession();
    }

    @After
    public void close() throws Exception {
        mSession.close();
    }

    /** The camera gets the files for the driver's photo and a document photo through the app's file provider. */
    @Test
    public void theCameraGetsThePhotoFilesThroughTheProvider() throws Exception {
        DriverProfileActivity activity = Robolectric.buildActivity(DriverProfileActivity.class).setup().get();
        DriverDocumentFragment documents = (DriverDocumentFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DriverDocumentFragment).findFirst().get();
        // the document photos can be replaced once the profile is there
        for (int i = 0; i < 250 && !documents.tvDriverLicence.hasOnClickListeners(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        activity.findViewById(R.id.fabTakePhoto).performClick();
        assertEquals("content", shadowOf(activity).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class).getScheme());

        assertTrue(documents.tvDriverLicence.performClick());
        documents.onMenuItemClick(new RoboMenuItem(R.id.menu_take_photo));
        assertEquals("content", shadowOf(activity).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class).getScheme());
    }
}
