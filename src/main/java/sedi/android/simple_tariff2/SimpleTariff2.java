package sedi.android.simple_tariff2;

/**
 * Tariff model of the tariff editor: the weekday city block priced between the day start and the
 * night start.
 */
public class SimpleTariff2
{
	private int m_id;

	public SimpleTarif2Block WeekdaysCityDayTariff;
	public TariffTime StartDayTariffTime;
	public TariffTime StartNightTariffTime;

	public SimpleTariff2(int id)
	{
		m_id = id;
	}

	public SimpleTarif2Block GetSimpleTariff()
	{
		return WeekdaysCityDayTariff;
	}
}
