/*
 * Estimates what an exchange order would cost by routing through its points and feeding that route
 * into a taximeter as if it were driven. The default tariff is a static shared by all instances
 * and is loaded asynchronously by getDefaultTariff. If it has not arrived when an instance is
 * built, that instance has no taximeter, and calculateOrderCost throws. The expected flow is
 * construct, getRoadBetweenPoints, then calculateOrderCost with that road.
 */
package sedi.android.bourse;

import android.content.Context;
import android.location.LocationManager;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.osmdroid.bonuspack.routing.Road;
import org.osmdroid.util.GeoPoint;

import ru.dobrimir.driver.R;

import sedi.android.geo_location.SediOsrmManager;
import sedi.android.gps.MobileLocation;
import sedi.android.net.remote_command.ServerProxy;
import sedi.android.net.transfer_object.LatLong;
import sedi.android.taximeter.MobileTariffInfo;
import sedi.android.taximeter.TariffWrapper;
import sedi.android.taximeter.enums.TrackDriverStatus;
import sedi.android.taximeter.v2.ITaximeter;
import sedi.android.taximeter.v2.Taximeter2;

public class TenderManager {
    private final BourseOrderInfo mAuction;
    private Taximeter2 taximeter;
    /**
     * Set only from a successful server reply; a failed request leaves the previous value in
     * place.
     */
    private static MobileTariffInfo defaultTariff;

    public TenderManager(BourseOrderInfo tender){
        this.mAuction = tender;
        try {
            if (defaultTariff == null)
                return;

            TariffWrapper wTariff = new TariffWrapper(defaultTariff.Tariff2, defaultTariff.SpecialServices, defaultTariff.Discount);
            taximeter = new Taximeter2(wTariff, -1);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void getDefaultTariff(){
        // The request is asynchronous, so defaultTariff is not updated by the time this method
        // returns.
        ServerProxy.GetInstance().GetTariff2(true, (e, tariffInfo) -> {
            if (e == null) {
                defaultTariff = tariffInfo;
            }
        });
    }

    /**
     * Returns null when the order has fewer than two points, and throws a localized error when
     * routing fails or the road status is not OK.
     */
    public Road getRoadBetweenPoints(Context context) throws Exception {
        LatLong[] geopoints = mAuction.getGeopoints();
        if (geopoints.length < 2) {
            return null;
        }

        SediOsrmManager sediOsrmManager = new SediOsrmManager(context, false);
        ArrayList<GeoPoint> points = new ArrayList<>(geopoints.length);
        for (LatLong point : geopoints) {
            points.add(point.toGeoPoint());
        }

        Road road = sediOsrmManager.getRoad(points);
        if(road == null || road.mStatus != Road.STATUS_OK)
            throw new Exception(context.getString(R.string.bad_road_route_exception));

        return road;
    }

    public ITaximeter calculateOrderCost(Road road) throws Exception {
        if(taximeter == null)
            throw new Exception("Taximeter is null");

        // This refreshes the shared tariff for later instances; this instance's taximeter was
        // already built in the constructor.
        getDefaultTariff();
        if(road == null || road.mStatus != Road.STATUS_OK || road.getRouteLow() == null || road.getRouteLow().size() < 1)
            throw new Exception("BAD_ROAD_STATE");

        ArrayList<GeoPoint> points = road.getRouteLow();

        long startTicks = System.currentTimeMillis();
        // osmdroid gives mDuration in seconds, so each point is spaced by duration/points in
        // milliseconds. Example: 600 s over 300 points gives 2000 ms, and the first point is
        // stamped 2000 ms after now.
        long responseTime = (long) (road.mDuration / ((double) points.size()) * 1000d);
        for(GeoPoint gp : points) {
            startTicks += responseTime;
            DateTime t = new DateTime(startTicks);

            MobileLocation mobileLocation = createMobileLocation(gp, t);
            // Each point is added with the Work status, so the taximeter treats the whole route as
            // trip time.
            taximeter.AddPoint(t, mobileLocation, TrackDriverStatus.Work, null);
        }

        return taximeter;
    }

    private MobileLocation createMobileLocation(GeoPoint gp, DateTime t){
        MobileLocation location = new MobileLocation(new LatLong(gp.getLatitude(), gp.getLongitude()), t);
        location.setProvider(LocationManager.GPS_PROVIDER);
        // 60*1000/3600 ≈ 16.67 (60 km/h in metres per second) plus a random 0 to 10, which
        // truncates to an integer from 16 to 26.
        location.setSpeed((int) (Math.random() * 10 + 60 * 1000 / 3600d));
        return location;
    }

    /**
     * Null when no default tariff was loaded at construction or when building the taximeter threw.
     */
    public ITaximeter getTaximeter(){
        return taximeter;
    }
}
