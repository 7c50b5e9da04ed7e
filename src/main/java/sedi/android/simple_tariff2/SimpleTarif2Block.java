/*
 * Groups the six whole-number prices of a simple tariff period, set by the constructor in argument
 * order. SimpleTariff2Converter writes no record for a zero minute, kilometre or waiting price.
 */
package sedi.android.simple_tariff2;

/**
 * Prices of one period of a simple tariff, in whole units.
 */
public class SimpleTarif2Block
{
	public int MinimalCost;
	public int IncludedMinutes;
	public int IncludedKilometers;
	public int PricePerMinute;
	public int PricePerKilometer;
	public int PriceOfWaiting;

	public SimpleTarif2Block(int minimalCost, int includedMinutes, int includedKilometers,
							 int pricePerMinute, int pricePerKilometer, int priceOfWaiting)
	{
		MinimalCost = minimalCost;
		IncludedMinutes = includedMinutes;
		IncludedKilometers = includedKilometers;
		PricePerMinute = pricePerMinute;
		PricePerKilometer = pricePerKilometer;
		PriceOfWaiting = priceOfWaiting;
	}
}
