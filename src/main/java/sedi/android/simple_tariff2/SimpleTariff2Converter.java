package sedi.android.simple_tariff2;

import java.util.Locale;

import org.joda.time.DateTime;

import sedi.android.taximeter.TariffWrapper;
import sedi.android.taximeter.enums.GroupServiceType;
import sedi.android.taximeter.enums.ParameterMeasure;
import sedi.android.taximeter.parameters.MinutesParameter;
import sedi.android.taximeter.parameters.RawTariffParameter;
import sedi.android.taximeter.parameters.TimeRangeParameter;
import sedi.android.taximeter.parameters.TravelDistanceParameter;
import sedi.android.taximeter.service_type.MinimalCostTravel;
import sedi.android.taximeter.service_type.MinuteTravel;
import sedi.android.taximeter.service_type.MinuteWaiting;
import sedi.android.taximeter.service_type.TravelDistance;
import sedi.android.utils.linq.QueryList;

/**
 * Turns the editor's simple tariff into a tariff record that TariffWrapper parses, and back.
 */
public class SimpleTariff2Converter
{
	/**
	 * The block gives a minimal cost (with its included minutes and kilometres), a minute price, a
	 * kilometre price and a waiting price; a price of 0 writes no record, the minimal cost is
	 * always written. Being the only block, it is not limited to weekdays; it is limited to the day
	 * period unless that covers the whole day (00:00 to 23:59).
	 */
	public static String Convert(SimpleTariff2 tariff)
	{
		SimpleTarif2Block block = tariff.GetSimpleTariff();
		String timeRange = GetTimeRange(tariff.StartDayTariffTime, tariff.StartNightTariffTime);

		QueryList<RawTariffParameter> records = new QueryList<>();

		StringBuilder values = new StringBuilder();
		StringBuilder names = new StringBuilder();
		if (block.IncludedMinutes > 0)
			AddCondition(values, names, String.valueOf(block.IncludedMinutes), MinutesParameter.PARAMETER_NAME);
		if (block.IncludedKilometers > 0)
			AddCondition(values, names, String.valueOf(block.IncludedKilometers), TravelDistanceParameter.PARAMETER_NAME);
		if (timeRange != null)
			AddCondition(values, names, timeRange, TimeRangeParameter.PARAMETER_NAME);
		records.add(new RawTariffParameter(GroupServiceType.MinimalCostTravel, ParameterMeasure.MoneyUnit,
				block.MinimalCost, values.toString(), names.toString()));

		String conditions = timeRange != null ? timeRange + ";" : "";
		String conditionNames = timeRange != null ? TimeRangeParameter.PARAMETER_NAME + ";" : "";
		if (block.PricePerMinute > 0)
			records.add(new RawTariffParameter(GroupServiceType.MainCost, ParameterMeasure.Min,
					block.PricePerMinute, conditions, conditionNames));
		if (block.PricePerKilometer > 0)
			records.add(new RawTariffParameter(GroupServiceType.MainCost, ParameterMeasure.Km,
					block.PricePerKilometer, conditions, conditionNames));
		if (block.PriceOfWaiting > 0)
			records.add(new RawTariffParameter(GroupServiceType.Waiting, ParameterMeasure.Min,
					block.PriceOfWaiting, conditions, conditionNames));

		return RawTariffParameter.GetStringRecordTariff(records);
	}

	/**
	 * Reads the first minimal cost, minute, kilometre and waiting entries of the tariff; a missing
	 * entry gives 0. The day period comes from the minimal cost's time range, or is the whole day.
	 */
	public static SimpleTariff2 Convert(TariffWrapper wrapper)
	{
		MinimalCostTravel minimalCost = wrapper.getMinimalCostTravelCollection().FirstOrDefault();
		MinuteTravel minuteTravel = wrapper.getMinuteTravelCollection().FirstOrDefault();
		TravelDistance travelDistance = wrapper.getTravelDistanceCollection().FirstOrDefault();
		MinuteWaiting minuteWaiting = wrapper.getMinuteWaitingCollection().FirstOrDefault();

		SimpleTariff2 tariff = new SimpleTariff2(0);
		tariff.WeekdaysCityDayTariff = new SimpleTarif2Block(
				minimalCost != null ? (int) minimalCost.GetCost() : 0,
				minimalCost != null && minimalCost.GetIncludedMinutes().IsEnabled() ? minimalCost.GetIncludedMinutes().GetValue() : 0,
				minimalCost != null && minimalCost.GetIncludedDistance().IsEnabled() ? (int) minimalCost.GetIncludedDistance().GetValue() : 0,
				minuteTravel != null ? (int) minuteTravel.GetCost() : 0,
				travelDistance != null ? (int) travelDistance.GetCost() : 0,
				minuteWaiting != null ? (int) minuteWaiting.GetCost() : 0);

		if (minimalCost != null && minimalCost.GetTimeRange().IsEnabled()) {
			tariff.StartDayTariffTime = ToTariffTime(minimalCost.GetTimeRange().GetFromDate());
			tariff.StartNightTariffTime = ToTariffTime(minimalCost.GetTimeRange().GetToDate());
		} else {
			tariff.StartDayTariffTime = new TariffTime((byte) 0, (byte) 0);
			tariff.StartNightTariffTime = new TariffTime((byte) 23, (byte) 59);
		}
		return tariff;
	}

	private static void AddCondition(StringBuilder values, StringBuilder names, String value, String name)
	{
		values.append(value).append(";");
		names.append(name).append(";");
	}

	/**
	 * "HH:mm-HH:mm" of the day period, or null when it spans the whole day.
	 */
	private static String GetTimeRange(TariffTime dayStart, TariffTime nightStart)
	{
		if (dayStart == null || nightStart == null
				|| (dayStart.Hour == 0 && dayStart.Minute == 0 && nightStart.Hour == 23 && nightStart.Minute == 59))
			return null;
		return String.format(Locale.ENGLISH, "%02d:%02d-%02d:%02d",
				dayStart.Hour, dayStart.Minute, nightStart.Hour, nightStart.Minute);
	}

	private static TariffTime ToTariffTime(DateTime time)
	{
		return new TariffTime((byte) time.getHourOfDay(), (byte) time.getMinuteOfHour());
	}
}
