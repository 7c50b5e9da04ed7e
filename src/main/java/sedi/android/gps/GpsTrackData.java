package sedi.android.gps;

import android.location.Location;
import android.os.Bundle;

import java.util.Locale;

import sedi.android.consts.ClientStatus;
import sedi.android.net.transfer_object.GPSStatus;
import sedi.android.net.transfer_object.LatLong;

/**
 * One point of the GPS track with the driver's status and order at that moment. toString gives
 * the record GpsTrackSender appends to the track file: nine fields split by ';' and ended by '|'.
 */
public class GpsTrackData {
    private final MobileLocation mLocation;
    private final ClientStatus mStatus;
    private final int mOrderId;

    /**
     * Takes a copy of the fix, because the location service keeps updating the object it hands
     * out and the track compares each point with the last one kept.
     */
    public GpsTrackData(MobileLocation location, ClientStatus status, int orderId) {
        mLocation = location.getLocation() != null ? new MobileLocation(new Location(location.getLocation())) : location;
        mStatus = status;
        mOrderId = orderId;
    }

    public MobileLocation getLocation() {
        return mLocation;
    }

    public long getGpsDate() {
        return mLocation.getTime();
    }

    public LatLong getPosition() {
        return mLocation.getLatLong();
    }

    public int getSpeed() {
        return (int) mLocation.getSpeed();
    }

    public int getBearing() {
        return mLocation.getBearing();
    }

    public int getAccuracy() {
        return mLocation.getAccuracy();
    }

    public GPSStatus getGpsStatus() {
        return mLocation.isValidLocation() ? GPSStatus.OK : GPSStatus.Warning;
    }

    public int getActiveSatellites() {
        Location location = mLocation.getLocation();
        Bundle extras = location != null ? location.getExtras() : null;
        return extras != null ? extras.getInt("satellites", 0) : 0;
    }

    public boolean isValid() {
        return mLocation.isValidLocation();
    }

    /**
     * gpsDate(ms);latitude;longitude;speed(km/h);bearing;accuracy(m);satellites;status;orderId|
     */
    @Override
    public String toString() {
        LatLong position = getPosition();
        return String.format(Locale.ENGLISH, "%d;%.6f;%.6f;%d;%d;%d;%d;%s;%d|",
                getGpsDate(), position.Latitude, position.Longitude, getSpeed(), getBearing(),
                getAccuracy(), getActiveSatellites(), mStatus == null ? "" : mStatus.name(), mOrderId);
    }
}
