/*
 * Holds one hourly travel tariff with its optional rate allowance and hour rounding, the hours
 * spent, and free hours set later. Equality and hashing depend only on the hourly tariff and the
 * rate allowance, so points priced alike compare equal whatever their hours.
 */
package sedi.android.taximeter.v2;

import android.content.Context;

import sedi.android.taximeter.service_type.HourTravel;
import sedi.android.taximeter.service_type.RateAllowance;
import sedi.android.taximeter.service_type.RoundHours;

public class HourTravelPoint {

    // Поездка часовая
    private HourTravel m_hourTravel;

    private RateAllowance m_rateAllowance;

    private RoundHours m_roundHours;

    // В поездке (затраченные часы)
    public double m_elapsedHours;

    // Бесплатные часы
    public double m_freeHours;

    public HourTravelPoint(HourTravel hourTravel, RateAllowance rateAllowance, RoundHours roundHours, double elapsedHours) {
        if (hourTravel == null) {
			throw new NullPointerException("hourTravel");
		}

        m_hourTravel = hourTravel;
        m_rateAllowance = rateAllowance;
        m_elapsedHours = elapsedHours;
        m_roundHours = roundHours;
    }

    public String GetDetails(Context context, String costText) {
        return m_hourTravel.GetDetails(context, costText);
    }

    public HourTravel GetHourTravel() {
        return m_hourTravel;
    }

    public RateAllowance GetRateAllowance() {
        return m_rateAllowance;
    }

    public RoundHours GetRoundHours() {
        return m_roundHours;
    }

    public double GetElapsedHours() {
        return m_elapsedHours;
    }

    public double GetFreeHours() {
        return m_freeHours;
    }

    public void SetFreeHours(double freeHours) {
        m_freeHours = freeHours;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        HourTravelPoint that = (HourTravelPoint) o;

        if (!m_hourTravel.equals(that.m_hourTravel)) return false;
        // Two absent allowances count as equal, since the hourly tariffs have already matched.
        if (m_rateAllowance == null && that.m_rateAllowance == null) return true;
        if (m_rateAllowance == null && that.m_rateAllowance != null) return false;
        if (!m_rateAllowance.equals(that.m_rateAllowance)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = m_hourTravel.hashCode();
        // Adds the allowance only when it is present, matching equals, which ignores hours and
        // rounding.
        return m_rateAllowance != null ? 31 * result + m_rateAllowance.hashCode() : result;
    }
}
