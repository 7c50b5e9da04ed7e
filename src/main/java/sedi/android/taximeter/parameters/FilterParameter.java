/*
 * Reads the optional FilterId entry of a raw tariff record into an order filter id. A record
 * without the entry gives a disabled parameter with id 0. Otherwise Integer.parseInt reads the
 * text, so "12" gives 12 and "12.5" throws NumberFormatException. toString prints the id back in
 * the same form that Parse reads.
 */
package sedi.android.taximeter.parameters;

/**
 * Id of the order filter a rounding rule is limited to, read from the "FilterId" entry as a
 * whole number.
 */
public class FilterParameter implements IParameter
{
	public static String PARAMETER_NAME = "FilterId";

	private int m_value;
	private boolean m_isEnabled;
	private boolean m_isCondition = true;

	private FilterParameter()
	{
	}

	private FilterParameter(int value)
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

	public static FilterParameter Parse(RawTariffParameter rawTariffParameter)
	{
		if (!rawTariffParameter.GetDictionaryParameters().containsKey(PARAMETER_NAME))
			return new FilterParameter();

		return new FilterParameter(Integer.parseInt(rawTariffParameter.GetDictionaryParameters().get(PARAMETER_NAME)));
	}
}
