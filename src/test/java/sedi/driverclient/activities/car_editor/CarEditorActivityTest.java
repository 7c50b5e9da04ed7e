/*
 * Drives CarEditorActivity under Robolectric against a local HTTP server that answers every
 * request with 404 and no body, so the pages can build and send requests without data coming back.
 * Before each test it starts Host, points the driver's initialization data at that server's port
 * and sets the driver's name info; after each test it stops the server. One test checks the title,
 * the tabs and the fragment arguments built from a car parsed from JSON. The other follows a
 * document photo from the camera intent to the file on disk and checks that its EXIF rotation is
 * applied.
 */
package sedi.driverclient.activities.car_editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.fragment.app.FragmentPagerAdapter;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

import ru.dobrimir.driver.R;

import sedi.android.http_server_client.tansfer_objects.ProfilePhotoType;
import sedi.android.net.remote_command.DriverClientInitializationData;
import sedi.android.net.transfer_object.ShortCarProfileInfo;
import sedi.android.net.transfer_object.ShortNameInfo;
import sedi.android.objects.Driver;
import sedi.driverclient.Host;

@RunWith(RobolectricTestRunner.class)
public class CarEditorActivityTest {
    private HttpServer mWebApi;

    /** A signed-in driver whose web API answers nothing; the pages build their requests from it. */
    @Before
    public void signIn() throws Exception {
        Host.start(); // the app's process, as the phone starts it
        // Port 0 lets the system pick a free port, which is read back through getAddress when the
        // URLs are built.
        mWebApi = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mWebApi.createContext("/", exchange -> {
            // A length of -1 sends the 404 with no response body, as HttpExchange defines it.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        mWebApi.start();
        DriverClientInitializationData data = new DriverClientInitializationData();
        // Both URLs use the same server and differ only in their path prefix; the handler on the
        // root context answers both.
        data.SeDiApiUrl = "http://127.0.0.1:" + mWebApi.getAddress().getPort() + "/api";
        data.SediWebServerApiUrl = "http://127.0.0.1:" + mWebApi.getAddress().getPort() + "/web";
        Driver.me().setInitializationData(data);
        Driver.me().setNameInfo(new ShortNameInfo(42, "Driver", "licence-key"));
    }

    @After
    public void stopWebApi() {
        mWebApi.stop(0);
    }

    /** The car list opens the editor with the car the web API listed. */
    @Test
    public void showsThePropertiesAndPhotoPagesOfTheCar() {
        // Gson fills only Id and CarNumber; every other field of the car keeps its default.
        ShortCarProfileInfo car = new Gson().fromJson("{\"Id\":7,\"CarNumber\":\"A123BC\"}", ShortCarProfileInfo.class);

        CarEditorActivity activity = Robolectric.buildActivity(CarEditorActivity.class,
                CarEditorActivity.getIntent(RuntimeEnvironment.getApplication(), car)).setup().get();

        assertEquals("A123BC", activity.getSupportActionBar().getTitle().toString());
        assertEquals(2, activity.tabLayout.getTabCount());
        assertEquals("Details", activity.tabLayout.getTabAt(0).getText().toString());
        assertEquals("Documents", activity.tabLayout.getTabAt(1).getText().toString());

        FragmentPagerAdapter pages = (FragmentPagerAdapter) activity.viewPager.getAdapter();
        assertTrue(pages.getItem(0) instanceof CarEditorFragment);
        // Each page gets the car through its arguments: id 7 under ID for both pages, and the
        // number under NUMBER for the details page.
        assertEquals(7, pages.getItem(0).getArguments().getInt("ID"));
        assertEquals("A123BC", pages.getItem(0).getArguments().getString("NUMBER"));
        assertTrue(pages.getItem(1) instanceof CarEditorPhotoFragment);
        assertEquals(7, pages.getItem(1).getArguments().getInt("ID"));
    }

    /**
     * The camera gets the file for a car document photo through the app's file provider; a shot taken upright (its
     * pixels landscape, turned by EXIF) is shown and sent upright.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theCameraGetsThePhotoFileThroughTheProvider() throws IOException {
        ShortCarProfileInfo car = new Gson().fromJson("{\"Id\":7,\"CarNumber\":\"A123BC\"}", ShortCarProfileInfo.class);
        CarEditorActivity activity = Robolectric.buildActivity(CarEditorActivity.class,
                CarEditorActivity.getIntent(RuntimeEnvironment.getApplication(), car)).setup().get();
        // Runs the pending main-looper work so the pager's fragments are attached before the
        // fragment manager is searched.
        shadowOf(Looper.getMainLooper()).idle();
        CarEditorPhotoFragment photos = (CarEditorPhotoFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CarEditorPhotoFragment).findFirst().get();

        // Clicking the registration licence view selects which document the photo is for; the menu
        // item then asks for the camera.
        photos.tvCarRegistrationLicence.performClick();
        photos.onMenuItemClick(new RoboMenuItem(R.id.menu_take_photo));

        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The camera must receive a content URI from the provider, not a raw file path.
        Uri shot = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class);
        assertEquals("content", shot.getScheme());

        // Acting as the camera app, this writes a 1600 by 1200 landscape JPEG into whatever file
        // the content URI maps to.
        try (OutputStream out = activity.getContentResolver().openOutputStream(shot)) {
            Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The file behind the URI is expected in the DCIM external files directory, named after
        // the document type in lower case with a .jpg suffix.
        File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DCIM),
                ProfilePhotoType.CarRegistrationLicence.name().toLowerCase() + ".jpg");
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        // ORIENTATION_ROTATE_90 marks the landscape pixels as a portrait shot, so correct handling
        // gives an image taller than it is wide.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // Delivering RESULT_OK for the same intent runs the activity's result handling before the
        // file is read back.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);

        // A correctly turned file decodes as, for example, 1200 wide by 1600 high, which passes
        // the check below.
        Bitmap sent = BitmapFactory.decodeFile(file.getAbsolutePath());
        assertTrue(sent.getWidth() < sent.getHeight());
    }
}
