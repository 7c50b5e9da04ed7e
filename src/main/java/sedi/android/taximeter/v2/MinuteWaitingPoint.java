/*
 * Describes one waiting interval priced by a per-minute waiting tariff with an optional rate
 * allowance. GroupMinuteWaitingPoint reads its elapsed minutes, free minutes, minute cost and rate
 * to price a group. Only the two tariff hashes are serialized, so a point restored from bytes has
 * zero elapsed minutes.
 */
package sedi.android.taximeter.v2;

import android.content.Context;

import java.nio.ByteBuffer;
import java.util.Vector;

import sedi.android.taximeter.TariffWrapper;
import sedi.android.taximeter.service_type.MinuteWaiting;
import sedi.android.taximeter.service_type.RateAllowance;
import sedi.tinytinarytormatter.BinaryConverter;
import sedi.tinytinarytormatter.ByteBufferWrapper;

/// <summary>
/// Единица для расчета времени ожидания
/// </summary>
public class MinuteWaitingPoint implements OnTaximeterSerialize{
    /*!!! ВНИМАНИЕ !!!
    При внесении изменений в serialize() проверьте ручной расчёт размера сериализованного объекта OBJ_SIZE.
    */

    private MinuteWaiting m_minuteWaiting;
    private RateAllowance m_rateAllowance;

    // В поездке (затраченные минуты)
    private double m_elapsedMinutes;

    /**
     * Two int hashes, matching what serialize writes; elapsed minutes are not part of the stored
     * form.
     */
    public static final int OBJ_SIZE = 4+4;

    public MinuteWaitingPoint(MinuteWaiting minuteWaiting, RateAllowance rateAllowance, double elapsedMinutes) {
        if (minuteWaiting == null) {
			throw new NullPointerException("minuteWaiting");
		}

        m_minuteWaiting = minuteWaiting;
        m_rateAllowance = rateAllowance;

        m_elapsedMinutes = elapsedMinutes;
    }

    public MinuteWaitingPoint(TariffWrapper tariffWrapper, byte[] data) {
        ByteBufferWrapper bb = new ByteBufferWrapper(data);

        int minuteWaitingHash = bb.getInt();
        // A stored 0 means no tariff and leaves m_minuteWaiting null, unlike the main constructor,
        // which rejects null.
        if (minuteWaitingHash != 0) {
            m_minuteWaiting = tariffWrapper.getMinuteWaitingCollection().FirstOrDefault(v -> v.getHash() == minuteWaitingHash);
        }

        int rateAllowanceHash = bb.getInt();
        if (rateAllowanceHash != 0) {
            m_rateAllowance = tariffWrapper.getRateAllowanceCollection().FirstOrDefault(v -> v.getHash() == rateAllowanceHash);
        }
    }

    public double GetElapsedMinutes() {
        return m_elapsedMinutes;
    }

    public int GetFreeMinuteWaiting() {
        // Free minutes count only when the tariff's setting is enabled; a disabled setting gives 0
        // whatever its value.
        return m_minuteWaiting.GetFreeMinutes().IsEnabled() ? m_minuteWaiting.GetFreeMinutes().GetValue() : 0;
    }

    public double GetRate() {
        // Without an allowance the rate is 1.0, so the group cost is paid minutes times minute
        // cost.
        return m_rateAllowance != null ? m_rateAllowance.GetCost() : 1.0;
    }

    public double GetMinuteWaitingCost() {
        return m_minuteWaiting.GetCost();
    }

    public String GetDetails(Context context, String costText) {
        return  m_minuteWaiting.GetDetails(context, costText);
    }

    @Override
    public byte[] serialize() {
        Vector<byte[]> o = new Vector<>();
        // Null references become hash 0, which the byte-array constructor reads back as absent.
        o.add(BinaryConverter.ToBinary(m_minuteWaiting != null ? m_minuteWaiting.getHash() : 0));
        o.add(BinaryConverter.ToBinary(m_rateAllowance != null ? m_rateAllowance.getHash() : 0));
        o.trimToSize();

        int bytesLength = 0;
        for (int i = 0; i < o.size(); ++i) {
            bytesLength += o.get(i).length;
        }

        ByteBuffer bb = ByteBuffer.allocate(bytesLength);
        for (byte[] array: o) {
            bb.put(array);
        }

        return bb.array();
    }
}
