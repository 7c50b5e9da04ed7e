/*
 * Builds a tariff's one-time charges from raw parameters and picks the one that best fits a point
 * on the route. The constructor keeps only parameters of the one-time cost service type and wraps
 * each one in a OneTimeCost, in input order. GetSuitableInstance first narrows the candidates by
 * their mutex geo parameter, depending on whether a route end is known. It then refreshes each
 * candidate's cached match count, and only after that filters and ranks by that count, so the
 * refresh must come before the ranking.
 */
package sedi.android.taximeter.service_collections;

import org.joda.time.DateTime;

import sedi.android.net.transfer_object.LatLong;
import sedi.android.taximeter.enums.GroupServiceType;
import sedi.android.taximeter.enums.ParameterMeasure;
import sedi.android.taximeter.enums.ServiceType;
import sedi.android.taximeter.parameters.GeoPointParameter;
import sedi.android.taximeter.parameters.RawTariffParameter;
import sedi.android.taximeter.service_type.ICostService;
import sedi.android.taximeter.service_type.OneTimeCost;
import sedi.android.utils.linq.IOrderBy;
import sedi.android.utils.linq.IWhere;
import sedi.android.utils.linq.QueryList;

public class OneTimeCostCollection extends ServiceCollectionBase<OneTimeCost> {

    /**
     * Any exception from a OneTimeCost constructor propagates, so one failing parameter stops the
     * whole collection from being built.
     */
    public OneTimeCostCollection(QueryList<RawTariffParameter> parameters) throws Exception {
        if (parameters == null)
            throw new NullPointerException("parameters");
        final QueryList<RawTariffParameter> filteredParameters = parameters.Where(new IWhere<RawTariffParameter>() {
            @Override
            public boolean Condition(RawTariffParameter element) {
                return element.GetServiceType() == ServiceType.OneTimeCost;
            }
        });
        for (RawTariffParameter parameter : filteredParameters)
            add(new OneTimeCost(parameter));
    }

    @Override
    public GroupServiceType GetGroupService() {
        return GroupServiceType.MainCost;
    }

    @Override
    public ParameterMeasure GetParameterMeasure() {
        return ParameterMeasure.OneTimeCost;
    }

    @Override
    public Class GetServiceType() {
        return OneTimeCost.class;
    }

    @Override
    public QueryList<ICostService> GetServices() {
        // A new list is built on each call, so callers can add to it or remove from it without
        // changing this collection; the elements themselves are shared.
        final QueryList<ICostService> oneTimeCosts = new QueryList<>();
        for (OneTimeCost item : this)
            oneTimeCosts.add(item);
        return oneTimeCosts;
    }

    /**
     * Возвращает такую одноразовую стоимость, которая подходит под параметры.
     * @param date дата/время попадания в зону действия параметров
     * @param min время попадания в зону (минимум в минутах)
     * @param loc координаты точки
     * @param isWithKm только КМ
     * @param endGeo гео-объект конца маршрута
     * @param latWayPoint широта через-точки
     * @param longWayPoint долгота через-точки
     * @return Одноразовая стоимость.
     */
    public OneTimeCost GetSuitableInstance(DateTime date, int min, LatLong loc, boolean isWithKm, GeoPointParameter endGeo, double latWayPoint, double longWayPoint) {
        // loc must be non-null because isValid is called on it; an invalid location returns null
        // before any cached count is touched.
        if (!loc.isValid()) return null;

        QueryList<OneTimeCost> services;

        // сначала только услуги, которые смогут сработать на конечной точке
        if (endGeo == null)
            services = Where(new IWhere<OneTimeCost>() {
                @Override
                public boolean Condition(OneTimeCost element) {
                    // With no route end known, only services whose mutex geo parameter fits
                    // without a transfer point stay candidates.
                    return element.GetMutexGeoParameter().FitWithoutTransferPoint();
                }
            });
        else
            services = Where(new IWhere<OneTimeCost>() {
                @Override
                public boolean Condition(OneTimeCost element) {
                    // With a route end, a service stays only if its mutex geo parameter fits that
                    // end; services dropped here do not get their cached count refreshed by this
                    // call.
                    return element.GetMutexGeoParameter().FitForTransferPoint(endGeo);
                }
            });

        // обновляем кэш совпадений
        for (OneTimeCost oneTimeCost : services)
            oneTimeCost.UpdateCacheCountMatches(date, min, loc, isWithKm, endGeo, latWayPoint, longWayPoint);
        // выбираем самую подходящую
        return services.Where(new IWhere<OneTimeCost>() {
            @Override
            public boolean Condition(OneTimeCost element) {
                // Candidates with a zero refreshed count or already marked used are skipped; for
                // example, counts 0, 2 and 3 leave the last two, and the one with 3 is returned
                // first.
                return element.GetCacheCountMatches() != 0 && !element.IsUsed();
            }
        }).OrderByDescending(new IOrderBy<OneTimeCost>() {
            @Override
            public Comparable OrderBy(OneTimeCost element) {
                // The cached count is the ranking key, so a higher count means a closer fit.
                return element.GetCacheCountMatches();
            }
        }).FirstOrDefault();
    }
}
