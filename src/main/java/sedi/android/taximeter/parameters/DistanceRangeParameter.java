/*
 * A tariff parameter that holds a half-open integer distance range and also accumulates travelled
 * distance, so IsMatch tells whether the running total falls inside the range. Parse reads
 * "from-to" text, AddOffsetDistance feeds increments, and FindConflict detects overlapping ranges
 * between two such parameters.
 */
package sedi.android.taximeter.parameters;

import android.content.Context;

import ru.dobrimir.driver.R;

public class DistanceRangeParameter implements IParameter, IDigitRangeParameter {
	public static String PARAMETER_NAME = "DistanceRange";
	private int m_from;
	private int m_to;
	/**
	 * Starts at 0 and changes only through AddOffsetDistance; this class never resets it.
	 */
	private double m_accumulatedDistance;
	private boolean m_isEnabled;
	private boolean m_isCondition = true;
	
	private DistanceRangeParameter() {}
	private DistanceRangeParameter(int from, int to) {
		m_from = from;
		m_to = to;
		m_isEnabled = true;
	}
	
	@Override
	public boolean IsEnabled() {
		return m_isEnabled;
	}

	@Override
	public void SetEnabled(boolean enabled) {
		m_isEnabled = enabled;
	}

	@Override
	public boolean IsCondition() {
		return m_isCondition;
	}

	@Override
	public int GetFrom() {
		return m_from;
	}

	@Override
	public void SetFrom(int from) {
		m_from = from;
	}

	@Override
	public int GetTo() {
		return m_to;
	}

	@Override
	public void SetTo(int to) {
		m_to = to;
	}

	public double GetAccumulatedDistance() {
		return m_accumulatedDistance;
	}

	@Override
	public String toString() {
		return String.format("%1$d - %2$d", m_from, m_to);
	}

	/**
	 * Half-open: from is included and to is excluded. With 5-10, the value 5 matches and 10 does
	 * not.
	 */
	public boolean IsInRange(double range) {
		return m_from <= range && m_to > range;
	}

	public boolean IsMatch() {
		return IsInRange(m_accumulatedDistance);
	}

	public void AddOffsetDistance(double offsetDistance) {
		m_accumulatedDistance += offsetDistance;
	}

	public static DistanceRangeParameter Parse(RawTariffParameter rawTariffParameter) {
		if (!rawTariffParameter.GetDictionaryParameters().containsKey(PARAMETER_NAME))
			return new DistanceRangeParameter();

		String value = rawTariffParameter.GetDictionaryParameters().get(PARAMETER_NAME);

		// Text such as 3-10 gives from 3 and to 10. Text without a dash throws
		// ArrayIndexOutOfBoundsException, and a non-numeric piece throws NumberFormatException.
		String[] range = value.split("-");
		int from = Integer.parseInt(range[0]);
		int to = Integer.parseInt(range[1]);

		return new DistanceRangeParameter(from, to);
	}

	@Override
	public void SetCondition(boolean isCondition) {
		m_isCondition = isCondition;
	}

	public boolean FindConflict(IParameter parameter) {
		if (!IsEnabled())
			return false;

		if (parameter.getClass() != DistanceRangeParameter.class)
			return false;

		DistanceRangeParameter distanceRange = (DistanceRangeParameter) parameter;

		// Ranges that only touch at a boundary do not conflict
		if (m_from != m_to
				&& ((m_to == distanceRange.GetFrom())
				|| (distanceRange.GetTo() == m_from)))
			return false;

		// Overlap is tested in both directions with the half-open rule. For example, 0-10 against
		// 5-15 conflicts because IsInRange(5) is true. The touch exemption above is skipped when
		// this range is empty, so 5-5 against 5-10 still conflicts.
		return IsInRange(distanceRange.GetFrom())
				|| IsInRange(distanceRange.GetTo())
				|| distanceRange.IsInRange(m_from)
				|| distanceRange.IsInRange(m_to);
	}

	public String GetDetails(Context context) {
		if (!IsEnabled())
			return "";
		// Fills the localized template with the "from - to" text from toString.
		return String.format(
				context.getString(R.string.taximeter_distace_range),
				toString());
	}

}
