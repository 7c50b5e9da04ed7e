/*
 * Models a minimal-trip-cost tariff entry built from one RawTariffParameter. The constructor
 * copies the cost and parses included minutes and distance, a time range, a calendar pair
 * (holiday, day of week) and a geo trio (point, point group, geozone). Only the time range,
 * calendar and geo conditions take part in matching and conflict checks; included minutes and
 * distance appear only in the condition strings and details. A caller first runs
 * UpdateCacheCountMatches for the current time and position, and compareTo then ranks entries by
 * that cached score. FindConflict checks this entry against the other entries of the same exact
 * class in a list.
 */
package sedi.android.taximeter.service_type;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

import ru.dobrimir.driver.R;

import sedi.android.net.transfer_object.LatLong;
import sedi.android.taximeter.enums.GroupServiceType;
import sedi.android.taximeter.enums.ParameterMeasure;
import sedi.android.taximeter.parameters.DayOfWeekParameter;
import sedi.android.taximeter.parameters.GeoPointGroupParameter;
import sedi.android.taximeter.parameters.GeoPointParameter;
import sedi.android.taximeter.parameters.GeozoneParameter;
import sedi.android.taximeter.parameters.HolidayParameter;
import sedi.android.taximeter.parameters.MinutesParameter;
import sedi.android.taximeter.parameters.MutexCalendarParameter;
import sedi.android.taximeter.parameters.MutexGeoParameter;
import sedi.android.taximeter.parameters.RawTariffParameter;
import sedi.android.taximeter.parameters.TimeRangeParameter;
import sedi.android.taximeter.parameters.TravelDistanceParameter;
import sedi.android.taximeter.service_collections.IServiceCollection;

public class MinimalCostTravel implements ICostService, IServiceConditions, Comparable<MinimalCostTravel> {
    private final RawTariffParameter mRawTarrifParameter;
    private double m_cost;
    private TravelDistanceParameter m_includedDistance;
    private MinutesParameter m_includedMinutes;
    private TimeRangeParameter m_timeRange;
    private MutexCalendarParameter m_mutexCalendarParameter;
    private MutexGeoParameter m_mutexGeoParameter;
    private IServiceCollection m_parentCollection;
    /**
     * Score from the last UpdateCacheCountMatches call. It stays 0 until then, and compareTo reads
     * it without recomputing.
     */
    private int m_cacheCountMatches;

    public int GetCacheCountMatches() {
        return m_cacheCountMatches;
    }

    public TravelDistanceParameter GetIncludedDistance() {
        return m_includedDistance;
    }

    /**
     * The constructor assigns the field directly, so SetCondition(false) is applied only when this
     * setter is used. A null argument is stored and skips that call.
     */
    private void SetIncludedDistance(TravelDistanceParameter m_includedDistance) {
        this.m_includedDistance = m_includedDistance;
        if (this.m_includedDistance != null)
            this.m_includedDistance.SetCondition(false);
    }

    public MinutesParameter GetIncludedMinutes() {
        return m_includedMinutes;
    }

    private void SetIncludedMinutes(MinutesParameter m_includedMinutes) {
        this.m_includedMinutes = m_includedMinutes;
        if (this.m_includedMinutes != null)
            this.m_includedMinutes.SetCondition(false);
    }

    @Override
    public MutexCalendarParameter GetMutexCalendarParameter() {
        return m_mutexCalendarParameter;
    }

    @Override
    public MutexGeoParameter GetMutexGeoParameter() {
        return m_mutexGeoParameter;
    }

    @Override
    public TimeRangeParameter GetTimeRange() {
        return m_timeRange;
    }

    @Override
    public double GetCost() {
        return m_cost;
    }

    @Override
    public void SetCost(double cost) {
        m_cost = cost;
    }

    @Override
    public GroupServiceType GetGroupServiceType() {
        return GroupServiceType.MinimalCostTravel;
    }

    @Override
    public ParameterMeasure GetParameterMeasure() {
        return ParameterMeasure.MoneyUnit;
    }

    public MinimalCostTravel(RawTariffParameter rawTarrifParameter) {
        mRawTarrifParameter = rawTarrifParameter;
        // m_cost starts as the raw tariff's cost and can be overwritten through SetCost, while
        // GetTarrifParameter keeps returning the RawTariffParameter passed in here.
        m_cost = mRawTarrifParameter.GetCost();
        m_includedMinutes = MinutesParameter.Parse(rawTarrifParameter);
        m_timeRange = TimeRangeParameter.Parse(rawTarrifParameter);
        m_includedDistance = TravelDistanceParameter.Parse(rawTarrifParameter);
        m_mutexCalendarParameter = new MutexCalendarParameter(HolidayParameter.Parse(rawTarrifParameter),
                DayOfWeekParameter.Parse(rawTarrifParameter));
        m_mutexGeoParameter = new MutexGeoParameter(GeoPointParameter.Parse(rawTarrifParameter),
                GeoPointGroupParameter.Parse(rawTarrifParameter),
                GeozoneParameter.Parse(rawTarrifParameter));
    }

