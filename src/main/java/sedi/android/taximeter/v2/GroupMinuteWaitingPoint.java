/*
 * Adds up waiting minutes from one or more MinuteWaitingPoint records into one priced group. Every
 * later addition is priced with the first point's minute cost and rate. Each Add call raises the
 * minute total and works out the free minutes and the cost again, so GetCost matches the latest
 * total. serialize and the byte-array constructor write and read the same fields in the same
 * order.
 */
package sedi.android.taximeter.v2;

import android.content.Context;

import java.nio.ByteBuffer;
import java.util.Vector;

import ru.dobrimir.driver.R;

import sedi.android.taximeter.TariffWrapper;
import sedi.android.utils.Utils;
import sedi.tinytinarytormatter.BinaryConverter;
import sedi.tinytinarytormatter.ByteBufferWrapper;

public class GroupMinuteWaitingPoint implements OnTaximeterSerialize {
    /**
     * Sets the per-minute cost and rate for the whole group; points passed to later Add calls add
     * only their elapsed minutes.
     */
    private MinuteWaitingPoint m_minuteWaitingPoint;
    private double m_totalMinutes;
    private int m_freeMinutes;
    private double m_cost;

    public GroupMinuteWaitingPoint(MinuteWaitingPoint minuteWaitingPoint, boolean enabledFreeMinutes) {
        if (minuteWaitingPoint == null) {
			throw new NullPointerException("minuteWaitingPoint");
		}
        m_minuteWaitingPoint = minuteWaitingPoint;

        // Takes the free minutes from the tariff setting before the first Add; when
        // enabledFreeMinutes is false they are never clamped to the total.
        m_freeMinutes = minuteWaitingPoint.GetFreeMinuteWaiting();
        Add(minuteWaitingPoint, enabledFreeMinutes);
    }

    public GroupMinuteWaitingPoint(TariffWrapper tariffWrapper, byte[] data) {
        ByteBufferWrapper bb = new ByteBufferWrapper(data);
        // Reads the point's two tariff hashes (MinuteWaitingPoint.OBJ_SIZE bytes), then the double
        // total, the int free minutes and the double cost. The restored point has no elapsed
        // minutes, but the totals come from this group's own fields.
        m_minuteWaitingPoint = new MinuteWaitingPoint(tariffWrapper, bb.getBytes(MinuteWaitingPoint.OBJ_SIZE));
        m_totalMinutes = bb.getDouble();
        m_freeMinutes = bb.getInt();
        m_cost = bb.getDouble();
    }

    public void Add(MinuteWaitingPoint minuteWaitingPoint, boolean enabledFreeMinutes) {
        m_totalMinutes += minuteWaitingPoint.GetElapsedMinutes();
        if (enabledFreeMinutes) {
            // Clamped free minutes are rounded up: 5 free minutes with 3.7 minutes in total becomes
            // 4.
            m_freeMinutes = (int)Math.ceil(Utils.Min((double)m_freeMinutes, GetTotalMinutes()));
        }
        // Paid minutes times minute cost times rate, rounded to 2 places. For example, 12.5 total,
        // 5 free, cost 10 and rate 1.5 give 7.5 × 10 × 1.5 = 112.5; free minutes above the total
        // give 0, not a negative cost.
        m_cost = Utils.Round(Utils.Max(GetTotalMinutes() - m_freeMinutes, 0.0) * m_minuteWaitingPoint.GetMinuteWaitingCost() * GetRate(), 2);
    }

    public double GetTotalMinutes() { return Utils.Round(m_totalMinutes, 2); }

    public double GetRate() {
        return m_minuteWaitingPoint.GetRate();
    }

    public double GetCost() {
        return m_cost;
    }

    public String GetDetails(Context context, String cost) {
        return m_minuteWaitingPoint.GetDetails(context, cost);
    }

    public String GetFreeMinutesDetails(Context context) {
        if (m_freeMinutes > 0)
            return context.getString(R.string.taximeter_minutefree_waiting_detail, m_freeMinutes);

        return "";
    }

    /**
     * Uses the unrounded total, so it can differ in the third decimal from GetTotalMinutes minus
     * the free minutes.
     */
    public double GetPaidMinutes() {
        return Utils.Max(m_totalMinutes - m_freeMinutes, 0.0);
    }

    @Override
    public byte[] serialize() {
        Vector<byte[]> o = new Vector<>();
        o.add(m_minuteWaitingPoint.serialize());
        o.add(BinaryConverter.ToBinary(m_totalMinutes));
        o.add(BinaryConverter.ToBinary(m_freeMinutes));
        o.add(BinaryConverter.ToBinary(m_cost));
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
}
