/*
 * Holds one day-rental segment: the day travel service that bills it, an optional rate allowance
 * and the hours it lasted. Free hours are set after construction and default to 0. GroupDayTravel
 * sums elapsed and free hours over such points.
 */
package sedi.android.taximeter.v2;

import android.content.Context;

import sedi.android.taximeter.service_type.DayTravel;
import sedi.android.taximeter.service_type.RateAllowance;

public class DayTravelPoint
{
    private DayTravel m_dayTravel;
    private RateAllowance m_rateAllowance;
    private double m_elapsedHours;
    private double m_freeHours;

    public DayTravel GetDayTravel() { return m_dayTravel; }
    public RateAllowance GetRateAllowance() { return m_rateAllowance; }
    public double GetElapsedHours() { return m_elapsedHours; }
    public double GetFreeHours() { return m_freeHours; }

    /**
     * The day travel service is required. The rate allowance may be null, and then a group built
     * from this point uses a rate of 1.
     */
    public DayTravelPoint(DayTravel dayTravel, RateAllowance rateAllowance, double elapsedHours){
        if (dayTravel == null) throw new NullPointerException("dayTravel");
        m_dayTravel = dayTravel;
        m_rateAllowance = rateAllowance;
        m_elapsedHours = elapsedHours;
    }

    public String GetDetails(Context context, String serviceCurrency) {
        return m_dayTravel.GetDetails(context, serviceCurrency);
    }

    public void SetFreeHours(double freeHours) {
        m_freeHours = freeHours;
    }
}
