package sedi.android.taximeter.parameters;

/**
 * Whether an entry applies with the client in the car (the trip) or without (driving to the
 * client). Without a "ClientInCar" entry it is disabled and means in the car.
 */
public class ClientInCarParameter implements IParameter
{
	public static String PARAMETER_NAME = "ClientInCar";

	private boolean m_isClientInCar = true;
	private boolean m_isEnabled;
	private boolean m_isCondition = true;

	private ClientInCarParameter()
	{
	}

	private ClientInCarParameter(boolean isClientInCar)
	{
		m_isClientInCar = isClientInCar;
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

	public boolean IsClientInCar()
	{
		return m_isClientInCar;
	}

	@Override
	public String toString()
	{
		return String.valueOf(m_isClientInCar);
	}

	/**
	 * "true" in any case, or "1", means in the car; any other text means not.
	 */
	public static ClientInCarParameter Parse(RawTariffParameter rawTariffParameter)
	{
		if (!rawTariffParameter.GetDictionaryParameters().containsKey(PARAMETER_NAME))
			return new ClientInCarParameter();

		String value = rawTariffParameter.GetDictionaryParameters().get(PARAMETER_NAME);
		return new ClientInCarParameter(Boolean.parseBoolean(value) || value.equals("1"));
	}

	public boolean FindConflict(IParameter parameter)
	{
		if (!IsEnabled() || parameter.getClass() != ClientInCarParameter.class)
			return false;

		return ((ClientInCarParameter) parameter).IsClientInCar() == m_isClientInCar;
	}
}
