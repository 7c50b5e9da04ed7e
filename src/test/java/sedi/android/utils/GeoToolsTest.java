package sedi.android.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import sedi.android.net.transfer_object.LatLong;

public class GeoToolsTest {

    @Test
    public void greatCircleDistanceInKilometersAndMeters() {
        // one degree of the equator: 6371 km * pi / 180
        assertEquals(111.195, GeoTools.calculateDistance(new LatLong(0, 0), new LatLong(0, 1), Units.Kilometers), 0.001);
        assertEquals(111194.9, GeoTools.calculateDistance(new LatLong(0, 0), new LatLong(0, 1), Units.Meters), 0.5);
        // one degree of longitude at 60 N: 2 * 6371 * asin(cos 60 * sin 0.5 deg)
        assertEquals(55.597, GeoTools.calculateDistance(new LatLong(60, 30), new LatLong(60, 31), Units.Kilometers), 0.001);
        assertEquals(0.0, GeoTools.calculateDistance(new LatLong(55.75, 37.62), new LatLong(55.75, 37.62), Units.Meters), 0.0);
    }
}
