package sedi.android.taximeter;

/**
 * The customer's discount sent with the tariff: a fixed sum, then a percent of what is left.
 */
public class MobileDiscount
{
	public double Fixed;
	public double Percent;

	public MobileDiscount(double fixed, double percent)
	{
		Fixed = fixed;
		Percent = percent;
	}

	public double getFixed()
	{
		return Fixed;
	}

	public double getPercent()
	{
		return Percent;
	}
}
