/*
 * Represents a tariff condition tied to one calendar day, given as a day and a month with no year,
 * built by Parse from the "Holiday" entry of a raw tariff parameter's dictionary. Parse returns a
 * disabled 1.1 default when the key is absent and an enabled instance when it is present. IsMatch
 * checks a timestamp against the stored pair. FindConflict flags another holiday with the same
 * pair, and toString and GetDetails render the pair as "day.month" text.
 */
package sedi.android.taximeter.parameters;

import android.content.Context;

import org.joda.time.DateTime;

import ru.dobrimir.driver.R;

public class HolidayParameter implements IParameter
{
    private int m_day;
    private int m_month;
    private boolean m_isEnabled;

    /**
     * Dictionary key under which Parse looks for a value such as "8.3" or "8/3".
     */
    public static String PARAMETER_NAME = "Holiday";

    private boolean m_isCondition = true;

    @Override
    public boolean IsCondition()
    {
        return m_isCondition;
    }

    @Override
    public void SetCondition(boolean value)
    {
        m_isCondition = value;
    }

    public int GetDay() {
        return m_day;
    }

    public void SetDay(int m_day) {
        this.m_day = m_day;
    }

    public int GetMonth()
    {
        return m_month;
    }

    public void SetMonth(int m_month)
    {
        this.m_month = m_month;
    }

    @Override
    public void SetEnabled(boolean value)
    {
        m_isEnabled = value;
    }

    @Override
    public boolean IsEnabled()
    {
        return m_isEnabled;
    }

    /**
     * Default used when the key is absent: day 1, month 1, with m_isEnabled left false, so
     * FindConflict and GetDetails treat it as inactive.
     */
    private HolidayParameter()
    {
        m_day = 1;
        m_month = 1;
    }

    private HolidayParameter(int day, int month)
    {
        m_day = day;
        m_month = month;
        m_isEnabled = true;
    }


    @Override
    public String toString()
    {
        // Day first, then month, with no zero padding: day 5 and month 3 give "5.3".
        return String.format("%1$d.%2$d", m_day, m_month);
    }

    public boolean IsMatch(DateTime time)
    {
        // Year and time of day are not compared, so the same day matches in every year.
        return time.getDayOfMonth() == m_day && time.getMonthOfYear() == m_month;
    }

    public static HolidayParameter Parse(RawTariffParameter parameter)
    {

        HolidayParameter result;
        if (!parameter.GetDictionaryParameters().containsKey(PARAMETER_NAME))
        {
            result = new HolidayParameter();
        }
        else
        {
            // Dots are turned into slashes first so that both separators split the same way: "8.3"
            // and "8/3" both give ["8", "3"].
            String[] holidayStrings = parameter.GetDictionaryParameters().get(PARAMETER_NAME).replace(".","/").split("/");
            // A value with one part or with three parts throws here; non-numeric parts make the
            // parseInt calls below throw NumberFormatException.
            if (holidayStrings.length != 2) throw new NegativeArraySizeException("Incorrect values " + PARAMETER_NAME);
            int day = Integer.parseInt(holidayStrings[0]);
            int month = Integer.parseInt(holidayStrings[1]);
            result = new HolidayParameter(day, month);
        }
        return result;
    }

    public boolean  FindConflict(IParameter target)
    {
        // Uses an exact class comparison, so a subclass never matches; only this instance's
        // enabled flag is checked, not the target's.
        if (IsEnabled() && target.getClass() == HolidayParameter.class)
        {
            HolidayParameter holidayParameter = (HolidayParameter)target;
            if (holidayParameter.GetDay() == m_day && holidayParameter.GetMonth() == m_month)
                return true;
        }
        return false;
    }

    public String GetDetails(Context context) {
        // A disabled holiday contributes an empty string rather than detail text.
        if (!IsEnabled()) {
            return "";
        }
        return context.getString(R.string.taximeter_holiday_detail, toString());
    }
}
