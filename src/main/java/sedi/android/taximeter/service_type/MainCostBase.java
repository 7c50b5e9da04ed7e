/*
 * Holds one main-cost tariff rule: a price plus a set of optional conditions parsed from a
 * RawTariffParameter, and checks those conditions against the current trip state.
 * UpdateCacheCountMatches evaluates the conditions and stores a score (-1, 0 or a positive match
 * count). compareTo then uses that score to order rules, so it must run before rules are sorted.
 * FindConflict compares a rule with others of the same concrete class, and the text methods build
 * condition lists and a display string from the same parameter fields. Subclasses supply only the
 * measure unit.
 */
package sedi.android.taximeter.service_type;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

import ru.dobrimir.driver.R;

import sedi.android.net.transfer_object.LatLong;
import sedi.android.taximeter.HistoryValues;
import sedi.android.taximeter.enums.GroupServiceType;
import sedi.android.taximeter.enums.ParameterMeasure;
import sedi.android.taximeter.parameters.AmountParameter;
import sedi.android.taximeter.parameters.ClientInCarParameter;
import sedi.android.taximeter.parameters.DayOfWeekParameter;
import sedi.android.taximeter.parameters.DistanceRangeParameter;
import sedi.android.taximeter.parameters.GeoPointGroupParameter;
import sedi.android.taximeter.parameters.GeoPointParameter;
import sedi.android.taximeter.parameters.GeozoneParameter;
import sedi.android.taximeter.parameters.HolidayParameter;
import sedi.android.taximeter.parameters.MutexCalendarParameter;
import sedi.android.taximeter.parameters.MutexGeoParameter;
import sedi.android.taximeter.parameters.RawTariffParameter;
import sedi.android.taximeter.parameters.SpeedRangeParameter;
import sedi.android.taximeter.parameters.TimeRangeParameter;
import sedi.android.taximeter.parameters.TravelTimeRangeParameter;
import sedi.android.taximeter.service_collections.IServiceCollection;
import sedi.android.taximeter.v2.Taximeter2;

