package sedi.android.simple_tariff2;

/**
 * A stored tariff as the tariff list shows it: the tariff record text, its file name, and whether
 * the driver made it in the editor.
 */
public class Tariff
{
	public String Tariff;
	public String TariffName;
	public boolean isUserTariff;

	public Tariff(String tariff, String tariffName, boolean isUserTariff)
	{
		Tariff = tariff;
		TariffName = tariffName;
		this.isUserTariff = isUserTariff;
	}
}
