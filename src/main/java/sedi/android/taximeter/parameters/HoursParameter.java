/*
 * Turns the "Hours" entry of a raw tariff record into a parameter holding whole hours. Both
 * constructors are private, so Parse is the only way to build one. A present entry gives an
 * enabled parameter with its integer value, and an absent entry gives a disabled one whose value
 * is 0. Both flags can be changed later through the IParameter setters.
 */
package sedi.android.taximeter.parameters;

/**
 * Whole hours, read from the "Hours" entry; a minimal rent uses it for the hours it includes.
 */
public class HoursParameter implements IParameter
{
    public static String PARAMETER_NAME = "Hours";

    private int m_value;
    private boolean m_isEnabled;
    /**
     * Starts true whichever constructor runs.
     */
    private boolean m_isCondition = true;

    /**
     * Used when the entry is absent: m_value stays 0 and m_isEnabled stays false.
     */
    private HoursParameter()
    {
    }

    private HoursParameter(int hours)
    {
        m_value = hours;
        m_isEnabled = true;
    }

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
        return m_isCondition;
    }

    @Override
    public void SetCondition(boolean value) {
        m_isCondition = value;
    }

    public int GetValue()
    {
        return m_value;
    }

    @Override
    public String toString()
    {
        return String.valueOf(m_value);
    }

    /**
     * Text that is not an integer throws NumberFormatException.
     */
    public static HoursParameter Parse(RawTariffParameter rawTariffParameter)
    {
        if (!rawTariffParameter.GetDictionaryParameters().containsKey(PARAMETER_NAME))
            return new HoursParameter();

        return new HoursParameter(Integer.parseInt(rawTariffParameter.GetDictionaryParameters().get(PARAMETER_NAME)));
    }
}
