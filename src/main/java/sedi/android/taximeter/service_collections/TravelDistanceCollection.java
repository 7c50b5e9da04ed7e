/*
 * Builds a tariff's mileage prices from raw parameters and picks the one that best fits a point on
 * the route. The constructor keeps only travel-distance parameters and wraps each one in a
 * TravelDistance, skipping any whose construction throws. GetSuitableInstance narrows the
 * candidates by their mutex geo parameter, depending on whether a route end is known. It then
 * refreshes each candidate's cached match count from time, location, mileage mode and waypoint,
 * and returns the highest nonzero count. The refresh must come before the ranking, since the
 * filter and sort read only the cached value.
 */
package sedi.android.taximeter.service_collections;

import java.text.ParseException;

import org.joda.time.DateTime;

import sedi.android.net.transfer_object.LatLong;
import sedi.android.taximeter.enums.GroupServiceType;
import sedi.android.taximeter.enums.ParameterMeasure;
import sedi.android.taximeter.enums.ServiceType;
import sedi.android.taximeter.parameters.GeoPointParameter;
import sedi.android.taximeter.parameters.RawTariffParameter;
import sedi.android.taximeter.service_type.ICostService;
import sedi.android.taximeter.service_type.TravelDistance;
import sedi.android.utils.linq.IOrderBy;
import sedi.android.utils.linq.IWhere;
import sedi.android.utils.linq.QueryList;

public class TravelDistanceCollection extends ServiceCollectionBase<TravelDistance> {

    public TravelDistanceCollection(QueryList<RawTariffParameter> parameters) throws ParseException {
        if (parameters == null)
            throw new NullPointerException("parameters");
        final QueryList<RawTariffParameter> filteredParameters = parameters.Where(new IWhere<RawTariffParameter>() {
            @Override
            public boolean Condition(RawTariffParameter element) {
                return element.GetServiceType() == ServiceType.TravelDistance;
            }
        });
        for (RawTariffParameter parameter : filteredParameters)
            try {
                // If a TravelDistance constructor throws, its stack trace is printed and that
                // parameter is left out while later ones are still added, so the collection can
                // hold fewer entries than there are matching parameters.
                add(new TravelDistance(parameter));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
    }

    @Override
    public GroupServiceType GetGroupService() {
        return GroupServiceType.MainCost;
    }

    @Override
    public ParameterMeasure GetParameterMeasure() {
        return ParameterMeasure.Km;
    }

    @Override
    public Class GetServiceType() {
        return TravelDistance.class;
    }

    @Override
    public QueryList<ICostService> GetServices() {
        // A new list is built per call; only the element references are shared.
        final QueryList<ICostService> travelDistances = new QueryList<>();
        for (TravelDistance item : this)
            travelDistances.add(item);
        return travelDistances;
    }

    /**
     * Возвращает такую стоимость пробега, которая подходит под параметры.
     * @param date дата/время попадания в зону действия параметров
     * @param min время попадания в зону (минимум в минутах)
     * @param loc координаты точки
     * @param isWithKm только КМ
     * @param endGeo гео-объект конца маршрута
     * @param latWayPoint широта через-точки
     * @param longWayPoint долгота через-точки
     * @return Стоимость пробега.
     */
    public TravelDistance GetSuitableInstance(DateTime date, int min, LatLong loc, boolean isWithKm, GeoPointParameter endGeo, double latWayPoint, double longWayPoint) {
        // loc must be non-null because isValid is called on it; an invalid location returns null
        // without refreshing any counts.
        if (!loc.isValid()) return null;

        QueryList<TravelDistance> services;

        // сначала только услуги, которые смогут сработать на конечной точке
        if (endGeo == null)
            services = Where(new IWhere<TravelDistance>() {
                @Override
                public boolean Condition(TravelDistance element) {
                    // With no route end, only entries that fit without a transfer point stay
                    // candidates.
                    return element.GetMutexGeoParameter().FitWithoutTransferPoint();
                }
            });
        else
            services = Where(new IWhere<TravelDistance>() {
                @Override
                public boolean Condition(TravelDistance element) {
                    // With a route end, only entries fitting endGeo remain; the rest keep their
                    // cached counts unrefreshed.
                    return element.GetMutexGeoParameter().FitForTransferPoint(endGeo);
                }
            });

        // обновляем кэш совпадений
        for (TravelDistance travelDistance : services)
            travelDistance.UpdateCacheCountMatches(date, min, loc, isWithKm, endGeo, latWayPoint, longWayPoint);
        // выбираем самую подходящую
        return services.Where(new IWhere<TravelDistance>() {
            @Override
            public boolean Condition(TravelDistance element) {
                // Unlike one-time costs, a used flag is not checked here; any nonzero count
                // qualifies, so counts 0, 2 and 6 leave 2 and 6.
                return element.GetCacheCountMatches() != 0;
            }
        }).OrderByDescending(new IOrderBy<TravelDistance>() {
            @Override
            public Comparable OrderBy(TravelDistance element) {
                // Descending order puts the highest cached count first, so with counts 2 and 6 the
                // entry with 6 is returned.
                return element.GetCacheCountMatches();
            }
        }).FirstOrDefault();
    }
}
