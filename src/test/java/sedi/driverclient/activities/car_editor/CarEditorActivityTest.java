package sedi.driverclient.activities.car_editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentPagerAdapter;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sedi.android.net.remote_command.DriverClientInitializationData;
import sedi.android.net.transfer_object.ShortCarProfileInfo;
import sedi.android.net.transfer_object.ShortNameInfo;
import sedi.android.objects.Driver;

@RunWith(RobolectricTestRunner.class)
public class CarEditorActivityTest {
    private HttpServer mWebApi;

    /** A signed-in driver whose web API answers nothing; the pages build their requests from it. */
    @Before
    public void signIn() throws IOException {
        mWebApi = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mWebApi.createContext("/", exchange -> {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        mWebApi.start();
        DriverClientInitializationData data = new DriverClientInitializationData();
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
        ShortCarProfileInfo car = new Gson().fromJson("{\"Id\":7,\"CarNumber\":\"A123BC\"}", ShortCarProfileInfo.class);

        CarEditorActivity activity = Robolectric.buildActivity(CarEditorActivity.class,
                CarEditorActivity.getIntent(RuntimeEnvironment.getApplication(), car)).setup().get();

        assertEquals("A123BC", activity.getSupportActionBar().getTitle().toString());
        assertEquals(2, activity.tabLayout.getTabCount());
        assertEquals("Details", activity.tabLayout.getTabAt(0).getText().toString());
        assertEquals("Documents", activity.tabLayout.getTabAt(1).getText().toString());

        FragmentPagerAdapter pages = (FragmentPagerAdapter) activity.viewPager.getAdapter();
        assertTrue(pages.getItem(0) instanceof CarEditorFragment);
        assertEquals(7, pages.getItem(0).getArguments().getInt("ID"));
        assertEquals("A123BC", pages.getItem(0).getArguments().getString("NUMBER"));
        assertTrue(pages.getItem(1) instanceof CarEditorPhotoFragment);
        assertEquals(7, pages.getItem(1).getArguments().getInt("ID"));
    }
}