    @Override
    public String GetParameterConditions() {
        // Joins the toString of each enabled parameter in the fixed order minutes, distance, time
        // range, calendar, geo, each followed by ';'. For example, only minutes and time range
        // enabled gives "<minutes>;<range>;", and nothing enabled gives an empty string.
        ArrayList<String> conditions = new ArrayList<>();
        if (m_includedMinutes.IsEnabled())
            conditions.add(m_includedMinutes.toString());
        if (m_includedDistance.IsEnabled())
            conditions.add(m_includedDistance.toString());
        if (m_timeRange.IsEnabled())
            conditions.add(m_timeRange.toString());
        if (m_mutexCalendarParameter.IsEnabled())
            conditions.add(m_mutexCalendarParameter.toString());
        if (m_mutexGeoParameter.IsEnabled())
            conditions.add(m_mutexGeoParameter.toString());
        StringBuilder sb = new StringBuilder();
        for (String str : conditions) {
            sb.append(str);
            sb.append(";");
        }
        return sb.toString();
    }

    @Override
    public String GetConditionsMeasure() {
        // Uses the same order and ';' terminators as GetParameterConditions but emits parameter
        // names, so the two strings line up entry for entry.
        ArrayList<String> conditions = new ArrayList<>();
        if (m_includedMinutes.IsEnabled())
            conditions.add(MinutesParameter.PARAMETER_NAME);
        if (m_includedDistance.IsEnabled())
            conditions.add("TravelDistance");
        if (m_timeRange.IsEnabled())
            conditions.add("TimeRange");
        if (m_mutexCalendarParameter.IsEnabled())
            conditions.add(m_mutexCalendarParameter.GetParameterName());
        if (m_mutexGeoParameter.IsEnabled())
            conditions.add(m_mutexGeoParameter.GetParameterName());
        StringBuilder sb = new StringBuilder();
        for (String str : conditions) {
            sb.append(str);
            sb.append(";");
        }
        return sb.toString();
    }

    public IServiceCollection GetParentCollection() {
        return m_parentCollection;
    }

    public void SetParentCollection(IServiceCollection parentCollection) {
        m_parentCollection = parentCollection;
    }

    public RawTariffParameter GetTarrifParameter() {
        return mRawTarrifParameter;
    }

    private int GetCountEnabledParameters() {
        // Counts only the three conditions used for matching (time range, calendar, geo), giving 0
        // to 3. Included minutes and distance never count.
        int countEnabledParameters = 0;
        if (m_timeRange.IsEnabled())
            countEnabledParameters++;
        if (m_mutexGeoParameter.IsEnabled())
            countEnabledParameters++;
        if (m_mutexCalendarParameter.IsEnabled())
            countEnabledParameters++;
        return countEnabledParameters;
    }

    public void UpdateCacheCountMatches(DateTime dateTime, LatLong latLong, GeoPointParameter geoPoint) {
        // Call this with current data before sorting, because compareTo uses only the stored value
        // and never calls CheckMatches itself.
        m_cacheCountMatches = CheckMatches(dateTime, latLong, geoPoint);
    }

