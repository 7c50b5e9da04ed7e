/*
 * Turns a tariff record string into parameter objects and writes parameters back.
 * GetTariffParameters strips whitespace from the whole record, splits it into "/"-separated lines,
 * and splits each line into "|"-separated fields: group service type, cost, measure, and
 * optionally condition values and condition names. Each line becomes a RawTariffParameter whose
 * constructor derives a ServiceType from the group and measure. The constructor also pairs the
 * ";"-separated names and values into a dictionary that typed parameters such as HolidayParameter
 * and MinutesParameter read by key. GetStringRecordTariff writes the same five fields in the same
 * order.
 */
package sedi.android.taximeter.parameters;

import java.util.HashMap;
import java.util.List;

import sedi.android.taximeter.enums.GroupServiceType;
import sedi.android.taximeter.enums.ParameterMeasure;
import sedi.android.taximeter.enums.ServiceType;
import sedi.android.ui.ToastHelper;
import sedi.android.utils.linq.QueryList;

public class RawTariffParameter
{
    private GroupServiceType m_groupServiceType;
    private ServiceType m_serviceType;
    private ParameterMeasure m_parameterMeasure;
    private double m_cost;
    private String m_parameterConditions;
    private String m_conditionsMeasure;
    private String[] m_parametersValue;
    private String[] m_parametersName;
    private HashMap<String, String> m_dictionaryParameters;
    /**
     * Hash of the cleaned source line, set by GetTariffParameters; it stays 0 for instances built
     * by calling the constructor directly.
     */
    private int mHash;

    private RawTariffParameter()
    {

    }

    public RawTariffParameter(GroupServiceType groupServiceType, ParameterMeasure parameterMeasure,
                              double cost, String parameterConditions, String conditionsMeasure)
    {
        m_groupServiceType = groupServiceType;
        m_serviceType = ToServiceType(m_groupServiceType, parameterMeasure);
        m_parameterMeasure = parameterMeasure;
        m_cost = cost;
        m_dictionaryParameters = new HashMap<String, String>();

        m_parameterConditions = parameterConditions;
        m_conditionsMeasure = conditionsMeasure;
        // Pairing runs when either string is non-empty; names and values are matched by position.
        if (parameterConditions != null && parameterConditions.length() >= 1 ||
                conditionsMeasure != null && conditionsMeasure.length() >= 1)
        {
            // The -1 limit keeps trailing empty values, so "5;;" gives "5", "", "". Names are
            // split without a limit, so trailing empty names are dropped, and the loop runs over
            // the names only.
            m_parametersValue = parameterConditions.split(";", -1);
            m_parametersName = conditionsMeasure.split(";");
            for (int i = 0; i < m_parametersName.length; i++)
            {
                // A repeated name keeps the value paired with its last occurrence.
                m_dictionaryParameters.put(m_parametersName[i], m_parametersValue[i]);
            }
        }


    }


    public GroupServiceType GetGroupServiceType()
    {
        return m_groupServiceType;
    }


    public ParameterMeasure GetParameterMeasure()
    {
        return m_parameterMeasure;
    }

    public String GetParameterConditions()
    {
        return m_parameterConditions;
    }

    public String GetConditionsMeasure()
    {
        return m_conditionsMeasure;
    }


    public double GetCost()
    {
        return m_cost;
    }

    public ServiceType GetServiceType() {
        return m_serviceType;
    }

    /**
     * Returns the map field itself, so typed parameters look up keys in the map this constructor
     * filled.
     */
    public HashMap<String, String> GetDictionaryParameters()
    {
        return m_dictionaryParameters;
    }

