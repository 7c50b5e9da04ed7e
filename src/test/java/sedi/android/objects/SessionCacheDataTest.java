/*
 * Checks that a SessionCacheData built from a DeviceUserAccount and one of its cars survives a
 * Gson round trip. getDataAsJson writes the JSON and Gson.fromJson reads it back. The test then
 * compares the account fields, the car list and the selected car.
 */
package sedi.android.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.gson.Gson;

import java.util.Arrays;

import org.junit.Test;

import sedi.android.net.transfer_object.ShortCarInfo;
import sedi.driverclient.realm_db.data.DeviceUserAccount;

public class SessionCacheDataTest {

    @Test
    public void sessionSurvivesTheJsonKeptInSessionData() {
        // The account has two cars, so isOneCar must read false after restore.
        DeviceUserAccount user = new DeviceUserAccount(7, "K-7", "Ivan Petrov", "+100200", "taxi.example",
                Arrays.asList(new ShortCarInfo(3, "A123BC"), new ShortCarInfo(4, "B456CD")));

        // As UserAuthManager writes SESSION_DATA and ServerConnection reads it back.
        String json = new SessionCacheData(user, user.getDriverCars()[1]).getDataAsJson(new Gson());
        SessionCacheData restored = new Gson().fromJson(json, SessionCacheData.class);

        DeviceUserAccount back = restored.getUserAccount();
        assertEquals(7, back.getDriverId());
        assertEquals("K-7", back.getShortNameInfo().getKey());
        assertEquals("Ivan Petrov", back.getDriverFullName());
        assertEquals("+100200", back.getPhone());
        // The whole car array is restored, not only the selected car.
        assertEquals(2, back.getDriverCars().length);
        assertFalse(back.isOneCar());
        assertEquals("A123BC", back.getDriverCars()[0].realmGet$CarNumber());
        assertEquals(4, restored.getCarInfo().CarID);
        assertEquals("B456CD", restored.getCarInfo().realmGet$CarNumber());
    }
}
