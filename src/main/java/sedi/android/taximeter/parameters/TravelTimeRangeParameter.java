package sedi.android.taximeter.parameters;

/**
 * Tariff condition on the travel time accumulated so far, in minutes, checked against a half-open
 * from-to range read from the "TravelTimeRange" entry.
 */
public class TravelTimeRangeParameter implements IParameter {
	public static String ParameterName = "TravelTimeRange";
	private int m_from;
	private int m_to;
	private double m_accumulatedTravelTime;
	private boolean m_isEnabled;
	private boolean m_isCondition = true;

	private TravelTimeRangeParameter() {}
	private TravelTimeRangeParameter(int from, int to) {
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
	public void SetCondition(boolean isCondition) {
		m_isCondition = isCondition;
	}

	@Override
	public String toString() {
		return String.format("%1$d-%2$d", m_from, m_to);
	}

	/**
	 * From is included and to is excluded: 0-10 holds 9.5 minutes but not 10.
	 */
	private boolean IsInRange(double value) {
		return m_from <= value && m_to > value;
	}

	public boolean IsMatch() {
		return IsInRange(m_accumulatedTravelTime);
	}

	public void AddOffsetTravelTime(double offsetTravelTime) {
		m_accumulatedTravelTime += offsetTravelTime;
	}

	/**
	 * Expects two integers joined by a dash, as in "0-10".
	 */
	public static TravelTimeRangeParameter Parse(RawTariffParameter rawTariffParameter) {
		if (!rawTariffParameter.GetDictionaryParameters().containsKey(ParameterName))
			return new TravelTimeRangeParameter();

		String[] range = rawTariffParameter.GetDictionaryParameters().get(ParameterName).split("-");
		return new TravelTimeRangeParameter(Integer.parseInt(range[0]), Integer.parseInt(range[1]));
	}

	/**
	 * Ranges that only touch at a boundary do not conflict.
	 */
	public boolean FindConflict(IParameter parameter) {
		if (!IsEnabled() || parameter.getClass() != TravelTimeRangeParameter.class)
			return false;

		TravelTimeRangeParameter other = (TravelTimeRangeParameter) parameter;

		if (m_from != m_to && (m_to == other.m_from || other.m_to == m_from))
			return false;

		return IsInRange(other.m_from) || IsInRange(other.m_to)
				|| other.IsInRange(m_from) || other.IsInRange(m_to);
	}
}
