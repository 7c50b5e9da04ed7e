/*
 * Declares what a taximeter exposes: start time and last point, map points and advance payments
 * fed in, total distance, minutes and costs read out, travel detail lines, and a serialized byte
 * form tied to a TariffWrapper.
 */
package sedi.android.taximeter.v2;

import android.content.Context;

import org.joda.time.DateTime;

import sedi.android.gps.MobileLocation;
import sedi.android.net.transfer_object.LatLong;
import sedi.android.taximeter.RouteInfo;
import sedi.android.taximeter.TariffWrapper;
import sedi.android.taximeter.enums.TrackDriverStatus;
import sedi.android.utils.linq.QueryList;

public interface ITaximeter {
    DateTime getStartTime();
    void setStartTime(DateTime startTime);
    void UpdateLastPointTime(DateTime time);
    void setLastPoint(LatLong latLong);
    boolean isValidLastPoint();
    byte[] getSerialize();

    /**
     * Tariff data of the type this package's point classes use to turn stored hashes back into
     * tariff objects.
     */
    TariffWrapper getTariffWrapper();

    // Точка на карте
    void AddPoint(DateTime point, MobileLocation mobileLocation, TrackDriverStatus driverStatus, TaximeterWorkAnalyzer taximeterWorkAnalyzer);
    // Авансовый платёж
    void AddAdvancePayment(double advancePayment);

    void SetRoundDistance();

    QueryList<Double> GetAdvancePayments();

    double GetRoundedTotalCost();

    double GetRountedCostByTarrif(double newTariff);

    double GetTotalDistance();

    double GetTotalMinutes();

    QueryList<String> GetTravelDetails(Context context, RouteInfo routeInfo);
}
