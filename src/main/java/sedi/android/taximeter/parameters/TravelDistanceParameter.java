package sedi.android.taximeter.parameters;

/**
 * Kilometres, read from the "TravelDistance" entry; a minimal travel cost uses it for the
 * distance it includes.
 */
public class TravelDistanceParameter implements IParameter
{
    public static String PARAMETER_NAME = "TravelDistance";

    private double m_value;
    private boolean m_isEnabled;
    private boolean m_isCondition = true;

    private TravelDistanceParameter()
    {
    }

    private TravelDistanceParameter(double distance)
    {
        m_value = distance;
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

    public double GetValue()
    {
        return m_value;
    }

    /**
     * A whole distance prints without a fraction: 3.0 gives "3".
     */
    @Override
    public String toString()
    {
        return m_value == Math.rint(m_value) ? String.valueOf((long) m_value) : String.valueOf(m_value);
    }

    /**
     * A comma is accepted as the decimal separator.
     */
    public static TravelDistanceParameter Parse(RawTariffParameter rawTariffParameter)
    {
        if (!rawTariffParameter.GetDictionaryParameters().containsKey(PARAMETER_NAME))
            return new TravelDistanceParameter();

        String value = rawTariffParameter.GetDictionaryParameters().get(PARAMETER_NAME);
        return new TravelDistanceParameter(Double.parseDouble(value.replace(',', '.')));
    }
}
