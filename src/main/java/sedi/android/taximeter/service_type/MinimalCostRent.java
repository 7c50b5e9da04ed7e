/*
 * Holds one minimal rent-cost rule: a price, an included-hours value and time, calendar and geo
 * conditions, all parsed from a RawTariffParameter in the constructor. UpdateCacheCountMatches
 * scores the conditions against the current time and position and caches the result for
 * GetCacheCountMatches. FindConflict compares this rule with other MinimalCostRent instances that
 * enable the same kinds of condition. The included hours appear in the condition text and details
 * but take part in neither matching nor conflict checks.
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
import sedi.android.taximeter.parameters.HoursParameter;
import sedi.android.taximeter.parameters.MutexCalendarParameter;
import sedi.android.taximeter.parameters.MutexGeoParameter;
import sedi.android.taximeter.parameters.RawTariffParameter;
import sedi.android.taximeter.parameters.TimeRangeParameter;
import sedi.android.taximeter.service_collections.IServiceCollection;

public class MinimalCostRent implements ICostService, IServiceConditions, Comparable<MinimalCostRent> {
    private double m_cost;
    private HoursParameter m_includedHours;
    private IServiceCollection m_parentCollection;
    private TimeRangeParameter m_timeRangeParameter;
    private MutexCalendarParameter m_mutexCalendarParameter;
    private MutexGeoParameter m_mutexGeoParameter;

    public MinimalCostRent() {
    }

    /**
     * The raw parameter is dereferenced straight away, so it must be non-null; it is also kept for
     * getHash and GetRawTariffParameter.
     */
    public MinimalCostRent(RawTariffParameter rawTariffParameter) {
        m_cost = rawTariffParameter.GetCost();
        SetIncludedHours(HoursParameter.Parse(rawTariffParameter));
        m_timeRangeParameter = TimeRangeParameter.Parse(rawTariffParameter);
        m_mutexCalendarParameter = new MutexCalendarParameter(
                HolidayParameter.Parse(rawTariffParameter),
                DayOfWeekParameter.Parse(rawTariffParameter));
        m_mutexGeoParameter = new MutexGeoParameter(
                GeoPointParameter.Parse(rawTariffParameter),
                GeoPointGroupParameter.Parse(rawTariffParameter),
                GeozoneParameter.Parse(rawTariffParameter));

        m_rawTariffParameter = rawTariffParameter;
    }

    public int GetCacheCountMatches() {
        return mCacheCountMatches;
    }

    public HoursParameter GetIncludedHours() {
        return m_includedHours;
    }

    /**
     * The parsed hours get SetCondition(false) when present. A null result is stored as it is, and
     * GetParameterConditions and GetConditionsMeasure then dereference it.
     */
    private void SetIncludedHours(HoursParameter includedHours) {
        m_includedHours = includedHours;

        if (m_includedHours != null)
            m_includedHours.SetCondition(false);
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
        return m_timeRangeParameter;
    }

    @Override
    public double GetCost() {
        return m_cost;
    }

    @Override
    public void SetCost(double value) {
        m_cost = value;
    }

    @Override
    public GroupServiceType GetGroupServiceType() {
        return GroupServiceType.MinimalCostRent;
    }

    @Override
    public ParameterMeasure GetParameterMeasure() {
        return ParameterMeasure.MoneyUnit;
    }

    /**
     * Every pair compares as equal, so a stable sort such as Collections.sort keeps these in their
     * existing order.
     */
    @Override
    public int compareTo(MinimalCostRent other) {
        return 0;
    }

    @Override
    public String GetParameterConditions() {
        ArrayList<String> listConditions = new ArrayList<String>();

        // Included hours are listed first when enabled, followed by time, calendar and geo, each
        // entry ending in ";".
        if (m_includedHours.IsEnabled())
            listConditions.add(m_includedHours.toString());

        if (m_timeRangeParameter.IsEnabled())
            listConditions.add(m_timeRangeParameter.toString());

        if (m_mutexCalendarParameter.IsEnabled())
            listConditions.add(m_mutexCalendarParameter.toString());

        if (m_mutexGeoParameter.IsEnabled())
            listConditions.add(m_mutexGeoParameter.toString());

        StringBuilder sbParameters = new StringBuilder();
        for (String parameter : listConditions) {
            sbParameters.append(parameter);
            sbParameters.append(";");
        }

        return sbParameters.toString();
    }

    @Override
    public String GetConditionsMeasure() {
        ArrayList<String> listConditions = new ArrayList<String>();

        if (m_includedHours.IsEnabled())
            listConditions.add(HoursParameter.PARAMETER_NAME);

        if (m_timeRangeParameter.IsEnabled())
            listConditions.add("TimeRange");

        if (m_mutexCalendarParameter.IsEnabled())
            listConditions.add(m_mutexCalendarParameter.GetParameterName());

        if (m_mutexGeoParameter.IsEnabled())
            listConditions.add(m_mutexGeoParameter.GetParameterName());

        StringBuilder sbParameters = new StringBuilder();
        for (String parameter : listConditions) {
            sbParameters.append(parameter);
            sbParameters.append(";");
        }

        return sbParameters.toString();
    }

    @Override
    public String GetDetails(Context context, String currencySymbol) {
        // The cost is cast to int, which truncates toward zero (349.9 becomes 349). It is then
        // passed to the string resource along with the hours object, the geo details and the
        // currency symbol.
        return context.getString(
                R.string.taximeter_rent_get_details,
                (int) GetCost(),
                GetIncludedHours(),
                GetMutexGeoParameter().GetDetails(context),
                currencySymbol);

    }

    @Override
    public int getHash() {
        return m_rawTariffParameter.getHash();
    }

    public RawTariffParameter GetRawTariffParameter() {
        return m_rawTariffParameter;
    }

    /* private non-interfaces fields and methods */

    private RawTariffParameter m_rawTariffParameter;

    public IServiceCollection GetParentCollection() {
        return m_parentCollection;
    }

    public void SetParentCollection(IServiceCollection collection) {
        m_parentCollection = collection;
    }

    /**
     * Counts three conditions; included hours are not counted, so a rule with only hours enabled
     * counts 0.
     */
    private int GetCountEnabledParameters() {
        int count = 0;

        if (m_timeRangeParameter.IsEnabled())
            count++;

        if (m_mutexCalendarParameter.IsEnabled())
            count++;

        if (m_mutexGeoParameter.IsEnabled())
            count++;

        return count;
    }

    public boolean FindConflict(List<ICostService> otherServices) {

        // The first pass keeps only other MinimalCostRent instances whose time, calendar and geo
        // conditions are enabled or disabled exactly as in this rule. A rule with a different
        // pattern is never reported as a conflict.
        List<MinimalCostRent> otherCandidates = new ArrayList<MinimalCostRent>();

        for (ICostService otherService : otherServices) {
            if (otherService.getClass() == MinimalCostRent.class
                    && otherService != this) {
                MinimalCostRent otherMinimalCostRent = (MinimalCostRent) otherService;

                if (otherMinimalCostRent.GetTimeRange().IsEnabled() == m_timeRangeParameter.IsEnabled()
                        && otherMinimalCostRent.GetMutexCalendarParameter().IsEnabled() == m_mutexCalendarParameter.IsEnabled()
                        && otherMinimalCostRent.GetMutexGeoParameter().IsEnabled() == m_mutexGeoParameter.IsEnabled()) {
                    otherCandidates.add(otherMinimalCostRent);
                }
            }
        }

        for (MinimalCostRent otherItem : otherCandidates) {
            // Because candidates share the enabled pattern, both counts are equal here, and zero
            // on both means two rules without conditions, which are reported as a conflict.
            if (otherItem.GetCountEnabledParameters() == 0 && GetCountEnabledParameters() == 0) {
                return true;
            }

            int countConflicts = 0;

            if (m_timeRangeParameter.FindConflict(otherItem.GetTimeRange()))
                countConflicts++;

            if (m_mutexCalendarParameter.FindConflict(otherItem
                    .GetMutexCalendarParameter()))
                countConflicts++;

            if (m_mutexGeoParameter.FindConflict(otherItem
                    .GetMutexGeoParameter()))
                countConflicts++;

            // Every enabled condition must conflict. With time and geo enabled the count must
            // reach 2, and a conflict on time alone gives 1, which is not enough.
            if (countConflicts == GetCountEnabledParameters()) {
                return true;
            }

        }

        return false;
    }

    /* cache services */
    private int mCacheCountMatches;

    /**
     * Replaces the cached score on each call, so it must run before GetCacheCountMatches or a sort
     * is relied on.
     */
    public void UpdateCacheCountMatches(DateTime currentTime, LatLong currentLatLong, GeoPointParameter currentGeoPointParameter){
        mCacheCountMatches = CheckMatches(currentTime, currentLatLong, currentGeoPointParameter);
    }

    private int CheckMatches(DateTime currentTime, LatLong currentLatLong, GeoPointParameter currentGeoPointParameter) {

        // -1 means none of the three conditions is enabled, which keeps it distinct from 0,
        // meaning an enabled check failed.
        if(!m_timeRangeParameter.IsEnabled() && !m_mutexCalendarParameter.IsEnabled()
                && !m_mutexGeoParameter.IsEnabled())
            return -1;

        int countMatches = 0;

        // Enabled checks run in order, and the first failure returns 0; each success adds one.
        if(m_timeRangeParameter.IsEnabled()){

            if(m_timeRangeParameter.IsInRange(currentTime))
                countMatches++;
            else
                return 0;
        }

        // The calendar condition is scored through holiday and day-of-week separately, so it can
        // add up to 2.
        if(m_mutexCalendarParameter.GetHolidayParameter().IsEnabled()){

            if(m_mutexCalendarParameter.GetHolidayParameter().IsMatch(currentTime))
                countMatches++;
            else
                return 0;
        }

        if(m_mutexCalendarParameter.GetDayOfWeekParameter().IsEnabled()){

            if(m_mutexCalendarParameter.GetDayOfWeekParameter().IsMatch(currentTime))
                countMatches++;
            else
                return 0;
        }

        if(m_mutexGeoParameter.GetGeozoneParameter().IsEnabled()){

            if(m_mutexGeoParameter.GetGeozoneParameter().IsMatch(currentLatLong))
                countMatches++;
            else
                return 0;
        }

        // A null current geo point skips these checks instead of failing them.
        if(m_mutexGeoParameter.GetGeoPointParameter().IsEnabled()
                && currentGeoPointParameter != null){

            if(m_mutexGeoParameter.GetGeoPointParameter().IsMatch(currentGeoPointParameter))
                countMatches++;
            else
                return 0;
        }

        if(m_mutexGeoParameter.GetGeoPointGroupParameter().IsEnabled()
                && currentGeoPointParameter != null){

            if(m_mutexGeoParameter.GetGeoPointGroupParameter().IsMatch(currentGeoPointParameter))
                countMatches++;
            else
                return 0;
        }

        // The result can be 0 without any failure. If the only enabled checks are the geo point
        // ones and currentGeoPointParameter is null, every check is skipped and the score equals
        // that of a failed rule.
        return countMatches;
    }

}
