/*
 * Holds a daily time-of-day window parsed from a tariff parameter's "TimeRange" entry, tests
 * whether a moment falls inside it, and detects overlap with another window. Parse rebuilds both
 * ends on 1970-01-01, so only hour and minute matter, and IsInRange normalises its argument the
 * same way before comparing. A missing, "null" or unparsable entry yields a disabled instance with
 * null times, so callers check IsEnabled before touching the times.
 */
package sedi.android.taximeter.parameters;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

import ru.dobrimir.driver.R;

import sedi.android.ui.ToastHelper;

public class TimeRangeParameter implements IParameter {

  public TimeRangeParameter() {
  }

  public static final String PARAMETER_NAME = "TimeRange";

  private DateTime m_fromTime;

  public DateTime GetFromDate() {
    return m_fromTime;
  }

  public void SetFromDate(DateTime value) {
    m_fromTime = value;
  }

  private DateTime m_toTime;

  public DateTime GetToDate() {
    return m_toTime;
  }

  public void SetToDate(DateTime value) {
    m_toTime = value;
  }

  private boolean m_isEnabled;

  @Override
  public boolean IsEnabled() {
    return m_isEnabled;
  }

  @Override
  public void SetEnabled(boolean value) {
    m_isEnabled = value;
  }

  private TimeRangeParameter(DateTime date, DateTime severityDateTime) {
    m_fromTime = date;
    m_toTime = severityDateTime;

    m_isEnabled = true;
  }

  public boolean IsInRange(DateTime date) {
    // Seconds are dropped, so 23:30:45 becomes 23:30 on 1970-01-01 and is comparable with the
    // stored ends. Both ends are exclusive: a 22:00-06:00 window holds 23:30 and 05:00 but not
    // 22:00 or 12:00.
    date = new DateTime(1970, 1, 1, date.getHourOfDay(), date.getMinuteOfHour(), 0);

    // A range whose end is before its start wraps over midnight
    if (m_fromTime.getMillis() <= m_toTime.getMillis())
      return date.getMillis() > m_fromTime.getMillis() && date.getMillis() < m_toTime.getMillis();
    return date.getMillis() > m_fromTime.getMillis() || date.getMillis() < m_toTime.getMillis();
  }

  /**
   * Expects "HH:mm-HH:mm" such as "22:00-06:00". Either side written as "null" gives a disabled
   * range.
   */
  public static TimeRangeParameter Parse(RawTariffParameter dictinary) {
    if (!dictinary.GetDictionaryParameters().containsKey(PARAMETER_NAME))
      return new TimeRangeParameter();

    String value = dictinary.GetDictionaryParameters().get(PARAMETER_NAME);

    String[] variables = value.split("-");

    SimpleDateFormat format = new SimpleDateFormat("HH:mm");

    try {
      if (variables[0].equals("null") || variables[1].equals("null"))
        return new TimeRangeParameter();
      Date fromDate = format.parse(variables[0]);

      DateTime from = new DateTime(1970, 1, 1, fromDate.getHours(), fromDate.getMinutes(), 0);

      Date tillDate = format.parse(variables[1]);

      DateTime till = new DateTime(1970, 1, 1, tillDate.getHours(), tillDate.getMinutes(), 0);

      return new TimeRangeParameter(from, till);
    } catch (ParseException ex) {
      // A parse failure is shown as error 107 and falls back to a disabled range instead of
      // propagating.
      ToastHelper.showError(107, ex);

      return new TimeRangeParameter();
    }
  }

  /**
   * Same test as IsInRange but without normalising, since both operands here already sit on
   * 1970-01-01 from Parse.
   */
  private boolean IsInRangeForConflict(DateTime date) {
    if (m_fromTime.getMillis() <= m_toTime.getMillis())
      return date.getMillis() > m_fromTime.getMillis() && date.getMillis() < m_toTime.getMillis();
    return date.getMillis() > m_fromTime.getMillis() || date.getMillis() < m_toTime.getMillis();
  }

  public boolean FindConflict(IParameter parameter) {
    if (!IsEnabled())
      return false;
    if (parameter.getClass() != TimeRangeParameter.class)
      return false;

    TimeRangeParameter timeRange = (TimeRangeParameter) parameter;
    if (!timeRange.IsEnabled())
      return false;

    // Exact reverses such as 10:00-18:00 and 18:00-10:00 split the day between them and do not
    // conflict, unless this range is zero-width.
    if (!Objects.equals(m_fromTime, m_toTime)
        && Objects.equals(m_fromTime, timeRange.GetToDate()) && Objects.equals(m_toTime, timeRange.GetFromDate()))
      return false;
    if (Objects.equals(m_fromTime, timeRange.GetFromDate()) && Objects.equals(m_toTime, timeRange.GetToDate()))
      return true;

    // Endpoints are exclusive, so touching windows like 08:00-12:00 and 12:00-18:00 do not
    // conflict.
    return IsInRangeForConflict(timeRange.GetFromDate())
        || IsInRangeForConflict(timeRange.GetToDate())
        || timeRange.IsInRangeForConflict(m_fromTime)
        || timeRange.IsInRangeForConflict(m_toTime);
  }

  @Override
  public String toString() {
    return String.format(
        "%1$s-%2$s",
        m_fromTime.toString(DateTimeFormat.forPattern("HH:mm")),
        m_toTime.toString(DateTimeFormat.forPattern("HH:mm")));
  }

  @Override
  public boolean IsCondition() {
    return true;
  }

  @Override
  public void SetCondition(boolean value) {
  }

  public String GetDetails(Context context) {
    // This check comes before toString, which would fail on the null times of a disabled instance.
    if (!IsEnabled())
      return "";
    return context.getString(R.string.taximeter_time_range_detail, this.toString());
  }
}