public abstract class MainCostBase implements IAccumulativeService,
		IServiceConditions, Comparable<MainCostBase> {

	private IServiceCollection m_parentCollection;
	private double m_cost;
	private ClientInCarParameter m_clientInCar;
	private SpeedRangeParameter m_speedRange;
	private TimeRangeParameter m_timeRange;
	private MutexGeoParameter m_mutexGeo;
	private MutexCalendarParameter m_mutexCalendar;
	private DistanceRangeParameter m_distanceRange;
	private AmountParameter m_amountParameter;
	private TravelTimeRangeParameter m_travelTimeRange;
	private HistoryValues m_historyValues;

	public MainCostBase() {

	}

	/**
	 * Each condition field is filled by parsing the same raw parameter. With a null argument they
	 * stay null, and the conditions text, counting, matching and conflict methods then dereference
	 * null. The raw parameter is kept for getHash, which needs it non-null.
	 */
	public MainCostBase(RawTariffParameter rawTariffParameter) {

		if (rawTariffParameter != null) {
			mRawTariffParameter = rawTariffParameter;

			m_cost = rawTariffParameter.GetCost();

			m_clientInCar = ClientInCarParameter.Parse(rawTariffParameter);

			m_speedRange = SpeedRangeParameter.Parse(rawTariffParameter);

			m_timeRange = TimeRangeParameter.Parse(rawTariffParameter);

			m_mutexGeo = new MutexGeoParameter(
					GeoPointParameter.Parse(rawTariffParameter),
					GeoPointGroupParameter.Parse(rawTariffParameter),
					GeozoneParameter.Parse(rawTariffParameter));

			m_mutexCalendar = new MutexCalendarParameter(
					HolidayParameter.Parse(rawTariffParameter),
					DayOfWeekParameter.Parse(rawTariffParameter));

			m_distanceRange = DistanceRangeParameter.Parse(rawTariffParameter);

			m_amountParameter = AmountParameter.Parse(rawTariffParameter);

			m_travelTimeRange = TravelTimeRangeParameter
					.Parse(rawTariffParameter);
		}

		m_historyValues = new HistoryValues();
	}

	@Override
	public HistoryValues GetHistoryValues() {
		return m_historyValues;
	}

	@Override
	public GroupServiceType GetGroupServiceType() {
		return GroupServiceType.MainCost;
	}

	@Override
	public double GetCost() {

		return m_cost;
	}

	@Override
	public void SetCost(double value) {
		m_cost = value;
	}

	public DistanceRangeParameter GetDistanceRange() {
		return m_distanceRange;
	}

	public TravelTimeRangeParameter GetTravelTimeRange() {
		return m_travelTimeRange;
	}

	public SpeedRangeParameter GetSpeedRange() {
		return m_speedRange;
	}

	public AmountParameter GetAmountParameter() {
		return m_amountParameter;
	}

	public ClientInCarParameter GetClientInCar() {
		return m_clientInCar;
	}

	public int GetCacheCountMatches() {
		return m_cacheCountMatches;
	}

	@Override
	public abstract ParameterMeasure GetParameterMeasure();

	@Override
	public MutexCalendarParameter GetMutexCalendarParameter() {
		return m_mutexCalendar;
	}

	@Override
	public MutexGeoParameter GetMutexGeoParameter() {
		return m_mutexGeo;
	}

	@Override
	public TimeRangeParameter GetTimeRange() {
		return m_timeRange;
	}

	@Override
	public String GetParameterConditions() {
		// Joins the toString of every enabled condition in a fixed order, each followed by ";".
		// With time range and distance enabled the result is "<time>;<distance>;", and with none
		// enabled it is empty.
		ArrayList<String> listConditions = new ArrayList<String>();

		if (m_clientInCar.IsEnabled())
			listConditions.add(m_clientInCar.toString());

		if (m_speedRange.IsEnabled())
			listConditions.add(m_speedRange.toString());

		if (m_timeRange.IsEnabled())
			listConditions.add(m_timeRange.toString());

		if (m_mutexGeo.IsEnabled())
			listConditions.add(m_mutexGeo.toString());

		if (m_mutexCalendar.IsEnabled())
			listConditions.add(m_mutexCalendar.toString());

		if (m_distanceRange.IsEnabled())
			listConditions.add(m_distanceRange.toString());

		if (m_amountParameter.IsEnabled())
			listConditions.add(m_amountParameter.toString());

		if (m_travelTimeRange.IsEnabled())
			listConditions.add(m_travelTimeRange.toString());

		StringBuilder sbParameters = new StringBuilder();
		for (String parameter : listConditions) {
			sbParameters.append(parameter);
			sbParameters.append(";");
		}

		return sbParameters.toString();
	}

	@Override
	public String GetConditionsMeasure() {
		// Uses the same order and separator as GetParameterConditions but gives condition names
		// instead of values. Speed and time ranges use literal names; the others come from their
		// parameter classes.
		ArrayList<String> listConditions = new ArrayList<String>();

		if (m_clientInCar.IsEnabled())
			listConditions.add(ClientInCarParameter.PARAMETER_NAME);

		if (m_speedRange.IsEnabled())
			listConditions.add("SpeedRange");

		if (m_timeRange.IsEnabled())
			listConditions.add("TimeRange");

		if (m_mutexGeo.IsEnabled())
			listConditions.add(m_mutexGeo.GetParameterName());

		if (m_mutexCalendar.IsEnabled())
			listConditions.add(m_mutexCalendar.GetParameterName());

		if (m_distanceRange.IsEnabled())
			listConditions.add(DistanceRangeParameter.PARAMETER_NAME);

		if (m_amountParameter.IsEnabled())
			listConditions.add(AmountParameter.PARAMETER_NAME);

		if (m_travelTimeRange.IsEnabled())
			listConditions.add(TravelTimeRangeParameter.ParameterName);

		StringBuilder sbParameters = new StringBuilder();
		for (String parameter : listConditions) {
			sbParameters.append(parameter);
			sbParameters.append(";");
		}

		return sbParameters.toString();
	}

	/**
	 * Counts the eight condition fields whose IsEnabled is true, and FindConflict compares the
	 * number of conflicting conditions against this count. Client-in-car is counted here, although
	 * CheckMatches never adds it to its score.
	 */
	public int GetCountEnabledParameters() {
		int count = 0;

		if (m_clientInCar.IsEnabled())
			count++;

		if (m_speedRange.IsEnabled())
			count++;

		if (m_timeRange.IsEnabled())
			count++;

		if (m_mutexGeo.IsEnabled())
			count++;

		if (m_mutexCalendar.IsEnabled())
			count++;

		if (m_distanceRange.IsEnabled())
			count++;

		if (m_amountParameter.IsEnabled())
			count++;

		if (m_travelTimeRange.IsEnabled())
			count++;

		return count;
	}


	public IServiceCollection GetParentCollection() {
		return m_parentCollection;
	}

	public void SetParentCollection(IServiceCollection collection) {
		m_parentCollection = collection;
	}

	@Override
	public int getHash() {
		// Delegates to the raw tariff parameter, so the constructor must have received a non-null
		// one.
		return mRawTariffParameter.getHash();
	}

	/* private non-interface fields and methods */

	private RawTariffParameter mRawTariffParameter;

	/**
	 * Stores the CheckMatches score for compareTo and GetCacheCountMatches. When the distance and
	 * travel-time checks are reached, their accumulators also advance, so calling this twice for
	 * one tick adds the offsets twice.
	 */
	public void UpdateCacheCountMatches(DateTime currentTime, double currentSpeed,
			LatLong currentLatLong, boolean clientInCar,
			GeoPointParameter currentGeoPointParameter,
			double additionDistance,
			double additionTravelTime){

		m_cacheCountMatches = CheckMatches(currentTime, currentSpeed,
				currentLatLong, clientInCar, currentGeoPointParameter,
				additionDistance, additionTravelTime);

	}

	private int m_cacheCountMatches;

	private int CheckMatches(DateTime currentTime, double currentSpeed,
			LatLong currentLatLong, boolean clientInCar,
			GeoPointParameter currentGeoPointParameter,
			double additionDistance, double additionTravelTime) {
		// Checks run in order, and the first enabled check that fails returns 0. Each enabled
		// check that passes adds one, so a rule whose time range and day-of-week both match scores
		// 2.
		int countMatches = 0;

		if (m_timeRange.IsEnabled()) {
			if (!m_timeRange.IsInRange(currentTime))
				return 0;

			countMatches++;
		}

		if (m_speedRange.IsEnabled()) {
			if (!m_speedRange.IsInRange(currentSpeed))
				return 0;

			countMatches++;
		}

		if (m_mutexGeo.GetGeoPointParameter().IsEnabled()) {
			if (!m_mutexGeo.GetGeoPointParameter().IsMatch(
					currentGeoPointParameter))
				return 0;
			countMatches++;
		}

		if (m_mutexCalendar.GetHolidayParameter().IsEnabled()) {
			if (!m_mutexCalendar.GetHolidayParameter().IsMatch(currentTime))
				return 0;

			countMatches++;
		}

		if (m_mutexCalendar.GetDayOfWeekParameter().IsEnabled()) {
			if (!m_mutexCalendar.GetDayOfWeekParameter().IsMatch(currentTime))
				return 0;

			countMatches++;
		}

		// The client-in-car flag is compared whether or not its parameter is enabled, and it never
		// adds to the count: a mismatch returns 0 and a match just continues.
		if (m_clientInCar.IsClientInCar() != clientInCar)
			return 0;

		if (m_distanceRange.IsEnabled()) {

			// The match is read before this call's distance is added, so the decision uses the
			// distance accumulated up to the previous call. Travel time below works the other way
			// round: it is added first and then tested.
			boolean isMatch = m_distanceRange.IsMatch();

			m_distanceRange.AddOffsetDistance(additionDistance); // Here we add
			// distance,
			// and return
			// old value

			if (!isMatch)
				return 0;

			countMatches++;
		}

		if (m_travelTimeRange.IsEnabled()) {

			m_travelTimeRange.AddOffsetTravelTime(additionTravelTime); // Here
			// we
			// add
			// travel
			// time!!!

			if (!m_travelTimeRange.IsMatch())
				return 0;

			countMatches++;

		}

		if (m_amountParameter.IsEnabled()) {

		}

		// currentLatLong must be non-null here; its latitude and longitude are copied into a new
		// LatLong for the geozone test.
		if (m_mutexGeo.GetGeozoneParameter().IsEnabled()) {

			if (!m_mutexGeo.GetGeozoneParameter().IsMatch(
					new LatLong(
							currentLatLong.Latitude,
							currentLatLong.Longitude))) {
				return 0;
			}

			countMatches++;
		}

		if (m_mutexGeo.GetGeoPointParameter().IsEnabled()
				&& currentGeoPointParameter != null) {

			if (!m_mutexGeo.GetGeoPointParameter().IsMatch(
					currentGeoPointParameter)) {
				return 0;
			}
		}

		// Reaching here means nothing failed. -1 marks a rule with no counted condition enabled,
		// keeping it apart from 0, which means a condition failed; for example, a rule with only a
		// matching client-in-car condition scores -1.
		if (countMatches != 0)
			return countMatches;

		return -1;
	}

	public boolean FindConflict(List<ICostService> otherServices) {
		// Only other services of exactly the same runtime class are compared, and this instance is
		// skipped; the cast below relies on that class check.
		for (ICostService otherService : otherServices) {
			if (otherService.getClass() != getClass() || otherService == this)
				continue;
			MainCostBase otherItem = (MainCostBase) otherService;

			// Two rules that both have no enabled conditions are reported as a conflict at once.
			if (otherItem.GetCountEnabledParameters() == 0
					&& GetCountEnabledParameters() == 0) {
				return true;
			}

			int countConflicts = 0;

			if (m_timeRange.FindConflict(otherItem.GetTimeRange()))
				countConflicts++;

			if (m_clientInCar.FindConflict(otherItem.GetClientInCar()))
				countConflicts++;

			if (m_speedRange.FindConflict(otherItem.GetSpeedRange()))
				countConflicts++;

			if (m_mutexGeo.FindConflict(otherItem.GetMutexGeoParameter()))
				countConflicts++;

			if (m_mutexCalendar.FindConflict(otherItem
					.GetMutexCalendarParameter()))
				countConflicts++;

			if (m_distanceRange.FindConflict(otherItem.GetDistanceRange()))
				countConflicts++;

			if (m_amountParameter.FindConflict(otherItem.GetAmountParameter()))
				countConflicts++;

			if (m_travelTimeRange.FindConflict(otherItem.GetTravelTimeRange()))
				countConflicts++;

			// A conflict needs the conflict count to equal this rule's enabled count. With time
			// and speed enabled (count 2), conflicts on both give 2 and return true, while a
			// conflict on time alone gives 1 and moves on to the next service.
			if (countConflicts == GetCountEnabledParameters()) {
				return true;
			}

		}

		return false;
	}

	@Override
	public int compareTo(MainCostBase other) {
		// Orders by the cached score in ascending order, so -1 sorts before 0 and both sort before
		// rules with more matched conditions. It reads only the cache, so UpdateCacheCountMatches
		// must have run on both rules.
		if (m_cacheCountMatches < other.m_cacheCountMatches)
			return -1;
		else if (m_cacheCountMatches == other.m_cacheCountMatches)
			return 0;
		else
			return 1;
	}

	@Override
	public String GetDetails(Context context, String currencySymbol) {
		// The currency symbol, not the cost, is passed as the cost text, so the measure part reads
		// as symbol per unit; the numeric cost is formatted separately and placed first.
		String parameterText = GetParameterMeasureText(context, currencySymbol);

		String supplyText = "";

		// Supply text is added when the client-in-car condition says the client is not in the car.
		if (!m_clientInCar.IsClientInCar())
			supplyText = context.getString(R.string.taximeter_supply);

		String costStr = Taximeter2.getEuropeanNumberString(GetCost());

		// Cost, measure text and supply text run together, then comes one space, then the speed,
		// time, calendar, geo and distance details with no separators between them.
		return String.format("%1$s%2$s%3$s %4$s%5$s%6$s%7$s%8$s", costStr,
				parameterText, supplyText, m_speedRange.GetDetails(context),
				m_timeRange.GetDetails(context),
				m_mutexCalendar.GetDetails(context),
				m_mutexGeo.GetDetails(context),
				m_distanceRange.GetDetails(context));
	}

	private String GetMeasureText(String costText, String measure,
			String multiplier) {

		// With a multiplier M the text is C/(M X); otherwise it is C/X, where C is the cost text
		// and X the unit.
		if (multiplier != null && multiplier != "")
			return String.format("%s/(%s %s)", costText, multiplier, measure);
		else
			return String.format("%s/%s", costText, measure);
	}

	private String GetParameterMeasureText(Context context, String costStr) {

		String multiplier = "";

		// A multiplier is shown only when the amount condition is enabled and its value differs
		// from 1.0.
		if (m_amountParameter.IsEnabled()
				&& m_amountParameter.GetValue() != 1.0) {
			multiplier = m_amountParameter.toString();
		}

		String result = "";

		if (GetParameterMeasure() == ParameterMeasure.Km) {
			result = GetMeasureText(costStr,
					context.getString(R.string.Km),
					multiplier);
		}

		if (GetParameterMeasure() == ParameterMeasure.Min) {
			result = GetMeasureText(costStr,
					context.getString(R.string.Min),
					multiplier);
		}

		// A one-time cost shows the cost text alone, and a measure that no branch handles leaves
		// the result empty.
		if (GetParameterMeasure() == ParameterMeasure.OneTimeCost) {
			result = costStr;
		}

		if (GetParameterMeasure() == ParameterMeasure.Hour) {
			result = GetMeasureText(costStr,
					context.getString(R.string.ShortHour),
					multiplier);
		}

		if (GetParameterMeasure() == ParameterMeasure.Day) {
			result = GetMeasureText(costStr,
					context.getString(R.string.Day),
					multiplier);
		}

		return result;

	}
}
