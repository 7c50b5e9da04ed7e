/*
 * Checks GpsTrackData's upload record text, and that a track point keeps the values of the fix it
 * was built from after the shared MobileLocation changes.
 */
package sedi.android.gps;

import static org.junit.Assert.assertEquals;

import android.location.Location;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sedi.android.consts.ClientStatus;

@RunWith(RobolectricTestRunner.class)
public class GpsTrackDataTest {

    /**
     * Builds a fix with a fixed position, 10 m/s speed, 5 m accuracy and 7 satellites in the
     * extras; only time and bearing vary.
     */
    private static Location fix(long time, float bearing) {
        Location location = new Location("gps");
        location.setLatitude(55.751244);
        location.setLongitude(37.618423);
        location.setTime(time);
        location.setSpeed(10);
        location.setBearing(bearing);
        location.setAccuracy(5);
        Bundle extras = new Bundle();
        extras.putInt("satellites", 7);
        location.setExtras(extras);
        return location;
    }

    @Test
    public void trackRecordHasTheNineFieldsTheUploadKeeps() {
        // The third constructor argument, 12, appears as the last field of the record.
        GpsTrackData point = new GpsTrackData(new MobileLocation(fix(1714559400000L, 90)), ClientStatus.InWay, 12);

        // 10 m/s is 36 km/h; GpsTrackSender keeps only records with exactly 8 ';' ended by '|'.
        assertEquals("1714559400000;55.751244;37.618423;36;90;5;7;InWay;12|", point.toString());
    }

    @Test
    public void pointKeepsItsFixWhenTheServiceMovesOn() {
        MobileLocation current = new MobileLocation(fix(1714559400000L, 90));
        GpsTrackData point = new GpsTrackData(current, ClientStatus.Free, -1);

        // Replacing the fix inside current must not change point.
        current.setLocation(fix(1714559430000L, 180));

        assertEquals(1714559400000L, point.getGpsDate());
        assertEquals(90, point.getBearing());
    }
}
