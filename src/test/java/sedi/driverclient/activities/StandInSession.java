package sedi.driverclient.activities;

import com.google.gson.Gson;

import java.util.Collections;

import org.robolectric.Robolectric;

import ru.dobrimir.driver.R;

import sedi.android.net.socket_helper.SocketManager;
import sedi.android.net.transfer_object.ShortCarInfo;
import sedi.android.objects.Driver;
import sedi.android.objects.SessionCacheData;
import sedi.android.otto.SediBus;
import sedi.android.ui.MainViewManager;
import sedi.configuration.Prefs;
import sedi.driverclient.SeDiDriverClient;
import sedi.driverclient.realm_db.data.DeviceUserAccount;
import standin.StandIns;

/**
 * The stand-in servers with driver 7 of stubs/standin/data.json signed in on the main screen the way a
 * returning driver is: the main screen connects and restores the session an earlier sign-in kept.
 */
public class StandInSession {
    public final StandIns standIns;
    public final SeDiDriverClient main;

    public StandInSession() throws Exception {
        standIns = StandIns.start();
        Prefs.setValue("SERVER_ADDRESS", "127.0.0.1");
        Prefs.setValue("SERVER_PORT", String.valueOf(standIns.dispatch.getPort()));
        DeviceUserAccount user = new DeviceUserAccount(7, "LK-7-3f9a2c", "John Driver", "+15550001111", "127.0.0.1",
                Collections.singletonList(new ShortCarInfo(11, "A123BC")));
        Prefs.setValue("SESSION_DATA", new SessionCacheData(user, user.getDriverCars()[0]).getDataAsJson(new Gson()));
        main = Robolectric.buildActivity(SeDiDriverClient.class).setup().get();
        DispatchPeer.idleUntil(() -> SeDiDriverClient.IsFullAuthorized && standIns.web.getUrl().equals(Driver.me().getApiChanel())
                && MainViewManager.GetInstance().getCurrentLayout() == R.layout.activity_main);
    }

    public void close() throws Exception {
        main.finish(); // stops its GPS timer, which would send to a later test's server
        SediBus.getInstance().unregister(main);
        SocketManager.GetInstance().Disconnect();
        standIns.stop();
        SeDiDriverClient.IsFullAuthorized = false;
        SeDiDriverClient.IsFirstAuthorization = true;
        Driver.me().setInitializationData(null);
    }
}
