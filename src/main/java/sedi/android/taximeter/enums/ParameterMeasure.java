package sedi.android.taximeter.enums;

/**
 * Unit of a tariff record's cost, written by name in the record's third field.
 */
public enum ParameterMeasure
{
	Min,
	Km,
	Hour,
	Day,
	MoneyUnit,
	Rate,
	OneTimeCost,
	ReturnTravelDiscount
}
