/*
 * Represents a cost-rounding service built from a raw tariff record, with at most one condition:
 * an optional cost range. CheckMatches tells whether a given cost falls inside that range.
 * FindConflict looks for another RoundCost in a list whose range clashes with this one, or which,
 * like this one, has no range at all. The condition builders describe the range for display in the
 * same "item;" format used by the rate services.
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

public class RoundCost implements ICostService, Comparable<RoundCost> {

    private double m_cost;
    private CostRangeParameter m_costRange;

	private IServiceCollection m_parentCollection;
	private RawTariffParameter mRawTariffParameter;
	
	public RoundCost(){}
	
	/**
	 * The cost and the cost range are both read from the same record, which is also kept for
	 * getHash.
	 */
	public RoundCost(RawTariffParameter tariffParameter) {
		mRawTariffParameter = tariffParameter;
		m_cost = mRawTariffParameter.GetCost();
		m_costRange = CostRangeParameter.Parse(mRawTariffParameter);
	}
	
	public CostRangeParameter GetCostRange() {
		return m_costRange;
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
		return GroupServiceType.RoundCost;
	}

	@Override
	public ParameterMeasure GetParameterMeasure() {
		return ParameterMeasure.MoneyUnit;
	}

	@Override
	public String GetParameterConditions() {
        // Gives the range text plus ";" when the range is enabled, and an empty string otherwise.
        ArrayList<String> conditions = new ArrayList<>();

        if (m_costRange.IsEnabled())
            conditions.add(m_costRange.toString());

        StringBuilder builder = new StringBuilder();
        for (String condition : conditions) {
            builder.append(condition).append(";");
        }

        return builder.toString();
	}

	@Override
	public String GetConditionsMeasure() {
        // Uses the shared parameter name constant rather than instance data, so every enabled
        // range gives the same label.
        ArrayList<String> conditions = new ArrayList<>();

        if (m_costRange.IsEnabled())
            conditions.add(CostRangeParameter.PARAMETER_NAME);

        StringBuilder builder = new StringBuilder();
        for (String condition : conditions) {
            builder.append(condition).append(";");
        }

        return builder.toString();
	}
	
	@Override
	public int getHash() {
		return mRawTariffParameter.getHash();
	}
	
	/**
	 * Either 1 or 0, since the cost range is the only condition.
	 */
	private int GetCountEnabledParameters() {
        return (m_costRange.IsEnabled()) ? 1 : 0;
	}

	public IServiceCollection GetParentCollection() {
		return m_parentCollection;
	}

	public void SetParentCollection(
			IServiceCollection parentCollection) {
		this.m_parentCollection = parentCollection;
	}

	public boolean FindConflict(List<ICostService> services) {
		List<ICostService> roundCosts = new ArrayList<>();

		for (ICostService service : services) {
			// Candidates must be exactly RoundCost, other than this object, with the range enabled
			// or disabled as it is here.
			if (service.getClass() != RoundCost.class)
				continue;
			if (service == this)
				continue;

			RoundCost roundCost = (RoundCost) service;
			if (roundCost.GetCostRange().IsEnabled() != m_costRange.IsEnabled())
				continue;
			
			roundCosts.add(service);
		}
		
		for (ICostService service : roundCosts) {
            RoundCost roundCost = (RoundCost) service;

            // Two round costs without a range would both always apply, which counts as a conflict.
            if (roundCost.GetCountEnabledParameters() == 0
					&& GetCountEnabledParameters() == 0)
				return true;

			int countConflicts = 0;
			if (m_costRange.FindConflict(roundCost.GetCostRange()))
				countConflicts++;

			// With the range enabled this needs one clash. For example, overlapping ranges give 1
			// == 1 and return true, while separate ranges give 0 against 1.
			if (countConflicts == GetCountEnabledParameters())
				return true;
		}

		return false;
	}

	/**
	 * Returns -1 when the range is disabled, 1 when the cost is inside it and 0 when it is
	 * outside. For example, an enabled range containing 150 gives 1 for a cost of 150.
	 */
	public int CheckMatches(int cost) {
		// -1 - диапазон стоимости не задействован
		// 0 - стоимость вне диапазона, 1 - в диапазоне

		if (!m_costRange.IsEnabled())
			return -1;

		return m_costRange.IsInRange(cost) ? 1 : 0;
	}

	/**
	 * Treats every pair as equal, so a stable sort such as Collections.sort leaves round costs in
	 * their original order.
	 */
	@Override
	public int compareTo(RoundCost another) {
		return 0;
	}

	@Override
	public String GetDetails(Context context, String tag) {
		return null;
	}
}
