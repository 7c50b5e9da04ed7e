/*
 * Collects return-travel discounts from raw tariff parameters and picks the best one for a trip.
 * The constructor keeps only parameters whose derived service type is ReturnTravelDiscount and
 * wraps each in a ReturnTravelDiscount. GetSuitableInstance filters discounts by the location
 * conditions of their MutexGeoParameter, refreshes each candidate's cached match count, and
 * returns the candidate with the highest non-zero count. If no candidate remains, it returns
 * whatever FirstOrDefault gives for an empty list.
 */
package sedi.android.taximeter.parameters;

import org.joda.time.DateTime;

import sedi.android.net.transfer_object.LatLong;
import sedi.android.taximeter.enums.GroupServiceType;
import sedi.android.taximeter.enums.ParameterMeasure;
import sedi.android.taximeter.enums.ServiceType;
import sedi.android.taximeter.service_collections.ServiceCollectionBase;
import sedi.android.taximeter.service_type.ICostService;
import sedi.android.taximeter.service_type.ReturnTravelDiscount;
import sedi.android.utils.linq.IOrderBy;
import sedi.android.utils.linq.IWhere;
import sedi.android.utils.linq.QueryList;

public class ReturnTravelDiscountCollection extends ServiceCollectionBase<ReturnTravelDiscount>
{
    public ReturnTravelDiscountCollection(QueryList<RawTariffParameter> parameters) throws Exception
    {
        // A null list fails at once, with the parameter name as the message.
        if (parameters == null) throw new NullPointerException("parameters");
        QueryList<RawTariffParameter> essentialParameters = parameters.Where(new IWhere<RawTariffParameter>() {
            @Override
            public boolean Condition(RawTariffParameter item) {
                return item.GetServiceType() == ServiceType.ReturnTravelDiscount;
            }
        });

        for (RawTariffParameter parameter : essentialParameters)
        {
            add(new ReturnTravelDiscount(parameter));
        }

    }

    @Override
    public Class GetServiceType()
    {
        return ReturnTravelDiscount.class;
    }

    @Override
    public GroupServiceType GetGroupService()
    {
        return GroupServiceType.RateAllowance;
    }

    @Override
    public ParameterMeasure GetParameterMeasure()
    {
        return ParameterMeasure.ReturnTravelDiscount;
    }

    @Override
    public QueryList<ICostService> GetServices()
    {
        QueryList<ICostService> result = new QueryList<ICostService>();
        // Copies the items into a list of the interface type, because Java generics do not let a
        // QueryList<ReturnTravelDiscount> be used as a QueryList<ICostService>.
        for (ReturnTravelDiscount item : this)
        {
            result.add(item);
        }
        return result;
    }

    public ReturnTravelDiscount GetSuitableInstance(final DateTime geoPointGT, LatLong srcGeoPoint, final GeoPointParameter transferGeoPoint)
    {

        QueryList<ReturnTravelDiscount> properDiscounts;
        // Without a transfer point, only discounts whose geo conditions can do without one stay in
        // play.
        if (transferGeoPoint == null)
        {
            properDiscounts = Where(new IWhere<ReturnTravelDiscount>() {
                @Override
                public boolean Condition(ReturnTravelDiscount discount) {
                    return discount.GetMutexGeoParameter().FitWithoutTransferPoint();
                }
            });
        }
        else
        {
            properDiscounts = Where(new IWhere<ReturnTravelDiscount>() {
                @Override
                public boolean Condition(ReturnTravelDiscount discount) {
                    return discount.GetMutexGeoParameter().FitForTransferPoint(transferGeoPoint);
                }
            });
        }

        for (ReturnTravelDiscount discount : properDiscounts)
        {
            // The cached counts must be refreshed before the filter and the sort below, since both
            // read the cache; this step changes state held on each discount object.
            discount.UpdateCacheCountMatches(geoPointGT, srcGeoPoint, transferGeoPoint);
        }

        QueryList<ReturnTravelDiscount> target = properDiscounts.Where(new IWhere<ReturnTravelDiscount>() {
            @Override
            public boolean Condition(ReturnTravelDiscount discount) {
                // Discounts with a cached count of 0 are dropped before ordering.
                return discount.GetCacheCountMatches() != 0;
            }
        });
        // Highest count first, so of two candidates with counts 2 and 3, the one with 3 is
        // returned.
        return target.OrderByDescending(new IOrderBy<ReturnTravelDiscount>() {
            @Override
            public Comparable OrderBy(ReturnTravelDiscount discount) {
                return discount.GetCacheCountMatches();
            }
        }).FirstOrDefault();
    }
}
