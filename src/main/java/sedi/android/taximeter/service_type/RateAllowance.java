/*
 * Represents a rate coefficient taken from a raw tariff record, which applies only when its
 * optional time, calendar and geo conditions hold. The constructor parses the three condition
 * groups from the record. CheckMatches tests them against a moment and a position,
 * UpdateCacheCountMatches stores that result, and compareTo orders allowances by the stored count,
 * so one that matched more conditions sorts after one that matched fewer. FindConflict checks
 * other allowances in a list for one that would apply under the same conditions, and the two
 * string builders describe the enabled conditions for display.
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
import sedi.android.taximeter.parameters.MutexCalendarParameter;
import sedi.android.taximeter.parameters.MutexGeoParameter;
import sedi.android.taximeter.parameters.RawTariffParameter;
import sedi.android.taximeter.parameters.TimeRangeParameter;
import sedi.android.taximeter.service_collections.IServiceCollection;

public class RateAllowance  implements ICostService, IServiceConditions, Comparable<RateAllowance> {

    private double m_cost;
    private TimeRangeParameter m_timeRange;
    private MutexGeoParameter m_mutexGeoParameter;
    private MutexCalendarParameter m_mutexCalendarParameter;

    private IServiceCollection m_parentCollection;
    private RawTariffParameter m_tarrifParameter;

    // Общее количество совпадений по всем параметрам
    private int m_cacheCountMatches;

    /**
     * Leaves every condition field null, so any method that reads the conditions needs an instance
     * built by the tariff constructor.
     */
    public RateAllowance() {
    }

    /**
     * The cost is copied once from the record, so a later SetCost changes this service only and
     * not the record it came from.
     */
    public RateAllowance(RawTariffParameter tariffParameter) {
        m_cost = tariffParameter.GetCost();

        m_timeRange = TimeRangeParameter.Parse(tariffParameter);
        m_mutexGeoParameter = new MutexGeoParameter(
                GeoPointParameter.Parse(tariffParameter),
                GeoPointGroupParameter.Parse(tariffParameter),
                GeozoneParameter.Parse(tariffParameter));
        m_mutexCalendarParameter =  new MutexCalendarParameter(
                HolidayParameter.Parse(tariffParameter),
                DayOfWeekParameter.Parse(tariffParameter));

        m_tarrifParameter = tariffParameter;
    }

    /**
     * Identity comes from the source tariff record, so two allowances built from the same record
     * report the same hash.
     */
    @Override
    public int getHash() {
        return m_tarrifParameter.getHash();
    }

	public int GetCacheCountMatches() {
		return m_cacheCountMatches;
	}

	public MutexCalendarParameter GetMutexCalendarParameter() {
		return m_mutexCalendarParameter;
	}

	public MutexGeoParameter GetMutexGeoParameter() {
		return m_mutexGeoParameter;
	}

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
		return GroupServiceType.RateAllowance;
	}

	@Override
	public ParameterMeasure GetParameterMeasure() {
		return ParameterMeasure.Rate;
	}

	@Override
	public String GetParameterConditions() {
		// Conditions are added in a fixed order (time, calendar, geo), each followed by ";", so
		// two enabled groups give "A;B;" and none gives an empty string.
		ArrayList<String> conditions = new ArrayList<>();

		if (m_timeRange.IsEnabled())
			conditions.add(m_timeRange.toString());

		if (m_mutexCalendarParameter.IsEnabled())
			conditions.add(m_mutexCalendarParameter.toString());

		if (m_mutexGeoParameter.IsEnabled())
			conditions.add(m_mutexGeoParameter.toString());

		StringBuilder builder = new StringBuilder();
		for (String condition : conditions) {
			builder.append(condition).append(";");
		}
				
		return builder.toString();
	}

	@Override
	public String GetConditionsMeasure() {
        // Uses the same order and the same enabled checks as GetParameterConditions, so the n-th
        // name here labels the n-th condition string there.
        ArrayList<String> conditions = new ArrayList<>();

        if (m_timeRange.IsEnabled())
            conditions.add("TimeRange");
        if (m_mutexCalendarParameter.IsEnabled())
            conditions.add(m_mutexCalendarParameter.GetParameterName());
        if (m_mutexGeoParameter.IsEnabled())
            conditions.add(m_mutexGeoParameter.GetParameterName());

        StringBuilder builder = new StringBuilder();
        for (String condition : conditions) {
            builder.append(condition).append(";");
        }

        return builder.toString();
	}

	public IServiceCollection GetParentCollection() {
		return m_parentCollection;
	}

	public void SetParentCollection(
			IServiceCollection parentCollection) {
		this.m_parentCollection = parentCollection;
	}

	public RawTariffParameter GetTarrifParameter() {
		return m_tarrifParameter;
	}
	
	/**
	 * Counts condition groups, not single parameters, so the result is 0 to 3 even when both
	 * holiday and weekday are set inside the calendar group.
	 */
	private int GetCountEnabledParameters() {
		int count = 0;
		if (m_mutexCalendarParameter.IsEnabled())
			count++;
		if (m_timeRange.IsEnabled())
			count++;
		if (m_mutexGeoParameter.IsEnabled())
			count++;
        return count;
	}

	public boolean FindConflict(List<ICostService> services) {
		List<RateAllowance> allowances = new ArrayList<>();

		for (ICostService service : services) {
			// Only services of exactly this class are candidates, so subclasses and other service
			// types are ignored, and the allowance never conflicts with itself.
			if (service.getClass() != RateAllowance.class)
				continue;
			if (service == this)
				continue;

			RateAllowance allowance = (RateAllowance) service;
			// Two allowances can conflict only if the same condition groups are switched on in
			// both; any difference in that pattern makes them distinct.
			if (allowance.GetTimeRange().IsEnabled() != m_timeRange.IsEnabled()
					|| allowance.GetMutexCalendarParameter().IsEnabled() != m_mutexCalendarParameter.IsEnabled()
					|| allowance.GetMutexGeoParameter().IsEnabled() != m_mutexGeoParameter.IsEnabled())
				continue;
			
			allowances.add(allowance);
		}
		
		for (RateAllowance allowance : allowances) {
			// Two allowances without any condition would both always apply, which counts as a
			// conflict.
			if (allowance.GetCountEnabledParameters() == 0
					&& GetCountEnabledParameters() == 0)
				return true;

			int countConflicts = 0;
			if (m_timeRange.FindConflict(allowance.GetTimeRange()))
				countConflicts++;
			if (m_mutexCalendarParameter.FindConflict(allowance.GetMutexCalendarParameter()))
				countConflicts++;
			if (m_mutexGeoParameter.FindConflict(allowance.GetMutexGeoParameter()))
				countConflicts++;

			// A conflict needs every enabled group to clash. For example, with time and geo
			// enabled, overlapping time ranges but separate geo areas give 1 against 2, so the
			// next candidate is checked.
			if (countConflicts == GetCountEnabledParameters())
				return true;
		}

		return false;
	}

	/**
	 * Must run before a list of allowances is sorted, because compareTo reads only this cached
	 * value, which is 0 until this has been called.
	 */
	public void UpdateCacheCountMatches(DateTime dt, LatLong point, GeoPointParameter geoPoint) {
		m_cacheCountMatches = CheckMatches(dt, point, geoPoint);
	}
	
	public int CheckMatches(DateTime dt, LatLong point, GeoPointParameter geoPoint) {
		// -1 - ни один параметр не задействован
		// 0 - один из задействованных параметров не совпал
		// Иначе - количество совпавших параметров

		if (!m_timeRange.IsEnabled()
				&& !m_mutexCalendarParameter.IsEnabled()
				&& !m_mutexGeoParameter.IsEnabled())
			return -1;

		// Counts single parameters, so up to six can match. For example, with a time range and a
		// weekday enabled and both matching the result is 2, and if the weekday misses it is 0.
		int countMatches = 0;

		if (m_timeRange.IsEnabled()) {
			if (!m_timeRange.IsInRange(dt))
				return 0;
			++countMatches;
		}
		
		if (m_mutexCalendarParameter.GetHolidayParameter().IsEnabled()) {
			if (!m_mutexCalendarParameter.GetHolidayParameter().IsMatch(dt))
				return 0;
			++countMatches;
		}
		
		if (m_mutexCalendarParameter.GetDayOfWeekParameter().IsEnabled()) {
			if (!m_mutexCalendarParameter.GetDayOfWeekParameter().IsMatch(dt))
				return 0;
			++countMatches;
		}
		
		if (m_mutexGeoParameter.GetGeozoneParameter().IsEnabled()) {
			// The point must be non-null whenever a geozone is enabled, since its coordinates are
			// read here.
			if (!m_mutexGeoParameter.GetGeozoneParameter().IsMatch(new LatLong(point.Latitude, point.Longitude)))
				return 0;
			++countMatches;
		}
		
		// The geo point and point-group checks use the geoPoint argument, not the raw coordinates.
		if (m_mutexGeoParameter.GetGeoPointParameter().IsEnabled()) {
			if (!m_mutexGeoParameter.GetGeoPointParameter().IsMatch(
					geoPoint))
				return 0;
			++countMatches;
		}

		if (m_mutexGeoParameter.GetGeoPointGroupParameter().IsEnabled()) {
			if (!m_mutexGeoParameter.GetGeoPointGroupParameter().IsMatch(
					geoPoint))
				return 0;
			++countMatches;
		}
		
		return countMatches;
	}

	/**
	 * Sorts ascending by cached count, so the allowance that matched the most conditions ends up
	 * last, and unconditional ones (-1) come before ones that failed a condition (0).
	 */
	@Override
	public int compareTo(RateAllowance r) {
        if (m_cacheCountMatches < r.GetCacheCountMatches())
			return -1;
		if (m_cacheCountMatches == r.GetCacheCountMatches())
			return 0;
		return 1;
	}

	/**
	 * The tag argument is not used; the text is the localized coefficient string with the cost
	 * filled in.
	 */
	@Override
	public String GetDetails(Context context, String tag) {
		return context.getString(R.string.taximeter_coefficient, GetCost());
	}
}