    /**
     * Maps each supported pair of group and measure to a service type. For example, MainCost with
     * Km gives TravelDistance, while MainCost with MoneyUnit matches no branch and gives Unknown.
     */
    private static ServiceType ToServiceType(GroupServiceType type, ParameterMeasure parameterMeasure)
    {
        if (type == GroupServiceType.MinimalCostTravel && parameterMeasure == ParameterMeasure.MoneyUnit)
        {
            return ServiceType.MinimalCostTravel;
        }
        if (type == GroupServiceType.MinimalCostRent && parameterMeasure == ParameterMeasure.MoneyUnit)
        {
            return ServiceType.MinimalCostRent;
        }
        if (type == GroupServiceType.MainCost && parameterMeasure == ParameterMeasure.Min)
        {
            return ServiceType.MinuteTravel;
        }
        if (type == GroupServiceType.MainCost && parameterMeasure == ParameterMeasure.Km)
        {
            return ServiceType.TravelDistance;
        }
        if (type == GroupServiceType.MainCost && parameterMeasure == ParameterMeasure.OneTimeCost)
        {
            return ServiceType.OneTimeCost;
        }
        if (type == GroupServiceType.MainCost && parameterMeasure == ParameterMeasure.Hour)
        {
            return ServiceType.HourTravel;
        }
        if (type == GroupServiceType.Waiting && parameterMeasure == ParameterMeasure.Min)
        {
            return ServiceType.MinuteWaiting;
        }
        if (type == GroupServiceType.RoundCost && parameterMeasure == ParameterMeasure.MoneyUnit)
        {
            return ServiceType.RoundCost;
        }
        if (type == GroupServiceType.RoundCost && parameterMeasure == ParameterMeasure.Hour)
        {
            return ServiceType.RoundHours;
        }
        if (type == GroupServiceType.RoundCost && parameterMeasure == ParameterMeasure.Km)
        {
            return ServiceType.RoundDistance;
        }
        if (type == GroupServiceType.RateAllowance && parameterMeasure == ParameterMeasure.Rate)
        {
            return ServiceType.RateAllowance;
        }
        if (type == GroupServiceType.RateAllowance && parameterMeasure == ParameterMeasure.ReturnTravelDiscount)
        {
            return ServiceType.ReturnTravelDiscount;
        }

        return ServiceType.Unknown;
    }

    public static RawTariffParameter Parse(String serviceTypeString, Double costString, String parameterMeasureString, String parameterConditionsString, String conditionsMeasureString)
    {
        // Enum.valueOf needs the exact constant name and throws IllegalArgumentException for
        // unknown text.
        GroupServiceType groupServiceType = Enum.valueOf(GroupServiceType.class, serviceTypeString);
        ParameterMeasure parameterMeasure = Enum.valueOf(ParameterMeasure.class, parameterMeasureString);
        return new RawTariffParameter(groupServiceType, parameterMeasure, costString.doubleValue(), parameterConditionsString, conditionsMeasureString);
    }

    private static double Parse(String value) {
        // Commas become dots, so "12,5" parses as 12.5. An empty string gives 0, and a parse
        // failure is reported through ToastHelper and also gives 0.
        value = value.replace(',', '.');
        double result = 0;
        try {
            if (value != null && value.length() > 0)
                result = Double.parseDouble(value);
        } catch (Exception ex) {
            ToastHelper.showError(106, ex);
        }
        return result;
    }

    public static QueryList<RawTariffParameter> GetTariffParameters(String stringRecordTariff)
    {
        QueryList<RawTariffParameter> result = new QueryList<>();
        // All spaces and line breaks are removed before splitting, including those inside values:
        // "a b" becomes "ab".
        stringRecordTariff = stringRecordTariff.replace(" ", "");
        stringRecordTariff = stringRecordTariff.replace("\n", "");
        stringRecordTariff = stringRecordTariff.replace("\r", "");
        // An empty or whitespace-only record yields an empty list.
        if (stringRecordTariff.length() < 1) return result;

        String[] lines = stringRecordTariff.split("/");

        for (String line : lines)
        {
            // "|" is written as the character class "[|]" because a bare "|" is regex alternation
            // and would split between every character.
            String[] s = line.split("[|]");
            String parameterConditionsString = "";
            String conditionsMeasureString = "";
            // With fewer than five fields both condition strings stay empty, so the dictionary
            // stays empty; s[0] to s[2] are always read, so every line needs at least three
            // fields.
            if (s.length > 4)
            {
                parameterConditionsString = s[3];
                conditionsMeasureString = s[4];
            }

            RawTariffParameter rawTariffParameter = RawTariffParameter.Parse(s[0], Parse(s[1]), s[2], parameterConditionsString, conditionsMeasureString);
            // The hash is taken from the line after whitespace removal, so records differing only
            // in spacing get the same hash.
            rawTariffParameter.setHash(line.hashCode());
            result.add(rawTariffParameter);
        }

        return result;
    }


    public static String GetStringRecordTariff(List<RawTariffParameter> parameters)
    {
        StringBuilder s = new StringBuilder();


        for (RawTariffParameter parameter : parameters)
        {
            // Cost is written with Double.toString, so 12.5 becomes "12.5"; both condition strings
            // must be non-null because toString is called on them.
            String record = String.format("%s|%s|%s|%s|%s", parameter.GetGroupServiceType().toString(), Double.toString(parameter.GetCost()), parameter.GetParameterMeasure().toString(), parameter.GetParameterConditions().toString(), parameter.GetConditionsMeasure().toString());
            s.append(record);
            // A "/" follows every record, including the last; when reading back, String.split
            // drops the trailing empty piece.
            s.append("/");
        }
        return s.toString();
    }

    public void setHash(int hash) {
        this.mHash = hash;
    }

    public int getHash() {
        return mHash;
    }
}
