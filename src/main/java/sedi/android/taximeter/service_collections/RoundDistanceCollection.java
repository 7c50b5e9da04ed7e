/*
 * Holds distance-rounding rules ordered by their cost and picks the one that best matches the
 * current mileage. The parameter constructor keeps only round-distance parameters, sorts them
 * ascending by GetCost and wraps each one in a RoundDistance. The no-argument constructor leaves
 * the collection empty. Selection scores each rule with CheckMatches and returns the top nonzero
 * score.
 */
package sedi.android.taximeter.service_collections;

import sedi.android.taximeter.enums.GroupServiceType;
import sedi.android.taximeter.enums.ParameterMeasure;
import sedi.android.taximeter.enums.ServiceType;
import sedi.android.taximeter.parameters.RawTariffParameter;
import sedi.android.taximeter.service_type.ICostService;
import sedi.android.taximeter.service_type.RoundDistance;
import sedi.android.utils.linq.QueryList;

public class RoundDistanceCollection extends ServiceCollectionBase<RoundDistance> {

    public RoundDistanceCollection() {
        super();
    }

    public RoundDistanceCollection(QueryList<RawTariffParameter> parameters) {
        if (parameters == null)
            throw new NullPointerException("parameters");
        // Sorting by GetCost before adding fixes the iteration order of this collection and of
        // GetServices.
        QueryList<RawTariffParameter> filteredParameters = parameters.Where(element -> element.GetServiceType() == ServiceType.RoundDistance).OrderBy(RawTariffParameter::GetCost);
        for (RawTariffParameter parameter : filteredParameters)
            add(new RoundDistance(parameter));
    }

    @Override
    public Class GetServiceType() {
        return RoundDistance.class;
    }

    @Override
    public QueryList<ICostService> GetServices() {
        final QueryList<ICostService> roundDistances = new QueryList<>();
        for (RoundDistance item : this)
            roundDistances.add(item);
        return roundDistances;
    }

    @Override
    public GroupServiceType GetGroupService() {
        // This shares the RoundCost group with the cost and hour rounding collections; the Km
        // measure below tells them apart.
        return GroupServiceType.RoundCost;
    }

    @Override
    public ParameterMeasure GetParameterMeasure() {
        return ParameterMeasure.Km;
    }

    /**
     * Ищет соответствующую параметру величину.
     * @param currentDistance Текущий пробег поездки.
     * @return null или найденная величина. Надо выбирать для каждого нового интервала.
     */
    public RoundDistance GetSuitableInstance(int currentDistance) {
        // Zero scores are dropped and the highest remaining score wins; when nothing scores, the
        // result is null.
        return Where(element -> element.CheckMatches(currentDistance) != 0)
                .OrderByDescending(element -> element.CheckMatches(currentDistance))
                .FirstOrDefault(); // берем тот, что точнее всего
    }
}
