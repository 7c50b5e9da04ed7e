/*
 * Accumulates hourly-rental points into one billed total, in the same way GroupDayTravel does for
 * days. The first point supplies the rate, the rounding rule and the block size. Each Add
 * recomputes the cost from the running totals of free and elapsed hours.
 */
package sedi.android.taximeter.v2;

import android.content.Context;

import ru.dobrimir.driver.R;

import sedi.android.utils.Utils;

public class GroupHourTravel {
    private HourTravelPoint m_hourTravelPoint;
    public HourTravelPoint GetHourTravelPoint() { return m_hourTravelPoint; }
    private double m_rate = 0;

    public double GetRate() { return m_rate; }
    private double m_cost = 0;
    public double GetCost() { return m_cost; }

    private double m_freeHours = 0;
    public double GetFreeHours() { return Utils.Round(m_freeHours, 2); }
    private double m_totalHours = 0;
    public double GetTotalHours() { return Utils.Round(m_totalHours, 2); }

    public GroupHourTravel(HourTravelPoint hourTravelPoint){
        if(hourTravelPoint == null) throw new NullPointerException("hourTravelPoint");

        m_hourTravelPoint = hourTravelPoint;
        m_rate = m_hourTravelPoint.GetRateAllowance() != null ? m_hourTravelPoint.GetRateAllowance().GetCost() : 1;

        Add(m_hourTravelPoint);
    }

    public void Add(HourTravelPoint hourTravel){
        m_freeHours += hourTravel.GetFreeHours();
        m_totalHours += hourTravel.GetElapsedHours();
        
        // Uses the getters that round to two decimals, so billed hours come from rounded totals,
        // not from the raw sums.
        double billedHours = Utils.Max(GetTotalHours() - GetFreeHours(), 0.0);
        double hours = billedHours;
        // The RoundHours cost is read as a minute threshold. With 2.5 billed hours and a threshold
        // of 20, the 30 leftover minutes reach it and the count becomes 3 hours; with a threshold
        // of 40 the leftover is dropped and the count becomes 2. Without a rule, or with a
        // threshold of 0, fractional hours are kept.
        if(m_hourTravelPoint.GetRoundHours() != null && m_hourTravelPoint.GetRoundHours().GetCost() > 0){
            int roundMinute = (int)m_hourTravelPoint.GetRoundHours().GetCost();
            double totalMinutes = hours * 60;
            hours = Utils.Floor(hours);
            double minutes = totalMinutes % 60;
            if(minutes >= roundMinute)
                hours += 1;// round
        }

        // Hours that are not already a multiple of the block size are raised to the next multiple
        // through Utils.Ceiling. They are then priced at the cost per block divided by the block
        // size, times the rate.
        if(hours % m_hourTravelPoint.GetHourTravel().GetAmountParameter().GetValue() != 0){
            hours = Utils.Ceiling(hours / m_hourTravelPoint.GetHourTravel().GetAmountParameter().GetValue()) * m_hourTravelPoint.GetHourTravel().GetAmountParameter().GetValue();
        }

        double cost = hours * (hourTravel.GetHourTravel().GetCost() / hourTravel.GetHourTravel().GetAmountParameter().GetValue()) * m_rate;
        m_cost = Utils.Round(cost, 2);
    }

    public String GetFreeHoursDetails(Context context){
        return m_freeHours > 0 ? context
                .getString(R.string.taximeter_rent_free_hour_detail, Utils.Round(m_freeHours, 2)) : "";
    }

    public String GetHoursTravelDetails(Context context, String serviceCurrency){
        return m_hourTravelPoint.GetDetails(context, serviceCurrency);
    }

    public String GetRoundHoursDetails(Context context){
        return m_hourTravelPoint.GetRoundHours() != null ? m_hourTravelPoint.GetRoundHours().GetDetails(context, null) : "";
    }

    public String GetRateDetails(Context context){
        return m_hourTravelPoint.GetRateAllowance() != null ? m_hourTravelPoint.GetRateAllowance().GetDetails(context, null) : "";
    }
}
