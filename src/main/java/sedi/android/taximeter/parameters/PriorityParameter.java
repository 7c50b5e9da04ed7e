/*
 * Turns the "Priority" entry of a raw tariff record into a whole-number parameter through Parse,
 * since both constructors are private. A present entry gives an enabled parameter, and an absent
 * entry gives a disabled one holding 0. This class shows the value only through toString.
 */
package sedi.android.taximeter.parameters;

/**
 * Priority of a rounding rule over others that also apply, read from the "Priority" entry as a
 * whole number.
 */
public class PriorityParameter implements IParameter
{
	public static String PARAMETER_NAME = "Priority";

	private int m_value;
	private boolean m_isEnabled;
	private boolean m_isCondition = true;

	/**
	 * Used when the entry is absent: m_value stays 0 and m_isEnabled stays false.
	 */
	private PriorityParameter()
	{
	}

	private PriorityParameter(int value)
	{
		m_value = value;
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

	@Override
	public String toString()
	{
		return String.valueOf(m_value);
	}

	public static PriorityParameter Parse(RawTariffParameter rawTariffParameter)
	{
		if (!rawTariffParameter.GetDictionaryParameters().containsKey(PARAMETER_NAME))
			return new PriorityParameter();

		return new PriorityParameter(Integer.parseInt(rawTariffParameter.GetDictionaryParameters().get(PARAMETER_NAME)));
	}
}
