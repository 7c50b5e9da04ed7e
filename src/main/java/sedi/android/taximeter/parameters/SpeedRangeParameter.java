/*
 * Holds a speed interval parsed from a tariff parameter's "SpeedRange" entry, tests whether a
 * speed falls inside it, and detects overlap with another speed range. Parse is the entry point. A
 * missing entry yields a disabled 0-0 range, otherwise the range is enabled, and only an enabled
 * range reports conflicts or details.
 */
package sedi.android.taximeter.parameters;

import android.content.Context;

import ru.dobrimir.driver.R;

public class SpeedRangeParameter implements IParameter, IDigitRangeParameter {
  @Override
  public boolean IsCondition() {
    return true;
  }

  @Override
  public void SetCondition(boolean value) {
  }

  public static final String PARAMETER_NAME = "SpeedRange";

  private int m_from;

  @Override
  public int GetFrom() {
    return m_from;
  }

  @Override
  public void SetFrom(int value) {
    m_from = value;
  }

  private int m_to;

  @Override
  public int GetTo() {
    return m_to;
  }

  @Override
  public void SetTo(int value) {
    m_to = value;
  }

  private boolean mIsEnabled;

  @Override
  public boolean IsEnabled() {
    return mIsEnabled;
  }

  @Override
  public void SetEnabled(boolean value) {
    mIsEnabled = value;
  }

  private SpeedRangeParameter() {
  }

  private SpeedRangeParameter(int from, int to) {
    m_from = from;
    m_to = to;

    mIsEnabled = true;
  }

  @Override
  public String toString() {
    return String.format("%1$d - %2$d", m_from, m_to);
  }

  /**
   * Half-open: from is included and to is excluded, so 40-80 holds 40 but not 80.
   */
  public boolean IsInRange(double speed) {
    return m_from <= speed && m_to > speed;
  }

  /**
   * Expects "from-to" such as "40-80". The text is split on "-" and each side is parsed as an int,
   * so malformed text throws NumberFormatException.
   */
  public static SpeedRangeParameter Parse(RawTariffParameter dictionary) {
    if (!dictionary.GetDictionaryParameters().containsKey(PARAMETER_NAME))
      return new SpeedRangeParameter();

    String value = dictionary.GetDictionaryParameters().get(PARAMETER_NAME);
    String[] variables = value.split("-");
    int from = Integer.parseInt(variables[0]);
    int till = Integer.parseInt(variables[1]);

    return new SpeedRangeParameter(from, till);
  }

  /**
   * Only this range's enabled flag is checked, not the other range's.
   */
  public boolean FindConflict(IParameter parameter) {
    if (!IsEnabled())
      return false;

    if (parameter.getClass() != SpeedRangeParameter.class)
      return false;

    SpeedRangeParameter speedRange = (SpeedRangeParameter) parameter;

    if (m_from == m_to) {
      if (IsInRange(speedRange.GetFrom()) || IsInRange(speedRange.GetTo()))
        return true;
      if (speedRange.IsInRange(m_from) || speedRange.IsInRange(m_to))
        return true;
    } else {
      // Ranges sharing a boundary, such as 0-40 and 40-80, only touch and are not a conflict. By
      // contrast, 0-50 against 40-80 conflicts because 40 lies inside 0-50.
      if (m_to == speedRange.GetFrom() || speedRange.GetTo() == m_from)
        return false;
      if (IsInRange(speedRange.GetFrom()) || IsInRange(speedRange.GetTo()))
        return true;
      if (speedRange.IsInRange(m_from) || speedRange.IsInRange(m_to))
        return true;
    }

    return false;
  }

  public String GetDetails(Context context) {
    if (!IsEnabled())
      return "";
    return context.getString(R.string.taximeter_speed_range_detail, this.toString());
  }

}
