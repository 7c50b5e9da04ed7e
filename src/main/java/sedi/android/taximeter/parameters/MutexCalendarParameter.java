/*
 * Wraps a holiday parameter and a day-of-week parameter, of which only one is active at a time,
 * held in m_selectedParameter. The two-argument constructor selects the day-of-week parameter when
 * it is enabled and the holiday otherwise. Enabled state, name, text, details and conflict checks
 * all dispatch on the class of the selection. Conflicts are reported only between two wrappers
 * whose selections are of the same kind. The no-argument constructor leaves every field null:
 * IsEnabled and SetEnabled handle that, while GetParameterName, toString, FindConflict and
 * GetDetails require a selection.
 */
package sedi.android.taximeter.parameters;

import android.content.Context;

public class MutexCalendarParameter implements IParameter
{
    private HolidayParameter m_holidayParameter;
    private DayOfWeekParameter m_dayOfWeekParameter;
    private IParameter m_selectedParameter;

    public MutexCalendarParameter()
    {
    }

    public MutexCalendarParameter(HolidayParameter holidayParameter, DayOfWeekParameter dayOfWeekParameter)
    {
        m_holidayParameter = holidayParameter;
        m_dayOfWeekParameter = dayOfWeekParameter;
        // Day of week wins when both are enabled; when neither is, the disabled holiday is
        // selected.
        SetParameter(m_dayOfWeekParameter.IsEnabled() ? m_dayOfWeekParameter : m_holidayParameter);
        SetEnabled(m_selectedParameter.IsEnabled());
    }

    public HolidayParameter GetHolidayParameter()
    {
        return m_holidayParameter;
    }

    public DayOfWeekParameter GetDayOfWeekParameter()
    {
        return m_dayOfWeekParameter;
    }

    @Override
    public boolean IsCondition()
    {
        return true;
    }

    @Override
    public void SetCondition(boolean value)
    {
        //not using
    }

    public IParameter GetParameter()
    {
        return m_selectedParameter;
    }

    public void SetParameter(IParameter parameter)
    {
        // Exact class match; any other type is silently ignored and the previous selection stays.
        if (parameter.getClass() == HolidayParameter.class || parameter.getClass() == DayOfWeekParameter.class)
        {
            m_selectedParameter = parameter;
        }
    }

    @Override
    public boolean IsEnabled()
    {
        // Reports false when nothing has been selected yet.
        return (m_selectedParameter != null) ? m_selectedParameter.IsEnabled() : false;
    }

    @Override
    public void SetEnabled(boolean value)
    {
        if (m_selectedParameter != null)
            m_selectedParameter.SetEnabled(value);
    }

    public String GetParameterName()
    {
        // Returns the dictionary key of the selected kind, "Holiday" or the day-of-week key.
        if (m_selectedParameter.getClass() == HolidayParameter.class)
        {
            return HolidayParameter.PARAMETER_NAME;
        }
        else if (m_selectedParameter.getClass() == DayOfWeekParameter.class)
        {
            return DayOfWeekParameter.PARAMETER_NAME;
        }
        return "";
    }

    @Override
    public String toString()
    {
        if (m_selectedParameter.getClass() == HolidayParameter.class
                || m_selectedParameter.getClass() == DayOfWeekParameter.class)
        {
            return m_selectedParameter.toString();
        }
        return "";
    }

    public boolean FindConflict(IParameter target)
    {
        if (target.getClass() == MutexCalendarParameter.class)
        {
            MutexCalendarParameter anotherMutexCalendarParameter = (MutexCalendarParameter) target;
            // A holiday compared with a day of week falls through to false; the check delegates to
            // this wrapper's stored m_holidayParameter rather than to the selection object.
            if (m_selectedParameter.getClass() == HolidayParameter.class
                    && anotherMutexCalendarParameter.GetParameter().getClass() == HolidayParameter.class)
            {
                return m_holidayParameter.FindConflict(anotherMutexCalendarParameter.GetParameter());
            }
            else if (m_selectedParameter.getClass() == DayOfWeekParameter.class
                    && anotherMutexCalendarParameter.GetParameter().getClass() == DayOfWeekParameter.class)
            {
                return m_dayOfWeekParameter.FindConflict(anotherMutexCalendarParameter.GetParameter());
            }
        }
        return false;
    }


    public String GetDetails(Context context) {
        // A disabled selection yields "" before any dispatch on its class.
        if (!m_selectedParameter.IsEnabled()) {
            return "";
        }
        if (m_selectedParameter.getClass() == HolidayParameter.class) {
            return m_holidayParameter.GetDetails(context);
        } else if (m_selectedParameter.getClass() == DayOfWeekParameter.class) {
            return m_dayOfWeekParameter.GetDetails(context);
        }
        return "";
    }
}
