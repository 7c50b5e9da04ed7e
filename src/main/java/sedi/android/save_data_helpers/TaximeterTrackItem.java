/*
 * Holds one recorded track point: when it was taken, where, the speed and the driver state. The
 * constructor only copies its four arguments into the public fields.
 */
package sedi.android.save_data_helpers;

import org.joda.time.DateTime;

import sedi.android.net.transfer_object.LatLong;
import sedi.android.taximeter.enums.TrackDriverStatus;

/**
 * One point of the track a rent taximeter records.
 */
public class TaximeterTrackItem {
    public DateTime Time;
    public LatLong Position;
    public int Speed;
    public TrackDriverStatus Status;

    public TaximeterTrackItem(DateTime time, LatLong position, int speed, TrackDriverStatus status) {
        Time = time;
        Position = position;
        Speed = speed;
        Status = status;
    }
}
