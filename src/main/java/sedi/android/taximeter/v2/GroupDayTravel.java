/*
 * Accumulates day-rental points into one billed total. The first point fixes the rate multiplier
 * and the day-block size. Each Add adds the point's hours to running totals and recomputes the
 * whole cost from those totals, so after any Add m_cost covers the group as a whole rather than
 * the last increment.
 */
package sedi.android.taximeter.v2;

import android.content.Context;

import ru.dobrimir.driver.R;

import sedi.android.utils.Utils;

public class GroupDayTravel {
    private double m_rate;

    public double GetRate() { return m_rate; }
    private double m_cost;
    public double GetCost() { return m_cost; }
    private DayTravelPoint m_dayTravelPoint;
    public DayTravelPoint GetDayTravelPoint() { return m_dayTravelPoint; }

    private double m_freeHours;
    public double GetFreeHours() { return Utils.Round(m_freeHours, 2); }
    private double m_totalHours;
    public double GetTotalHours() { return Utils.Round(m_totalHours, 2); }

    public GroupDayTravel(DayTravelPoint dayTravelPoint){
        if (dayTravelPoint == null) throw new NullPointerException("dayTravelPoint");
        m_dayTravelPoint = dayTravelPoint;
        // The rate is a multiplier taken from the first point's rate allowance, or 1 when it has
        // none; later points do not change it.
        m_rate = m_dayTravelPoint.GetRateAllowance() != null ? m_dayTravelPoint.GetRateAllowance().GetCost() : 1;
        Add(m_dayTravelPoint);
    }

    public void Add(DayTravelPoint hourTravel){
        m_freeHours += hourTravel.GetFreeHours();
        m_totalHours += hourTravel.GetElapsedHours();

        // Billed hours become days of 24 h. For example, 30 billed hours give 1.25 days; with a
        // block of 2 days the remainder is nonzero, so Utils.Ceiling raises it to a multiple of 2.
        double billedHours = Utils.Max(m_totalHours - m_freeHours, 0.0);
        double round = 24.0;
        double days_temp = billedHours / round;

        if (days_temp % m_dayTravelPoint.GetDayTravel().GetAmountParameter().GetValue() != 0) {
            days_temp = Utils.Ceiling(days_temp / m_dayTravelPoint.GetDayTravel().GetAmountParameter().GetValue()) * m_dayTravelPoint.GetDayTravel().GetAmountParameter().GetValue();
        }
        // Each day is charged at the service cost divided by the block size, times the rate, and
        // the result is rounded to two decimals.
        double cost = days_temp * (hourTravel.GetDayTravel().GetCost() / hourTravel.GetDayTravel().GetAmountParameter().GetValue()) * m_rate;
        m_cost = Utils.Round(cost, 2);
    }

    public String GetFreeHoursDetails(Context context){
        return m_freeHours > 0 ? context
                .getString(R.string.taximeter_rent_free_min_detail, m_freeHours) : "";
    }

    public String GetHoursTravelDetails(Context context, String serviceCurrency) {
        return m_dayTravelPoint.GetDetails(context, serviceCurrency);
    }

    public String GetRateDetails(Context context, String serviceCurrency){
        return m_dayTravelPoint.GetRateAllowance() != null
                ? m_dayTravelPoint.GetRateAllowance().GetDetails(context, serviceCurrency) : "";
    }
}
