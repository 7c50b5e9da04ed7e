package sedi.android.taximeter.enums;

/**
 * Service group of a tariff record, written by name in the record's first field.
 */
public enum GroupServiceType
{
	MainCost,
	MinimalCostTravel,
	MinimalCostRent,
	Waiting,
	RoundCost,
	RateAllowance
}
