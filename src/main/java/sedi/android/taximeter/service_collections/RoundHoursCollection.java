/*
 * Holds a tariff's hour-rounding rules and picks the rule that best matches the current trip time.
 * The constructor keeps only round-hours parameters and wraps each one in a RoundHours, in input
 * order. GetSuitableInstance scores each rule with CheckMatches, keeps nonzero scores and returns
 * the highest. No state is kept between calls, so each new interval needs a new call.
 */
package sedi.android.taximeter.service_collections;

import sedi.android.taximeter.enums.GroupServiceType;
import sedi.android.taximeter.enums.ParameterMeasure;
import sedi.android.taximeter.enums.ServiceType;
import sedi.android.taximeter.parameters.RawTariffParameter;
import sedi.android.taximeter.service_type.ICostService;
import sedi.android.taximeter.service_type.RoundHours;
import sedi.android.utils.linq.IOrderBy;
import sedi.android.utils.linq.IWhere;
import sedi.android.utils.linq.QueryList;

public class RoundHoursCollection extends ServiceCollectionBase<RoundHours> {

    public RoundHoursCollection(QueryList<RawTariffParameter> parameters) {
        if (parameters == null)
            throw new NullPointerException("parameters");
        QueryList<RawTariffParameter> filteredParameters = parameters.Where(new IWhere<RawTariffParameter>() {
            @Override
            public boolean Condition(RawTariffParameter element) {
                return element.GetServiceType() == ServiceType.RoundHours;
            }
        });
        for (RawTariffParameter parameter : filteredParameters)
            add(new RoundHours(parameter));
    }

    @Override
    public GroupServiceType GetGroupService() {
        // This is the same group as cost and distance rounding; the Hour measure is what
        // distinguishes it.
        return GroupServiceType.RoundCost;
    }

    @Override
    public ParameterMeasure GetParameterMeasure() {
        return ParameterMeasure.Hour;
    }

    @Override
    public Class GetServiceType() {
        return RoundHours.class;
    }

    @Override
    public QueryList<ICostService> GetServices() {
        // A fresh ICostService list over the same elements.
        final QueryList<ICostService> roundHours = new QueryList<>();
        for (RoundHours item : this)
            roundHours.add(item);
        return roundHours;
    }

    /**
     * Ищет соответствующую параметру величину.
     * @param currentHour Текущее время поездки.
     * @return null или найденная величина. Надо выбирать для каждого нового интервала.
     */
    public RoundHours GetSuitableInstance(final int currentHour) {
        // Each rule is scored twice against currentHour, once to filter and once to sort; for
        // example, scores 2 and 3 return the rule scoring 3, and all zeros return null.
        return Where(new IWhere<RoundHours>() {
            @Override
            public boolean Condition(RoundHours element) {
                return element.CheckMatches(currentHour) != 0;
            }
        })
        .OrderByDescending(new IOrderBy<RoundHours>() {
            @Override
            public Comparable OrderBy(RoundHours element) {
                return element.CheckMatches(currentHour);
            }
        })
        .FirstOrDefault(); // берем тот, что точнее всего
    }
}
