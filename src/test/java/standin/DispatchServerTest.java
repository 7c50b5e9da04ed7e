/*
 * Runs the app's sign-in calls against the local dispatch server that StandIns starts. Before each
 * test, Prefs is pointed at that server's loopback port, the main activity is built, and the
 * SocketManager singleton is reset and connected. The test then walks the sign-in steps in order:
 * phone check, registration request, wrong and right SMS key, driver info and session checks.
 * Finally it waits until Driver's API channel equals the web server's URL and full authorization
 * is set. After each test, the activity is finished, the socket closed, the servers stopped and
 * the static flags cleared, because they outlive a single test.
 */
package standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.Consumer;

import sedi.android.consts.ClientStatus;
import sedi.android.net.remote_command.IRemoteCallback;
import sedi.android.net.remote_command.MobileDriverInfo;
import sedi.android.net.remote_command.ServerProxy;
import sedi.android.net.socket_helper.SocketManager;
import sedi.android.net.transfer_object.AuthenticationResult;
import sedi.android.net.transfer_object.MobileAuthenticationInfo;
import sedi.android.net.transfer_object.ShortNameInfo;
import sedi.android.objects.Driver;
import sedi.android.objects.MobileAuthenticationData;
import sedi.configuration.Prefs;
import sedi.driverclient.SeDiDriverClient;

/** The app's sign-in calls (as SmsAuthorizationDialog and UserAuthManager make them) against the dispatch stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DispatchServerTest {
    private static final String PHONE = "+15550001111";
    private StandIns mStandIns;
    private SeDiDriverClient mMain;

    @Before
    public void connect() throws Exception {
        mStandIns = StandIns.start();
        Prefs.init(RuntimeEnvironment.getApplication());
        Prefs.setValue("AUTO_CONNECT", false);
        Prefs.setValue("SERVER_ADDRESS", "127.0.0.1");
        // These settings are written before the activity is built and before Connect, so both see
        // the loopback server and not a stored address.
        Prefs.setValue("SERVER_PORT", mStandIns.dispatch.getPort());
        mMain = Robolectric.buildActivity(SeDiDriverClient.class).setup().get();
        // This static flag is cleared so that the final assertTrue proves this test's sign-in set
        // it, not an earlier test.
        SeDiDriverClient.IsFullAuthorized = false;
        // The SocketManager singleton keeps its step and handler between tests, so both are reset
        // before Initialize and Connect.
        SocketManager.GetInstance().setConnectionStep(0);
        SocketManager.GetInstance().SetSocketEventHandler(null);
        SocketManager.GetInstance().Initialize(null);
        SocketManager.GetInstance().Connect();
    }

    @After
    public void close() throws Exception {
        mMain.finish(); // stops its GPS timer, which would send to a later test's server
        SocketManager.GetInstance().Disconnect();
        mStandIns.stop();
        // Both static values are cleared again so the next test class starts unauthorized, with no
        // initialization data.
        SeDiDriverClient.IsFullAuthorized = false;
        Driver.me().setInitializationData(null);
    }

    /**
     * The fields are volatile because the callback may write them on another thread while the test
     * thread polls done.
     */
    private static class Reply<T> {
        volatile Exception error;
        volatile T result;
        volatile boolean done;
    }

    /** Runs a callback-style call and the UI thread until the callback has run. */
    private static <T> Reply<T> call(Consumer<IRemoteCallback<T>> command) throws Exception {
        Reply<T> reply = new Reply<>();
        command.accept((e, result) -> {
            reply.error = e;
            reply.result = result;
            // done is written last, so once the poll sees it true, error and result are visible
            // too.
            reply.done = true;
        });
        // Each round drains the main looper, so callbacks posted there can run. At most 500 rounds
        // of 10 ms allow about 5 seconds before the assert fails.
        for (int i = 0; i < 500 && !reply.done; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(reply.done);
        return reply;
    }

    @Test
    public void signInByPhoneAndSmsKeyEndsWithInitialize() throws Exception {
        ServerProxy proxy = ServerProxy.GetInstance();
        // A number other than PHONE must get a different result from the one PHONE gets below.
        assertEquals(AuthenticationResult.GroupWithDirectRegistrationFound,
                proxy.CheckDriverAndCorrectServer2("+15559999999").getResult());

        MobileAuthenticationInfo info = proxy.CheckDriverAndCorrectServer2(PHONE);
        assertEquals(AuthenticationResult.UserFoundOnServer, info.getResult());
        // The server name handed back must be the same loopback address the client connected to.
        assertEquals("127.0.0.1", info.getServerName()[0]);
        // Comparing with Boolean.TRUE makes a null result fail as well as false.
        assertEquals(Boolean.TRUE, call((IRemoteCallback<Boolean> cb) -> proxy.SendRegistrationData(PHONE, info.getGroup().getId(), cb)).result);

        String key = mStandIns.smsKeyFor(PHONE);
        // The wrong key is picked so it can never equal the issued one: "1111" when the real key
        // is "0000", otherwise "0000".
        String wrongKey = key.equals("0000") ? "1111" : "0000";
        Reply<MobileAuthenticationData> refused = call((IRemoteCallback<MobileAuthenticationData> cb) -> proxy.GetAuthenticationData(wrongKey, "", SeDiDriverClient.APP_VERSION, cb));
        assertEquals("Invalid activation key", refused.error.getMessage());
        MobileAuthenticationData data = call((IRemoteCallback<MobileAuthenticationData> cb) ->
                proxy.GetAuthenticationData(key, "", SeDiDriverClient.APP_VERSION, cb)).result;

        // The licence key returned by the correct SMS key is what identifies the driver in this
        // call and in the session checks.
        MobileDriverInfo driver = proxy.GetDriverInfo(data.LicenceKey);
        assertEquals(PHONE, driver.PhoneNumber);
        assertEquals(2, driver.Cars.length);
        Driver.me().setNameInfo(new ShortNameInfo(driver.DriverId, driver.Name, data.LicenceKey));
        // The same driver and car are refused with a licence key that was never issued and
        // accepted with the real one, so the key alone decides the outcome.
        assertFalse(proxy.CheckSession2(driver.DriverId, driver.Cars[0].CarID, ClientStatus.Free, new Integer[0], "LK-not-issued", null));
        assertTrue(proxy.CheckSession2(driver.DriverId, driver.Cars[0].CarID, ClientStatus.Free, new Integer[0], data.LicenceKey, null));

        // Driver is a process-wide singleton: an earlier test may have left its data there
        for (int i = 0; i < 500 && !mStandIns.web.getUrl().equals(Driver.me().getApiChanel()); i++) {
            // Draining the main looper lets the posted sign-in work update Driver; the loop stops
            // as soon as the channel matches.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(mStandIns.web.getUrl(), Driver.me().getApiChanel());
        assertTrue(SeDiDriverClient.IsFullAuthorized);
        // A positive ping shows the connection still works after full authorization.
        assertTrue(proxy.Ping(0, true) > 0);
    }
}
