/*
 * Wraps a raw tariff parameter as an hour-based round-cost service whose only condition is a cost
 * range parsed at construction. It reports that range as text and tests an hour count against it.
 * It can also scan a list of services for another hourly rounding rule that would apply to the
 * same trips. It holds a reference to its parent collection, which is set from outside.
 */
package sedi.android.taximeter.service_type;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import sedi.android.taximeter.enums.GroupServiceType;
import sedi.android.taximeter.enums.ParameterMeasure;
import sedi.android.taximeter.parameters.CostRangeParameter;
import sedi.android.taximeter.parameters.RawTariffParameter;
import sedi.android.taximeter.service_collections.IServiceCollection;

public class RoundHours implements ICostService, Comparable<MainCostBase>
{
	private double m_cost;

	private RawTariffParameter mRawTariffParameter;
	private IServiceCollection m_parentCollection;
	private CostRangeParameter m_costRange;

	@SuppressWarnings("unused")
	private RoundHours()
	{
	}
	
	public RoundHours(RawTariffParameter rawParameter)
	{
		mRawTariffParameter = rawParameter;
		m_cost = mRawTariffParameter.GetCost();
		m_costRange = CostRangeParameter.Parse(rawParameter);
	}
	
	public CostRangeParameter GetCostRange()
	{
		return m_costRange;
	}
	
	@Override
	public double GetCost()
	{
		return m_cost;
	}

	@Override
	public void SetCost(double cost)
	{
		m_cost = cost;
	}

	@Override
	public GroupServiceType GetGroupServiceType()
	{
		return GroupServiceType.RoundCost;
	}

	@Override
	public ParameterMeasure GetParameterMeasure()
	{
		return ParameterMeasure.Hour;
	}

	@Override
	public int compareTo(MainCostBase another)
	{
		return 0;
	}

	@Override
	public String GetParameterConditions()
	{
		// Entries are joined by a bare ";" with no space, so the format differs from
		// RoundDistance. With the range disabled the result is empty.
		ArrayList<String> conditions = new ArrayList<String>();
		if (m_costRange.IsEnabled())
			conditions.add(m_costRange.toString());
		
		StringBuilder result = new StringBuilder();
		for(String condition : conditions)
		{
			result.append(condition).append(";");
		}
		
		return result.toString();
	}

	@Override
	public String GetConditionsMeasure()
	{
		ArrayList<String> conditions = new ArrayList<String>();
		if (m_costRange.IsEnabled())
			conditions.add(CostRangeParameter.PARAMETER_NAME);
		
		StringBuilder result = new StringBuilder();
		for(String condition : conditions)
		{
			result.append(condition).append(";");
		}
		
		return result.toString();
	}

	@Override
	public int getHash()
	{
		return mRawTariffParameter.getHash();
	}

	public IServiceCollection GetParentCollection()
	{
		return m_parentCollection;
	}

	public void SetParentCollection(IServiceCollection parentCollection)
	{
		m_parentCollection = parentCollection;
	}

	/**
	 * Yields 0 or 1, since only the cost range is counted; FindConflict compares its overlap tally
	 * against this number.
	 */
	private int GetCountEnabledParameters()
	{
		int result = 0;
		if (m_costRange.IsEnabled())
			result++;

		return result;
	}

	/**
	 * Only objects of exactly this class count, not subclasses, and this object itself is skipped.
	 * A candidate must have its cost range enabled or disabled just as this one does, so a ranged
	 * rule never conflicts with an unranged one.
	 */
	public boolean FindConflict(List<ICostService> roundHoursServices)
	{
		List<ICostService> otherServices = new ArrayList<ICostService>();
		for (ICostService roundHours : roundHoursServices)
		{
			if (roundHours.getClass() != RoundHours.class)
				continue;
			if (roundHours == this)
				continue;
			
			RoundHours otherService = (RoundHours)roundHours;
			
			if ((otherService.GetCostRange().IsEnabled() == m_costRange.IsEnabled()))
				otherServices.add(otherService);
		}

		for (ICostService otherService : otherServices)
		{
			RoundHours roundHours = (RoundHours) otherService;
			// When both ranges are disabled, both rules cover every hour count, so this is
			// reported as a conflict.
			if (roundHours.GetCountEnabledParameters() == 0 && this.GetCountEnabledParameters() == 0)
				return true;

			int conflicts = 0;

			if (m_costRange.FindConflict(roundHours.GetCostRange()))
				conflicts++;

			// At this point both ranges are enabled, so one overlap found by
			// CostRangeParameter.FindConflict equals the enabled count of 1 and counts as a
			// conflict.
			if (conflicts == GetCountEnabledParameters())
				return true;
		}

		return false;
	}

	/**
	 * Returns -1 when no range is set, 1 when hours lies in the range, and 0 otherwise.
	 */
	public int CheckMatches(int hours)
	{
		if (!m_costRange.IsEnabled())
			return -1;
		return m_costRange.IsInRange(hours) ? 1 : 0;
	}

	@Override
	public String GetDetails(Context context, String serviceCurrency)
	{
		return null;
	}

}
