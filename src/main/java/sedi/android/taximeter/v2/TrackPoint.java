/*
 * Holds one trip point: its time, position, speed and driver status, plus the charge entries
 * matched to it. The constructor sets every field, and no method of this class reassigns them.
 * Getters return the position, the driver status, the distance point and the one-time cost point.
 */
package sedi.android.taximeter.v2;

import org.joda.time.DateTime;

import sedi.android.net.transfer_object.LatLong;
import sedi.android.taximeter.enums.TrackDriverStatus;
import sedi.android.taximeter.service_type.RateAllowance;
import sedi.android.taximeter.service_type.ReturnTravelDiscount;

/**
 * One accepted point of a rent trip with the charges found for it; any charge may be null.
 */
public class TrackPoint {

    private DateTime m_time;
    private LatLong m_position;
    private int m_speed;
    private TrackDriverStatus m_driverStatus;
    private MinuteTravelPoint m_minuteTravelPoint;
    private TravelDistancePoint m_travelDistancePoint;
    private OneTimeCostPoint m_oneTimeCostPoint;
    private RateAllowance m_rateAllowance;
    private ReturnTravelDiscount m_returnTravelDiscount;

    /**
     * Stores each argument as given by plain assignment, with no null checks.
     */
    public TrackPoint(DateTime time, LatLong position, int speed, TrackDriverStatus driverStatus,
                      MinuteTravelPoint minuteTravelPoint, TravelDistancePoint travelDistancePoint,
                      OneTimeCostPoint oneTimeCostPoint, RateAllowance rateAllowance,
                      ReturnTravelDiscount returnTravelDiscount) {
        m_time = time;
        m_position = position;
        m_speed = speed;
        m_driverStatus = driverStatus;
        m_minuteTravelPoint = minuteTravelPoint;
        m_travelDistancePoint = travelDistancePoint;
        m_oneTimeCostPoint = oneTimeCostPoint;
        m_rateAllowance = rateAllowance;
        m_returnTravelDiscount = returnTravelDiscount;
    }

    public LatLong GetPosition() {
        return m_position;
    }

    public TrackDriverStatus GetDriverStatus() {
        return m_driverStatus;
    }

    public TravelDistancePoint GetTravelDistancePoint() {
        return m_travelDistancePoint;
    }

    public OneTimeCostPoint GetOneTimeCostPoint() {
        return m_oneTimeCostPoint;
    }
}