    // -1 when no condition is enabled, 0 on any mismatch, otherwise the number of matched conditions
    private int CheckMatches(DateTime dateTime, LatLong latLong, GeoPointParameter geoPoint) {
        if (!GetTimeRange().IsEnabled() && !GetMutexCalendarParameter().IsEnabled()
                && !GetMutexGeoParameter().IsEnabled())
            return -1;
        // Any enabled condition that fails returns 0 at once without checking the rest. Example:
        // time range enabled and in range, plus day of week enabled and matching, with all else
        // disabled, gives 2.
        int countMatches = 0;
        if (GetTimeRange().IsEnabled()) {
            if (GetTimeRange().IsInRange(dateTime))
                countMatches++;
            else
                return 0;
        }
        // The calendar group is checked per child, so a calendar with both holiday and day of week
        // enabled can add 2.
        if (GetMutexCalendarParameter().GetHolidayParameter().IsEnabled()) {
            if (GetMutexCalendarParameter().GetHolidayParameter().IsMatch(dateTime))
                countMatches++;
            else
                return 0;
        }
        if (GetMutexCalendarParameter().GetDayOfWeekParameter().IsEnabled()) {
            if (GetMutexCalendarParameter().GetDayOfWeekParameter().IsMatch(dateTime))
                countMatches++;
            else
                return 0;
        }
        if (GetMutexGeoParameter().GetGeozoneParameter().IsEnabled()) {
            // latLong is dereferenced here, so it must be non-null whenever the geozone condition
            // is enabled; the match receives a new LatLong built from its coordinates.
            if (GetMutexGeoParameter().GetGeozoneParameter().IsMatch(new LatLong(latLong.Latitude, latLong.Longitude)))
                countMatches++;
            else
                return 0;
        }
        // With a null geoPoint, an enabled geo point or point group condition is skipped and
        // neither counts nor fails.
        if (GetMutexGeoParameter().GetGeoPointParameter().IsEnabled() && geoPoint != null) {
            if (GetMutexGeoParameter().GetGeoPointParameter().IsMatch(geoPoint))
                countMatches++;
            else
                return 0;
        }
        if (GetMutexGeoParameter().GetGeoPointGroupParameter().IsEnabled() && geoPoint != null) {
            if (GetMutexGeoParameter().GetGeoPointGroupParameter().IsMatch(geoPoint))
                countMatches++;
            else
                return 0;
        }
        // If every enabled condition was skipped because geoPoint is null, this returns 0, the
        // same value as a mismatch.
        return countMatches;
    }

    /**
     * Returns true when another entry would apply under the same conditions. A candidate must be
     * exactly MinimalCostTravel (subclasses are skipped), must not be this object, and must have
     * the same enabled state for time range, calendar and geo.
     */
    public boolean FindConflict(List<ICostService> services) {
        List<ICostService> potentialConflicts = new ArrayList<>();
        for (ICostService service : services) {
            if (service.getClass() != MinimalCostTravel.class || service == this)
                continue;
            MinimalCostTravel serv = (MinimalCostTravel) service;
            if (serv.GetTimeRange().IsEnabled() == m_timeRange.IsEnabled() &&
                    serv.GetMutexCalendarParameter().IsEnabled() == m_mutexCalendarParameter.IsEnabled() &&
                    serv.GetMutexGeoParameter().IsEnabled() == m_mutexGeoParameter.IsEnabled())
                potentialConflicts.add(service);
        }
        for (ICostService costService : potentialConflicts) {
            MinimalCostTravel service = (MinimalCostTravel) costService;
            // Two candidates with no matching condition enabled are always reported as a conflict.
            if (service.GetCountEnabledParameters() == 0 && GetCountEnabledParameters() == 0)
                return true;
            int countEqual = 0;
            if (m_timeRange.FindConflict(service.GetTimeRange()))
                countEqual++;
            if (m_mutexCalendarParameter.FindConflict(service.GetMutexCalendarParameter()))
                countEqual++;
            if (m_mutexGeoParameter.FindConflict(service.GetMutexGeoParameter()))
                countEqual++;
            // The candidate shares this entry's enabled flags, so both enabled counts agree. For
            // example, with time range and geo enabled the count is 2, and a conflict needs
            // exactly 2 parameter-level FindConflict hits.
            if (countEqual == GetCountEnabledParameters())
                return true;
        }
        return false;
    }

    @Override
    public int compareTo(MinimalCostTravel another) {
        // Sorts ascending by cached score. -1 (no conditions) comes first, then 0 (mismatch), then
        // higher match counts, so an ascending sort puts the entry with the most matched
        // conditions last.
        if (m_cacheCountMatches < another.m_cacheCountMatches)
            return -1;
        if (m_cacheCountMatches==another.m_cacheCountMatches)
            return 0;
        return 1;
    }

    @Override
    public String GetDetails(Context context, String isPreliminary) {
        // The cost is truncated to int before formatting, e.g. 149.9 becomes 149. Distance and
        // minutes are passed as objects, and geo details come from the mutex geo parameter.
        return context.getString(R.string.taximeter_minimalcost_get_details,
                (int)GetCost(),
                isPreliminary,
                GetIncludedDistance(),
                GetIncludedMinutes(),
                m_mutexGeoParameter.GetDetails(context));
    }

    @Override
    public int getHash() {
        // The hash is taken from the raw tariff, not from m_cost or the parsed parameters.
        return mRawTarrifParameter.getHash();
    }
}
