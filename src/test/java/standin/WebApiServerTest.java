/*
 * Puts the web server's URL into Driver as SeDiApiUrl, together with a name info, before any
 * HttpServerManager call. The test loads the driver profile, renames it, saves it, and loads it
 * again to see the new name. The initialization data is cleared after each test because Driver is
 * shared by the whole process.
 */
package standin;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sedi.android.http_server_client.HttpServerManager;
import sedi.android.http_server_client.tansfer_objects.DriverProfile;
import sedi.android.net.remote_command.DriverClientInitializationData;
import sedi.android.net.transfer_object.ShortNameInfo;
import sedi.android.objects.Driver;
import sedi.configuration.Prefs;

/** HttpServerManager against the web API stand-in, as the profile screen uses it. */
@RunWith(RobolectricTestRunner.class)
public class WebApiServerTest {
    private StandIns mStandIns;

    @Before
    public void start() throws Exception {
        mStandIns = StandIns.start();
        Prefs.init(RuntimeEnvironment.getApplication());
        DriverClientInitializationData data = new DriverClientInitializationData();
        data.SeDiApiUrl = mStandIns.web.getUrl();
        // Driver is a process-wide singleton, so this data must be set again before every test; it
        // also decides which URL HttpServerManager talks to.
        Driver.me().setInitializationData(data);
        Driver.me().setNameInfo(new ShortNameInfo(7, "John Driver", "LK-7-3f9a2c"));
    }

    @After
    public void stop() throws Exception {
        mStandIns.stop();
        // Cleared so later tests in the same process do not reach a server that has already been
        // stopped.
        Driver.me().setInitializationData(null);
    }

    @Test
    public void savedProfileIsWhatTheNextLoadGives() throws Exception {
        DriverProfile profile = HttpServerManager.GetInstance().getDriverProfile();
        assertEquals("John", profile.getName());
        profile.setName("Johnny");
        // Comparing with Boolean.TRUE makes a null or false result fail.
        assertEquals(Boolean.TRUE, HttpServerManager.GetInstance().setDriverProfile(profile));
        // A fresh load, not the edited object, must show the new name, so the save really reached
        // the server.
        assertEquals("Johnny", HttpServerManager.GetInstance().getDriverProfile().getName());
    }
}
