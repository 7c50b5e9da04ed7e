/*
 * Holds a tariff's cost-rounding rules and picks the rule that best matches a given trip cost. The
 * constructor keeps only round-cost parameters and wraps each one in a RoundCost.
 * GetSuitableInstance scores every rule with CheckMatches against the cost, drops zero scores and
 * returns the highest-scoring rule. Nothing is cached, so each new cost needs a new call.
 */
package sedi.android.taximeter.service_collections;

import sedi.android.taximeter.enums.GroupServiceType;
import sedi.android.taximeter.enums.ParameterMeasure;
import sedi.android.taximeter.enums.ServiceType;
import sedi.android.taximeter.parameters.RawTariffParameter;
import sedi.android.taximeter.service_type.ICostService;
import sedi.android.taximeter.service_type.RoundCost;
import sedi.android.utils.linq.IOrderBy;
import sedi.android.utils.linq.IWhere;
import sedi.android.utils.linq.QueryList;

public class RoundCostCollection extends ServiceCollectionBase<RoundCost> {

    public RoundCostCollection(QueryList<RawTariffParameter> parameters) {
        if (parameters == null)
            throw new NullPointerException("parameters");
        QueryList<RawTariffParameter> filteredParameters = parameters.Where(new IWhere<RawTariffParameter>() {
            @Override
            public boolean Condition(RawTariffParameter element) {
                return element.GetServiceType() == ServiceType.RoundCost;
            }
        });
        for (RawTariffParameter parameter : filteredParameters)
            add(new RoundCost(parameter));
    }

    @Override
    public GroupServiceType GetGroupService() {
        return GroupServiceType.RoundCost;
    }

    @Override
    public ParameterMeasure GetParameterMeasure() {
        return ParameterMeasure.MoneyUnit;
    }

    @Override
    public Class GetServiceType() {
        return RoundCost.class;
    }

    @Override
    public QueryList<ICostService> GetServices() {
        // Returns a new list each call, holding the same rule objects.
        final QueryList<ICostService> roundCosts = new QueryList<>();
        for (RoundCost item : this)
            roundCosts.add(item);
        return roundCosts;
    }

    /**
     * Ищет соответствующую округлению величину из параметров.
     * @param currentCost Текущая стоимость поездки.
     * @return null или найденная величина. Надо выбирать для каждой новой стоимости.
     */
    public RoundCost GetSuitableInstance(final int currentCost) {
        // CheckMatches runs twice per rule, once as the filter and once as the sort key, so it
        // must give the same score for the same cost; for example, scores 0, 1 and 5 return the
        // rule scoring 5, and all zeros return null.
        return Where(new IWhere<RoundCost>() {
            @Override
            public boolean Condition(RoundCost element) {
                return element.CheckMatches(currentCost) != 0;
            }
        })
        .OrderByDescending(new IOrderBy<RoundCost>() {
            @Override
            public Comparable OrderBy(RoundCost element) {
                return element.CheckMatches(currentCost);
            }
        })
        .FirstOrDefault(); // берем тот, что точнее всего
    }
}
