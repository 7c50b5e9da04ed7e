/*
 * Lists the kinds of service item; Unknown comes first, so its ordinal is zero.
 */
package sedi.android.taximeter.enums;

public enum ServiceType
{
	Unknown,
	MinimalCostTravel,
	TravelDistance,
	MinuteTravel,
	MinuteWaiting,
	RoundCost,
	RateAllowance,
	OneTimeCost,
	HourTravel,
	RoundHours,
	MinimalCostRent,
	RoundDistance,
	ReturnTravelDiscount
}
