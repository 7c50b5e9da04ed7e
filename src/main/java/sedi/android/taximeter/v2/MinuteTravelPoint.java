/*
 * Records one minute-priced travel entry: the minute tariff, an optional rate allowance, hour
 * rounding and a return travel discount, plus elapsed and free minutes. Tariff objects are
 * serialized only as int hashes, with 0 for absent ones. The byte-array constructor looks them up
 * again in the TariffWrapper collections. Equality and hashing depend only on the minute tariff
 * and the rate allowance.
 */
package sedi.android.taximeter.v2;

import android.content.Context;

import java.nio.ByteBuffer;
import java.util.Vector;

import sedi.android.taximeter.TariffWrapper;
import sedi.android.taximeter.service_type.MinuteTravel;
import sedi.android.taximeter.service_type.RateAllowance;
import sedi.android.taximeter.service_type.ReturnTravelDiscount;
import sedi.android.taximeter.service_type.RoundHours;
import sedi.tinytinarytormatter.BinaryConverter;
import sedi.tinytinarytormatter.ByteBufferWrapper;

/// <summary>
/// Точка поездки
/// </summary>
public class MinuteTravelPoint implements OnTaximeterSerialize {
    /*!!! ВНИМАНИЕ !!!
    При внесении изменений в serialize() проверьте ручной расчёт размера сериализованного объекта OBJ_SIZE.
    */

    private MinuteTravel m_minuteTravel;
    /**
     * Optional; when it is null the rate coefficient is 1.
     */
    private RateAllowance m_rateAllowance;
    private RoundHours m_roundHours;
    private ReturnTravelDiscount m_returnTravelDiscount;

    // В поездке (затраченные минуты)
    private double m_elapsedMinutes;
    /**
     * Starts at 0 and is set only through SetFreeMinutes or restored from bytes.
     */
    private double m_freeMinutes;

    /**
     * Four int hashes plus two doubles, 4 × 4 + 2 × 8 = 32 bytes, matching the fields serialize
     * writes.
     */
    public static final int OBJ_SIZE = 4 + 4 + 4 + 4 + 8 + 8;

    /// <summary>
    /// Точка поездки
    /// </summary>
    /// <param name="minuteTravel">Поездка</param>
    /// <param name="returnTravelDiscount">Скидка, если есть возвратный тариф</param>
    /// <param name="roundHours">Округление часов</param>
    /// <param name="elapsedMinutes">Затраченные минуты</param>
    public MinuteTravelPoint(MinuteTravel minuteTravel, RateAllowance rateAllowance, ReturnTravelDiscount returnTravelDiscount,
                             RoundHours roundHours, double elapsedMinutes) {
        // Only this constructor requires a tariff; the byte-array one can leave m_minuteTravel
        // null when the stored hash is 0.
        if (minuteTravel == null) {
			throw new NullPointerException("minuteTravel");
		}

        m_minuteTravel = minuteTravel;
        m_rateAllowance = rateAllowance;
        m_elapsedMinutes = elapsedMinutes;
        m_roundHours = roundHours;
        m_returnTravelDiscount = returnTravelDiscount;
    }

    public MinuteTravelPoint(TariffWrapper tariffWrapper, byte[] data) {
        ByteBufferWrapper bb = new ByteBufferWrapper(data);

        int minuteTravelHash = bb.getInt();
        // Hash 0 marks an absent reference, so the field keeps its default null and no lookup is
        // done.
        if (minuteTravelHash != 0) {
            m_minuteTravel = tariffWrapper.getMinuteTravelCollection().FirstOrDefault(v -> v.getHash() == minuteTravelHash);
        }

        int rateAllowanceHash = bb.getInt();
        if (rateAllowanceHash != 0) {
            m_rateAllowance = tariffWrapper.getRateAllowanceCollection().FirstOrDefault(v -> v.getHash() == rateAllowanceHash);
        }

        int roundHoursHash = bb.getInt();
        if (roundHoursHash != 0) {
            m_roundHours = tariffWrapper.getRoundHoursCollection().FirstOrDefault(v -> v.getHash() == roundHoursHash);
        }

        int returnTravelDiscountHash = bb.getInt();
        if (returnTravelDiscountHash != 0) {
            m_returnTravelDiscount = tariffWrapper.getReturnTravelDiscountCollection().FirstOrDefault(v -> v.getHash() == returnTravelDiscountHash);
        }

        // The two doubles follow the four hashes, in the order serialize writes them.
        m_elapsedMinutes = bb.getDouble();
        m_freeMinutes = bb.getDouble();
    }

