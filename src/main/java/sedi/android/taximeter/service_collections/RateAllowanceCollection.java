/*
 * Builds a tariff's rate allowances from raw parameters and selects the best-matching one for a
 * date, a location and an optional route end. The constructor keeps only rate-allowance parameters
 * and wraps each one in a RateAllowance. GetSuitableInstance narrows the candidates by their mutex
 * geo parameter and refreshes each remaining candidate's cached match count from the date,
 * location and end point. It then returns the one with the highest nonzero count. Unlike the
 * one-time cost and travel distance selectors, it neither checks the location's validity nor looks
 * at a used flag.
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
import sedi.android.taximeter.service_type.RateAllowance;
import sedi.android.utils.linq.IOrderBy;
import sedi.android.utils.linq.IWhere;
import sedi.android.utils.linq.QueryList;

public class RateAllowanceCollection extends ServiceCollectionBase<RateAllowance> {

    public RateAllowanceCollection(QueryList<RawTariffParameter> parameters) {
        if (parameters == null)
            throw new NullPointerException("parameters");
        QueryList<RawTariffParameter> filteredParameters = parameters.Where(new IWhere<RawTariffParameter>() {
            @Override
            public boolean Condition(RawTariffParameter element) {
                return element.GetServiceType() == ServiceType.RateAllowance;
            }
        });
        for (RawTariffParameter parameter : filteredParameters)
            add(new RateAllowance(parameter));
    }

    @Override
    public GroupServiceType GetGroupService() {
        return GroupServiceType.RateAllowance;
    }

    @Override
    public ParameterMeasure GetParameterMeasure() {
        return ParameterMeasure.Rate;
    }

    @Override
    public Class GetServiceType() {
        return RateAllowance.class;
    }

    @Override
    public QueryList<ICostService> GetServices() {
        // The result is a fresh list widened to ICostService; changing it leaves this collection
        // untouched.
        final QueryList<ICostService> rateAllowances = new QueryList<>();
        for (RateAllowance item : this)
            rateAllowances.add(item);
        return rateAllowances;
    }

    /**
     * Возвращает такую надбавку к тарифу, которая подходит под параметры.
     * @param date дата/время попадания в зону действия параметров
     * @param loc координаты точки
     * @param endGeo гео-объект конца маршрута
     * @return Надбавка к тарифу или null.
     */
    public RateAllowance GetSuitableInstance(final DateTime date, final LatLong loc, final GeoPointParameter endGeo) {
        // loc is passed unchecked to each candidate's UpdateCacheCountMatches; there is no early
        // return here for an invalid point.
        QueryList<RateAllowance> services;
        // сначала только услуги, которые смогут сработать на конечной точке
        if (endGeo == null)
            services = Where(new IWhere<RateAllowance>() {
                @Override
                public boolean Condition(RateAllowance element) {
                    // With no route end, only allowances that fit without a transfer point are
                    // considered.
                    return element.GetMutexGeoParameter().FitWithoutTransferPoint();
                }
        });
        else
            services = Where(new IWhere<RateAllowance>() {
                @Override
                public boolean Condition(RateAllowance element) {
                    // With a route end, only allowances that fit endGeo remain, and only these
                    // have their count refreshed below.
                    return element.GetMutexGeoParameter().FitForTransferPoint(endGeo);
                }
            });

        // обновляем кэш совпадений

            for (RateAllowance rateAllowance : services)
                rateAllowance.UpdateCacheCountMatches(date, loc, endGeo);
        // выбираем самую подходящую
        return services.Where(new IWhere<RateAllowance>() {
            @Override
            public boolean Condition(RateAllowance element) {
                // This reads counts set by the loop above, so the update must run first; for
                // example, counts 0, 1 and 4 leave 1 and 4, and the allowance with 4 is returned,
                // while all zeros give the documented null.
                return element.GetCacheCountMatches() != 0;
            }
        }).OrderByDescending(new IOrderBy<RateAllowance>() {
            @Override
            public Comparable OrderBy(RateAllowance element) {
                return element.GetCacheCountMatches();
            }
        }).FirstOrDefault();
    }
}
