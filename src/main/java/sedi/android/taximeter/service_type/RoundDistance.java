/*
 * Wraps one raw tariff parameter as a round-cost service measured in kilometres. The constructor
 * reads the cost and parses four optional conditions (cost range, filter, customer car filter,
 * priority) from that same parameter. The two condition methods list only the enabled conditions
 * in the same fixed order, one as rendered values and one as names, so the two strings line up
 * entry by entry. CheckMatches tests a distance against the cost range alone.
 */
package sedi.android.taximeter.service_type;

import android.content.Context;

import sedi.android.taximeter.enums.GroupServiceType;
import sedi.android.taximeter.enums.ParameterMeasure;
import sedi.android.taximeter.parameters.CostRangeParameter;
import sedi.android.taximeter.parameters.CustomerCarFilterParameter;
import sedi.android.taximeter.parameters.FilterParameter;
import sedi.android.taximeter.parameters.PriorityParameter;
import sedi.android.taximeter.parameters.RawTariffParameter;

public class RoundDistance implements ICostService
{
	/**
	 * Starts as the raw parameter's cost, but SetCost can replace it, after which GetCost no
	 * longer follows the raw parameter.
	 */
	private double mCost;
	
	private RawTariffParameter mParameter;
	private CostRangeParameter mCostRange;
	private FilterParameter mFilterParameter;
	private CustomerCarFilterParameter mCustomerCarFilterParameter;
	private PriorityParameter mPriorityParameter;
	
	@SuppressWarnings("unused")
	private RoundDistance()
	{
	}
	
	/**
	 * Every parse reads the same raw parameter, so a null parameter fails at the GetCost call
	 * before any condition is parsed.
	 */
	public RoundDistance(RawTariffParameter parameter)
	{
		mParameter = parameter;
		mCost = mParameter.GetCost();
		mCostRange = CostRangeParameter.Parse(parameter);
		mFilterParameter = FilterParameter.Parse(parameter);
		mCustomerCarFilterParameter = CustomerCarFilterParameter.Parse(parameter);
		mPriorityParameter = PriorityParameter.Parse(parameter);
	}

	@Override
	public double GetCost()
	{
		return mCost;
	}

	@Override
	public void SetCost(double cost)
	{
		mCost = cost;
	}

	@Override
	public GroupServiceType GetGroupServiceType()
	{
		return GroupServiceType.RoundCost;
	}

	@Override
	public ParameterMeasure GetParameterMeasure()
	{
		return ParameterMeasure.Km;
	}

	@Override
	public String GetParameterConditions()
	{
		// Each enabled condition is followed by "; ". With only cost range and priority enabled
		// the result is "<range>; <priority>; ", and with none enabled it is empty.
		StringBuilder parameterConditionsBuilder = new StringBuilder();
		
		if (mCostRange.IsEnabled())
		{
			parameterConditionsBuilder.append(mCostRange.toString());
			parameterConditionsBuilder.append("; ");
		}
		
		if (mFilterParameter.IsEnabled())
		{
			parameterConditionsBuilder.append(mFilterParameter.toString());
			parameterConditionsBuilder.append("; ");
		}
		
		if (mCustomerCarFilterParameter.IsEnabled())
		{
			parameterConditionsBuilder.append(mCustomerCarFilterParameter.toString());
			parameterConditionsBuilder.append("; ");
		}
		
		if (mPriorityParameter.IsEnabled())
		{
			parameterConditionsBuilder.append(mPriorityParameter.toString());
			parameterConditionsBuilder.append("; ");
		}
		
		return parameterConditionsBuilder.toString();
	}

	@Override
	public String GetConditionsMeasure()
	{
		StringBuilder conditionsBuilder = new StringBuilder();
		
		if (mCostRange.IsEnabled())
		{
			// Names go in the same order as in GetParameterConditions, so the n-th name belongs to
			// the n-th value.
			conditionsBuilder.append(CostRangeParameter.PARAMETER_NAME);
			conditionsBuilder.append("; ");
		}
		
		if (mFilterParameter.IsEnabled())
		{
			conditionsBuilder.append("FilterId");
			conditionsBuilder.append("; ");
		}
		
		if (mCustomerCarFilterParameter.IsEnabled())
		{
			conditionsBuilder.append("CustomerCarFilter");
			conditionsBuilder.append("; ");
		}
		
		if (mPriorityParameter.IsEnabled())
		{
			conditionsBuilder.append("Priority");
			conditionsBuilder.append("; ");
		}
		
		return conditionsBuilder.toString();
	}

	@Override
	public int getHash()
	{
		return mParameter.getHash();
	}

	/**
	 * Returns -1 when no cost range is set, so distance cannot decide; 1 when km lies in the
	 * range; 0 when it does not. Filter and priority play no part.
	 */
	public int CheckMatches(int km)
	{
		if (!mCostRange.IsEnabled())
			return -1;
		return mCostRange.IsInRange(km) ? 1 : 0;
	}

	@Override
	public String GetDetails(Context context, String serviceCurrency)
	{
		return null;
	}

}
