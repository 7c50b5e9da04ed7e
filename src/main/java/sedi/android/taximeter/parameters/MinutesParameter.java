/*
 * Holds an integer minute count read from the "Minutes" key of a raw tariff parameter's
 * dictionary. Parse returns a disabled zero-valued instance when the key is absent and an enabled
 * one otherwise. FindConflict reports a clash when this instance is enabled and the other holds
 * the same value, and GetDetails renders the value with a minutes suffix.
 */
package sedi.android.taximeter.parameters;

public class MinutesParameter implements IParameter
{
    private int m_value;

    private boolean m_isEnabled;

    @Override
    public boolean IsEnabled() {
        return m_isEnabled;
    }

    @Override
    public void SetEnabled(boolean value) {
        m_isEnabled = value;
    }

    @Override
    public boolean IsCondition() {
        // Always true; SetCondition ignores its argument, so this flag cannot be switched off.
        return true;
    }

    @Override
    public void SetCondition(boolean value) {
        //not using
    }

    public int GetValue()
    {
        return m_value;
    }

    public void SetValue(int m_value) {
        this.m_value = m_value;
    }

    public static String PARAMETER_NAME = "Minutes";

    /**
     * Leaves m_value at 0 and the parameter disabled.
     */
    private MinutesParameter()
    {
    }
    private MinutesParameter(int minutes)
    {
        m_value = minutes;
        m_isEnabled = true;
    }

    @Override
    public String toString()
    {
        return String.valueOf(m_value);
    }

    public static MinutesParameter Parse(RawTariffParameter rawTariffParameter)
    {

        MinutesParameter resultMinutes;
        if (!rawTariffParameter.GetDictionaryParameters().containsKey(PARAMETER_NAME))
        {
            resultMinutes = new MinutesParameter();
        }
        else
        {
            // Integer.parseInt throws NumberFormatException on text such as "5.5" or an empty
            // string, and the exception leaves Parse.
            final int value = Integer.parseInt(rawTariffParameter.GetDictionaryParameters().get(PARAMETER_NAME));
            resultMinutes = new MinutesParameter(value);
        }
        return resultMinutes;
    }

    public boolean  FindConflict(IParameter target)
    {
        // Exact class comparison; only this side's enabled flag is checked.
        if (IsEnabled() && target.getClass() == MinutesParameter.class)
        {
            MinutesParameter minutesParameter = (MinutesParameter)target;
            if (minutesParameter.GetValue() == m_value)
                return true;
        }
        return false;
    }

    public String GetDetails() {
        if (! IsEnabled()) {
            return "";
        }
        // A value of 15 gives "15Мин; ", where the trailing "; " separates it from whatever text
        // follows.
        return String.format("%1$sМин; ", GetValue());
    }
}
