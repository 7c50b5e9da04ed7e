/*
 * Accumulates per-minute rental points with one driver status into a single billed total, and can
 * save and restore that total as bytes. Each Add adds the point's free and elapsed minutes to
 * running totals and recomputes the cost from them. The steps are: billed minutes, optional
 * rounding to whole hours, rounding up to the tariff's minute block, price, rate, then percentage
 * discount. The first point supplies the rounding rule, tariff, rate and discount. serialize and
 * the byte-array constructor handle the same fields in the same order, so both must change
 * together.
 */
package sedi.android.taximeter.v2;

import android.content.Context;

import java.nio.ByteBuffer;
import java.util.Vector;

import ru.dobrimir.driver.R;

import sedi.android.taximeter.TariffWrapper;
import sedi.android.taximeter.enums.TrackDriverStatus;
import sedi.android.utils.Utils;
import sedi.tinytinarytormatter.BinaryConverter;
import sedi.tinytinarytormatter.ByteBufferWrapper;

public class GroupMinuteTravelPoint  implements OnTaximeterSerialize{
    private MinuteTravelPoint m_minuteTravelPoint;
    private TrackDriverStatus m_driverStatus;

    public TrackDriverStatus GetDriverStatus() { return m_driverStatus; }
    public double GetRate() { return m_minuteTravelPoint.GetRate(); }
    private double m_totalMinutes;
    public double GetTotalMinutes() { return Utils.Round(m_totalMinutes, 2); }
    private double m_cost;
    public double GetCost() { return m_cost; }
    private double m_freeMinutes;
    public double GetFreeMinutes() { return Utils.Round(m_freeMinutes, 2); }
    /**
     * The percentage discount is taken once from the first point's travel discount; 0 means no
     * discount.
     */
    private double m_discount;
    public MinuteTravelPoint GetMinuteTravelPoint() { return m_minuteTravelPoint; }

    public GroupMinuteTravelPoint(MinuteTravelPoint minuteTravelPoint, TrackDriverStatus driverStatus){
        if (minuteTravelPoint == null) throw new NullPointerException("minuteTravelPoint");
        m_minuteTravelPoint = minuteTravelPoint;
        m_driverStatus = driverStatus;
        m_discount = m_minuteTravelPoint.GetTravelDiscount() != null ? m_minuteTravelPoint.GetTravelDiscount().GetCost() : 0;
        Add(m_minuteTravelPoint);
    }

    public void Add(MinuteTravelPoint minuteTravel){
        m_freeMinutes += minuteTravel.GetFreeMinutes();
        m_totalMinutes += minuteTravel.GetElapsedMinutes();

        // Free minutes beyond the elapsed ones cannot make the billed count negative.
        double billedMinutes = Math.max(m_totalMinutes - m_freeMinutes, 0);
        double minutes = billedMinutes;
        // round to whole hours once the remainder reaches the threshold
        if(m_minuteTravelPoint.GetRoundHours() != null && m_minuteTravelPoint.GetRoundHours().GetCost() > 0){
            int roundMinute = (int)m_minuteTravelPoint.GetRoundHours().GetCost();
            double totalHours = minutes / 60;
            double hours = Math.floor(totalHours);
            // With a threshold of 30, 95 billed minutes give 1 full hour and 35 leftover minutes;
            // these reach the threshold, so the count becomes 120 minutes. With a threshold of 40
            // it becomes 60.
            double remainderMinutes = minutes % 60;
            if(remainderMinutes >= roundMinute)
                hours += 1;// round
            minutes = hours * 60;
        }

        // Block rounding applies only when the amount parameter is enabled and its value is not 1.
        // For example, 125 minutes with a 15-minute block leave 5 over, so Math.ceil(8.33) gives 9
        // blocks, which is 135 minutes.
        if (m_minuteTravelPoint.GetMinuteTravel().GetAmountParameter().IsEnabled())
        {
            if (m_minuteTravelPoint.GetMinuteTravel().GetAmountParameter().GetValue() != 1)
            {
                if ((minutes % m_minuteTravelPoint.GetMinuteTravel().GetAmountParameter().GetValue()) != 0)
                {
                    minutes = Math.ceil(minutes / m_minuteTravelPoint.GetMinuteTravel().GetAmountParameter().GetValue()) * m_minuteTravelPoint.GetMinuteTravel().GetAmountParameter().GetValue();
                }
            }
        }

        // The price per minute is the service cost over the block size, so at 100 per 15 minutes,
        // 135 minutes cost 900 before the rate is applied.
        double cost = minutes * (m_minuteTravelPoint.GetMinuteTravel().GetCost() / m_minuteTravelPoint.GetMinuteTravel().GetAmountParameter().GetValue()) * GetRate();
        // The discount is a percentage: 900 with a discount of 10 becomes 810.
        if(m_discount > 0){
            cost = cost - cost * (m_discount / 100);
        }
        m_cost = Utils.Round(cost, 2);
    }

