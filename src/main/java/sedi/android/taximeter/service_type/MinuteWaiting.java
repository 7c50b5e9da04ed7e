/*
 * Models a per-minute waiting tariff entry built from one RawTariffParameter. It holds a cost,
 * free minutes, a time range, a calendar pair (holiday, day of week) and a geo trio (point, point
 * group, geozone). Free minutes only feed the condition strings and details; matching and conflict
 * checks use the time range, calendar and geo conditions. UpdateCacheCountMatches scores the entry
 * for a time and position and stores the score that compareTo sorts by, and FindConflict checks
 * whether another waiting entry of the same exact class covers the same conditions.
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
import sedi.android.taximeter.service_collections.IServiceCollection;

public class MinuteWaiting implements ICostService, IServiceConditions, Comparable<MinuteWaiting> {
    private double m_cost;
    private MinutesParameter m_freeMinutes;
    private TimeRangeParameter m_timeRange;
    private MutexCalendarParameter m_mutexCalendarParameter;
    private MutexGeoParameter m_mutexGeoParameter;
    /**
     * Score from the last UpdateCacheCountMatches call, read by compareTo without recomputing. It
     * is 0 until the first update.
     */
    private int m_cacheCountMatches;
    private IServiceCollection m_parentCollection;
    private RawTariffParameter m_tarrifParameter;

    /**
     * Leaves every parameter and the tariff null, so the condition, matching, detail and hash
     * methods need an object built by the tariff constructor.
     */
    public MinuteWaiting() {}

    public int GetCacheCountMatches () {
        return m_cacheCountMatches;
    }
    public MinutesParameter GetFreeMinutes() {
        return m_freeMinutes;
    }

    /**
     * The constructor assigns m_freeMinutes directly, so SetCondition(false) is applied only
     * through this setter. A null argument is stored and skips that call.
     */
    private void SetFreeMinutes(MinutesParameter freeMinutes) {
        m_freeMinutes = freeMinutes;
        if (this.m_freeMinutes != null)
            this.m_freeMinutes.SetCondition(false);
    }

    @Override
    public MutexCalendarParameter GetMutexCalendarParameter() {
        return m_mutexCalendarParameter;
    }

    @Override
    public MutexGeoParameter GetMutexGeoParameter()  {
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
        return GroupServiceType.Waiting;
    }

    @Override
    public ParameterMeasure GetParameterMeasure() {
        return ParameterMeasure.Min;
    }

    /**
     * Parses every parameter from the same raw tariff. The tariff is stored unchanged for
     * GetTarrifParameter and getHash, while m_cost can later be replaced through SetCost.
     */
    public MinuteWaiting(RawTariffParameter tarrifParameter) {
        m_cost = tarrifParameter.GetCost();
        m_freeMinutes = MinutesParameter.Parse(tarrifParameter);
        m_timeRange = TimeRangeParameter.Parse(tarrifParameter);
        m_mutexGeoParameter = new MutexGeoParameter(GeoPointParameter.Parse(tarrifParameter),
                GeoPointGroupParameter.Parse(tarrifParameter),
                GeozoneParameter.Parse(tarrifParameter));
        m_mutexCalendarParameter = new MutexCalendarParameter(HolidayParameter.Parse(tarrifParameter),
                DayOfWeekParameter.Parse(tarrifParameter));
        m_tarrifParameter = tarrifParameter;
    }

    @Override
    public String GetParameterConditions() {
        // Joins the toString of each enabled parameter in the order free minutes, time range,
        // calendar, geo, each ended by ';'. With none enabled the result is an empty string.
        ArrayList<String> conditions = new ArrayList<>();
        if (m_freeMinutes.IsEnabled())
            conditions.add(m_freeMinutes.toString());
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
        // names, so the two strings align entry for entry.
        ArrayList<String> conditions = new ArrayList<>();
        if (m_freeMinutes.IsEnabled())
            conditions.add(MinutesParameter.PARAMETER_NAME);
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
        return m_tarrifParameter;
    }

    private int GetCountEnabledParameters() {
        // Counts only the time range, calendar and geo conditions, giving 0 to 3. Free minutes
        // never count.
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
        // Must run with current data before sorting, since compareTo only reads the stored score.
        m_cacheCountMatches = CheckMatches(dateTime, latLong, geoPoint);
    }

    // -1 when no condition is enabled, 0 on any mismatch, otherwise the number of matched conditions
    private int CheckMatches(DateTime dateTime, LatLong latLong, GeoPointParameter geoPoint) {
        if (!m_timeRange.IsEnabled() && !m_mutexCalendarParameter.IsEnabled() && !m_mutexGeoParameter.IsEnabled())
            return -1;
        // Each enabled condition adds one on a match and returns 0 on a miss. For example, a
        // matching holiday and a matching day of week with nothing else enabled give 2.
        int countMatches = 0;
        if (m_timeRange.IsEnabled()) {
            if (m_timeRange.IsInRange(dateTime))
                countMatches++;
            else
                return 0;
        }
        if (m_mutexCalendarParameter.GetHolidayParameter().IsEnabled()) {
            if (m_mutexCalendarParameter.GetHolidayParameter().IsMatch(dateTime))
                countMatches++;
            else
                return 0;
        }
        if (m_mutexCalendarParameter.GetDayOfWeekParameter().IsEnabled()) {
            if (m_mutexCalendarParameter.GetDayOfWeekParameter().IsMatch(dateTime))
                countMatches++;
            else
                return 0;
        }
        if (m_mutexGeoParameter.GetGeozoneParameter().IsEnabled()) {
            // latLong is handed to the geozone match unchanged and is not used by any other check.
            if (m_mutexGeoParameter.GetGeozoneParameter().IsMatch(latLong))
                countMatches++;
            else
                return 0;
        }
        // With a null geoPoint, an enabled geo point or point group condition is skipped, so it
        // neither counts nor fails.
        if (m_mutexGeoParameter.GetGeoPointParameter().IsEnabled() && geoPoint != null) {
            if (m_mutexGeoParameter.GetGeoPointParameter().IsMatch(geoPoint))
                countMatches++;
            else
                return 0;
        }
        if (m_mutexGeoParameter.GetGeoPointGroupParameter().IsEnabled() && geoPoint != null) {
            if (m_mutexGeoParameter.GetGeoPointGroupParameter().IsMatch(geoPoint))
                countMatches++;
            else
                return 0;
        }
        // If all enabled conditions were skipped for a null geoPoint, the result is 0, the same as
        // a mismatch.
        return countMatches;
    }

    @Override
    public int compareTo(MinuteWaiting another) {
        // Ascending by cached score: -1 first, then 0, then higher match counts, so an ascending
        // sort leaves the entry with the most matched conditions at the end.
        if (m_cacheCountMatches < another.m_cacheCountMatches)
            return -1;
        if (m_cacheCountMatches == another.m_cacheCountMatches)
            return 0;
        return 1;
    }

    /**
     * Reports a conflict with another waiting entry of exactly this class, other than this object,
     * that has the same enabled state for time range, geo and calendar.
     */
    public boolean FindConflict(List<ICostService> services) {
        List<ICostService> potentialConflicts = new ArrayList<>();
        for (ICostService sc : services) {
            if (sc.getClass() != MinuteWaiting.class || sc == this)
                continue;
            MinuteWaiting service = (MinuteWaiting) sc;
            if (service.GetTimeRange().IsEnabled() == m_timeRange.IsEnabled() &&
                    service.GetMutexGeoParameter().IsEnabled() == m_mutexGeoParameter.IsEnabled() &&
                    service.GetMutexCalendarParameter().IsEnabled() == m_mutexCalendarParameter.IsEnabled())
                potentialConflicts.add(sc);
        }
        for (ICostService sc : potentialConflicts) {
            MinuteWaiting service = (MinuteWaiting) sc;
            // Two candidates with no matching condition enabled are always reported as a conflict.
            if (service.GetCountEnabledParameters() == 0 && GetCountEnabledParameters() == 0)
                return true;
            int countEqual = 0;
            if (m_timeRange.FindConflict(service.GetTimeRange()))
                countEqual++;
            if (m_mutexGeoParameter.FindConflict(service.GetMutexGeoParameter()))
                countEqual++;
            if (m_mutexCalendarParameter.FindConflict(service.GetMutexCalendarParameter()))
                countEqual++;
            // Enabled flags are equal for both entries, so this compares against a shared count.
            // For example, with time range and calendar enabled the count is 2, and a conflict
            // needs exactly 2 FindConflict hits.
            if (countEqual == GetCountEnabledParameters())
                return true;
        }
        return false;
    }

    @Override
    public String GetDetails(Context context, String isPreliminary) {
        String free="";
        // The free part is filled only when the free minutes give non-empty details, and it is
        // prefixed by the R.string.free text. Otherwise that slot gets an empty string.
        if (!m_freeMinutes.GetDetails().equals("")) {
            free = context.getString(R.string.free) + m_freeMinutes.GetDetails();
        }
        // The cost is passed as a double without truncation, and isPreliminary is the last format
        // argument.
        return context.getString(R.string.taximeter_minutewaiting_detail,
                GetCost(),
                free,
                m_timeRange.GetDetails(context),
                m_mutexCalendarParameter.GetDetails(context),
                m_mutexGeoParameter.GetDetails(context),
                isPreliminary);
    }

    @Override
    public int getHash() {
        // The hash comes from the stored raw tariff, so this needs the tariff constructor.
        return m_tarrifParameter.getHash();
    }
}
