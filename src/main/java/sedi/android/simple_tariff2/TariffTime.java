package sedi.android.simple_tariff2;

/**
 * Time of day at which a tariff period starts.
 */
public class TariffTime
{
	public byte Hour;
	public byte Minute;

	public TariffTime(byte hour, byte minute)
	{
		Hour = hour;
		Minute = minute;
	}
}
