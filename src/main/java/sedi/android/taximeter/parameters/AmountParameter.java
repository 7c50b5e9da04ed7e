package sedi.android.taximeter.parameters;

/**
 * Number of measure units one cost covers, as in "10 per 2 Km". Without an "Amount" entry it is
 * 1 and disabled, so costs divided by it stay as they are.
 */
public class AmountParameter implements IParameter
{
	public static String PARAMETER_NAME = "Amount";

	private double m_value = 1;
	private boolean m_isEnabled;
	private boolean m_isCondition = true;

	private AmountParameter()
	{
	}

	private AmountParameter(double value)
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

	public double GetValue()
	{
		return m_value;
	}

	/**
	 * A whole amount prints without a fraction: 2.0 gives "2", 2.5 gives "2.5".
	 */
	@Override
	public String toString()
	{
		return m_value == Math.rint(m_value) ? String.valueOf((long) m_value) : String.valueOf(m_value);
	}

	/**
	 * A comma is accepted as the decimal separator. Text that is not a number throws
	 * NumberFormatException.
	 */
	public static AmountParameter Parse(RawTariffParameter rawTariffParameter)
	{
		if (!rawTariffParameter.GetDictionaryParameters().containsKey(PARAMETER_NAME))
			return new AmountParameter();

		String value = rawTariffParameter.GetDictionaryParameters().get(PARAMETER_NAME);
		return new AmountParameter(Double.parseDouble(value.replace(',', '.')));
	}

	public boolean FindConflict(IParameter parameter)
	{
		if (!IsEnabled() || parameter.getClass() != AmountParameter.class)
			return false;

		return ((AmountParameter) parameter).GetValue() == m_value;
	}
}
