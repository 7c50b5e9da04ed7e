package sedi.driverclient.activities.driver_profile_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import ru.dobrimir.driver.R;

import sedi.android.net.remote_command.DriverClientInitializationData;
import sedi.android.net.transfer_object.ShortNameInfo;
import sedi.android.objects.Driver;
import sedi.driverclient.Host;

@RunWith(RobolectricTestRunner.class)
public class DriverProfileActivityTest {
    private HttpServer mWebApi;

    /** A signed-in driver whose web API gives the profile. */
    @Before
    public void signIn() throws Exception {
        Host.start(); // the app's process, as the phone starts it
        mWebApi = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mWebApi.createContext("/", exchange -> {
            byte[] reply = "{\"Success\":true,\"Profile\":{\"Name\":\"Anna\"}}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        mWebApi.start();
        DriverClientInitializationData data = new DriverClientInitializationData();
        data.SeDiApiUrl = "http://127.0.0.1:" + mWebApi.getAddress().getPort();
        data.SediWebServerApiUrl = data.SeDiApiUrl + "/web";
        Driver.me().setInitializationData(data);
        Driver.me().setNameInfo(new ShortNameInfo(42, "Driver", "licence-key"));
    }

    @After
    public void stopWebApi() {
        mWebApi.stop(0);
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
