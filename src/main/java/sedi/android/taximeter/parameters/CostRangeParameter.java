package sedi.android.taximeter.parameters;

/**
 * Range a value (cost, hours or kilometres) must fall in for a rounding rule to apply, read from
 * the "CostRange" entry as "from-to".
 */
public class CostRangeParameter implements IParameter
{
	public static String PARAMETER_NAME = "CostRange";

	private int m_from;
	private int m_to;
	private boolean m_isEnabled;
	private boolean m_isCondition = true;

	private CostRangeParameter()
	{
	}

	private CostRangeParameter(int from, int to)
	{
		m_from = from;
		m_to = to;
		m_isEnabled = true;
	}

	@Override
	public boolean IsEnabled()
	{
		return m_isEnabled;
	}

	@Override
	public void SetEnabled(boolean value)
	{
		m_isEnabled = value;
	}

	@Override
	public boolean IsCondition()
	{
		return m_isCondition;
	}

	@Override
	public void SetCondition(boolean value)
	{
		m_isCondition = value;
	}

	/**
	 * From is included and to is excluded: 0-100 holds 99.9 but not 100.
	 */
	public boolean IsInRange(double value)
	{
		return m_from <= value && m_to > value;
	}

	@Override
	public String toString()
	{
		return String.format("%1$d-%2$d", m_from, m_to);
	}

	/**
	 * Expects two integers joined by a dash, as in "100-500".
	 */
	public static CostRangeParameter Parse(RawTariffParameter rawTariffParameter)
	{
		if (!rawTariffParameter.GetDictionaryParameters().containsKey(PARAMETER_NAME))
			return new CostRangeParameter();

		String[] range = rawTariffParameter.GetDictionaryParameters().get(PARAMETER_NAME).split("-");
		return new CostRangeParameter(Integer.parseInt(range[0]), Integer.parseInt(range[1]));
	}

	/**
	 * Ranges that only touch, such as 0-100 and 100-500, do not conflict.
	 */
	public boolean FindConflict(IParameter parameter)
	{
		if (!IsEnabled() || parameter.getClass() != CostRangeParameter.class)
			return false;

		CostRangeParameter other = (CostRangeParameter) parameter;

		if (m_from != m_to && (m_to == other.m_from || other.m_to == m_from))
			return false;

		return IsInRange(other.m_from) || IsInRange(other.m_to)
				|| other.IsInRange(m_from) || other.IsInRange(m_to);
	}
}