    /**
     * Reads fields in the order serialize writes them and takes the first 32 bytes as the nested
     * point. The driver status is restored by ordinal, so reordering TrackDriverStatus changes how
     * saved bytes decode. The rate is not stored; it comes back through the restored point.
     */
    public GroupMinuteTravelPoint(TariffWrapper wrapper, byte[] buffer){
        ByteBufferWrapper bufferWrapper = new ByteBufferWrapper(buffer);
        m_minuteTravelPoint = new MinuteTravelPoint(wrapper, bufferWrapper.getBytes(32));
        m_driverStatus = TrackDriverStatus.values()[bufferWrapper.getInt()];
        m_freeMinutes = bufferWrapper.getDouble();
        m_totalMinutes = bufferWrapper.getDouble();
        m_discount = bufferWrapper.getDouble();
        m_cost = bufferWrapper.getDouble();
    }

    @Override
    public byte[] serialize(){
        Vector buffer = new Vector();
        buffer.add(m_minuteTravelPoint.serialize());
        buffer.add(BinaryConverter.ToBinary(m_driverStatus.ordinal()));
        buffer.add(BinaryConverter.ToBinary(m_freeMinutes));
        buffer.add(BinaryConverter.ToBinary(m_totalMinutes));
        buffer.add(BinaryConverter.ToBinary(m_discount));
        buffer.add(BinaryConverter.ToBinary(m_cost));
        buffer.trimToSize();

        // Sizes the buffer to the exact sum of the portion lengths, so array() returns only the
        // written bytes.
        int capacity = 0;
        for(int i = 0; i < buffer.size(); ++i)
            capacity += ((byte[])buffer.get(i)).length;

        ByteBuffer byteBuffer = ByteBuffer.allocate(capacity);
        for (byte[] portion : (Vector<byte[]>)buffer)
            byteBuffer.put(portion);

        return byteBuffer.array();
    }

    public String GetFreeMinutesDetails(Context context){
        return GetFreeMinutes() > 0 ? context.getString(R.string.taximeter_rent_free_min_detail, GetFreeMinutes()) : "";
    }

    public String GetMinuteTravelDetails(Context context, String serviceCurrency){
        return m_minuteTravelPoint.GetDetails(context, serviceCurrency);
    }

    public String GetRateDetails(Context context){
        return m_minuteTravelPoint.GetRateAllowanceDetails(context);
    }

    public String GetDiscountDetails(Context context){
        return m_minuteTravelPoint.GetReturnTravelDiscount() != null ? m_minuteTravelPoint.GetReturnTravelDiscount().GetDetails(context) : "";
    }

    public String GetRoundHoursDetails(Context context){
        return m_minuteTravelPoint.GetRoundHours() != null ? m_minuteTravelPoint.GetRoundHours().GetDetails(context, null) : "";
    }
}
