/*
 * Reads the optional CustomerCarFilter entry of a raw tariff record into a whole-number id. With
 * no such entry, Parse returns a disabled instance whose value is 0. Otherwise Integer.parseInt
 * reads the text, so text that is not a whole number throws NumberFormatException. The enabled and
 * condition flags are plain state that callers set, and the condition flag starts as true.
 */
package sedi.android.taximeter.parameters;

/**
 * Id of the customer car filter a rounding rule is limited to, read from the
 * "CustomerCarFilter" entry as a whole number.
 */
public class CustomerCarFilterParameter implements IParameter
{
	public static String PARAMETER_NAME = "CustomerCarFilter";

	private int m_value;
	private boolean m_isEnabled;
	private boolean m_isCondition = true;

	private CustomerCarFilterParameter()
	{
	}

	private CustomerCarFilterParameter(int value)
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

	public static CustomerCarFilterParameter Parse(RawTariffParameter rawTariffParameter)
	{
		if (!rawTariffParameter.GetDictionaryParameters().containsKey(PARAMETER_NAME))
			return new CustomerCarFilterParameter();

		return new CustomerCarFilterParameter(Integer.parseInt(rawTariffParameter.GetDictionaryParameters().get(PARAMETER_NAME)));
	}
}