    @Override
    public byte[] serialize() {
        Vector<byte[]> o = new Vector<>();
        // A missing reference is written as 0, which the byte-array constructor reads back as
        // absent.
        o.add(BinaryConverter.ToBinary(m_minuteTravel != null ? m_minuteTravel.getHash() : 0));
        o.add(BinaryConverter.ToBinary(m_rateAllowance != null ? m_rateAllowance.getHash() : 0));
        o.add(BinaryConverter.ToBinary(m_roundHours != null ? m_roundHours.getHash() : 0));
        o.add(BinaryConverter.ToBinary(m_returnTravelDiscount != null ? m_returnTravelDiscount.getHash() : 0));
        o.add(BinaryConverter.ToBinary(m_elapsedMinutes));
        o.add(BinaryConverter.ToBinary(m_freeMinutes));
        o.trimToSize();

        int bytesLength = 0;
        for (int i = 0; i < o.size(); ++i)
            bytesLength += o.get(i).length;

        ByteBuffer bb = ByteBuffer.allocate(bytesLength);
        for (byte[] array: o) {
            bb.put(array);
        }

        return bb.array();
    }

    public ReturnTravelDiscount GetTravelDiscount() {
        return m_returnTravelDiscount;
    }

    /// <summary>
    /// Затраченные минуты для точки поездки
    /// </summary>
    public double GetElapsedMinutes() { return m_elapsedMinutes; }

    public double GetFreeMinutes() { return m_freeMinutes; }

    public RoundHours GetRoundHours() { return m_roundHours; }

    public void SetFreeMinutes(double freeMinutes) {
        m_freeMinutes = freeMinutes;
    }

    /// <summary>
    /// Коэффициент разовой (1, если не задана)
    /// </summary>
    public double GetRate() {
        if (m_rateAllowance == null)
            return 1;

        // Returns the allowance cost as the coefficient; with no allowance the value 1 leaves a
        // cost unchanged.
        return m_rateAllowance.GetCost();
    }

    /// <summary>
    /// Стоимость одной минуты
    /// </summary>
    public double GetMinuteCost() { return m_minuteTravel.GetCost(); }

    public MinuteTravel GetMinuteTravel() {
        return m_minuteTravel;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MinuteTravelPoint that = (MinuteTravelPoint) o;

        // When both tariffs are absent it returns true before the allowances are compared, so such
        // entries are equal whatever their allowance.
        if (m_minuteTravel == null && that.m_minuteTravel == null) return true;
        if (m_minuteTravel == null && that.m_minuteTravel != null) return false;
        if (!m_minuteTravel.equals(that.m_minuteTravel)) return false;
        if (m_rateAllowance == null && that.m_rateAllowance == null) return true;
        if (m_rateAllowance == null && that.m_rateAllowance != null) return false;
        if (!m_rateAllowance.equals(that.m_rateAllowance)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Hash 0 for a missing tariff keeps hashCode consistent with equals, which treats all such
        // entries as equal.
        if (m_minuteTravel == null) return 0;
        int result = m_minuteTravel.hashCode();
        return m_rateAllowance != null ? 31 * result + m_rateAllowance.hashCode() : result;
    }

    /// <summary>
    /// Получить детализацию для типа поездки
    /// </summary>
    public String GetDetails(Context context, String costText) {
        // Restored entries can have no tariff, so an empty string is returned instead of reading
        // through null.
        if (m_minuteTravel == null)
            return "";

        return m_minuteTravel.GetDetails(context, costText);
    }

    /// <summary>
    /// Получить детализацию для разовой
    /// </summary>
    public String GetRateAllowanceDetails(Context context) {
        return m_rateAllowance != null ? m_rateAllowance.GetDetails(context, null) : "";
    }

    public ReturnTravelDiscount GetReturnTravelDiscount() {
        return m_returnTravelDiscount;
    }
}
