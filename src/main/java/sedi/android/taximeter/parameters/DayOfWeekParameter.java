/*
 * A tariff parameter that limits a rate to one day of the week, or to weekdays or weekends. Parse
 * builds it from the raw parameter dictionary, IsMatch tests a Joda DateTime against it,
 * FindConflict flags another parameter set to the same value, and GetDetails renders a localized
 * description.
 */
package sedi.android.taximeter.parameters;

import android.content.Context;

import org.joda.time.DateTime;

import ru.dobrimir.driver.R;

import sedi.android.taximeter.enums.DayOfWeek;

public class DayOfWeekParameter implements IParameter {
	public static String PARAMETER_NAME = "DayOfWeek";
	private DayOfWeek m_dayOfWeek;
	private boolean m_isEnabled;
	/**
	 * Starts as true; only SetCondition changes it.
	 */
	private boolean m_isCondition = true;
	
	/**
	 * Leaves the day null and the parameter disabled; Parse returns this form when the key is
	 * absent.
	 */
	public DayOfWeekParameter() {}
	public DayOfWeekParameter(DayOfWeek dayOfWeek) {
		m_dayOfWeek = dayOfWeek;
		m_isEnabled = true;
	}
	
	public DayOfWeek GetDayOfWeek() {
		return m_dayOfWeek;
	}

	public void SetDayOfWeek(DayOfWeek dayOfWeek) {
		m_dayOfWeek = dayOfWeek;
	}
	
	@Override
	public boolean IsEnabled() {
		return m_isEnabled;
	}

	@Override
	public void SetEnabled(boolean enabled) {
		m_isEnabled = enabled;
	}

	@Override
	public boolean IsCondition() {
		return m_isCondition;
	}

	@Override
	public String toString() {
		return m_dayOfWeek.toString();
	}

	/**
	 * First compares Joda's day-of-week number with the stored day's GetCode for an exact match.
	 * Otherwise Saturday and Sunday match Weekend and every other day matches Weekdays. A day must
	 * be set before calling.
	 */
	public boolean IsMatch(DateTime dateTime) {
		if (dateTime.getDayOfWeek() == m_dayOfWeek.GetCode())
			return true;

		if (dateTime.getDayOfWeek() == DayOfWeek.Saturday.GetCode()
				|| dateTime.getDayOfWeek() == DayOfWeek.Sunday.GetCode())
			return m_dayOfWeek == DayOfWeek.Weekend;
		else
			return m_dayOfWeek == DayOfWeek.Weekdays;
	}

	public static DayOfWeekParameter Parse(RawTariffParameter rawTariffParameter) {
		if (!rawTariffParameter.GetDictionaryParameters().containsKey(PARAMETER_NAME))
			return new DayOfWeekParameter();

		// Enum valueOf requires the stored text to equal a constant name exactly, such as Monday;
		// any other text throws IllegalArgumentException.
		DayOfWeek value = DayOfWeek.valueOf(rawTariffParameter
				.GetDictionaryParameters().get(PARAMETER_NAME));

		return new DayOfWeekParameter(value);
	}

	@Override
	public void SetCondition(boolean isCondition) {
		m_isCondition = isCondition;
	}

	/**
	 * Only an enabled parameter can conflict, and only with another DayOfWeekParameter holding the
	 * identical value. Weekdays against Monday is not reported.
	 */
	public boolean FindConflict(IParameter parameter) {
		if (!IsEnabled())
			return false;

		if (parameter.getClass() != DayOfWeekParameter.class)
			return false;

		return ((DayOfWeekParameter) parameter).GetDayOfWeek() == m_dayOfWeek;
	}

	public String GetDetails(Context context) {
		if (!IsEnabled())
			return "";

		// Each value is checked in turn. A value not listed leaves detail empty, and that empty
		// text still goes through the format string.
		String detail = "";
		if (m_dayOfWeek == DayOfWeek.Monday)
			detail = context.getString(R.string.Monday);
		if (m_dayOfWeek == DayOfWeek.Tuesday)
			detail = context.getString(R.string.Tuesday);
		if (m_dayOfWeek == DayOfWeek.Wednesday)
			detail = context.getString(R.string.Wednesday);
		if (m_dayOfWeek == DayOfWeek.Thursday)
			detail = context.getString(R.string.Thursday);
		if (m_dayOfWeek == DayOfWeek.Friday)
			detail = context.getString(R.string.Friday);
		if (m_dayOfWeek == DayOfWeek.Saturday)
			detail = context.getString(R.string.Saturday);
		if (m_dayOfWeek == DayOfWeek.Sunday)
			detail = context.getString(R.string.Sunday);
		if (m_dayOfWeek == DayOfWeek.Weekdays)
			detail = context.getString(R.string.Weekdays);
		if (m_dayOfWeek == DayOfWeek.Weekend)
			detail = context.getString(R.string.Weekend);

		return context.getString(R.string.taximeter_dayofweek_detail, detail);
	}
}
