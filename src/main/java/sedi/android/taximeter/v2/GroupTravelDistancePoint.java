/*
 * Adds up travelled and free distance from TravelDistancePoint records into one priced group for a
 * driver status. The first point's tariff sets the amount step, unit price and rate. Each Add
 * works out the paid distance and the cost again from the running totals. RoundDistance only
 * changes the total. serialize and the byte-array constructor use the same field order.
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

public class GroupTravelDistancePoint implements OnTaximeterSerialize {

    /**
     * The first point added; its tariff, amount step and rate price the whole accumulated
     * distance.
     */
    private TravelDistancePoint m_travelDistancePoint;
    private TrackDriverStatus m_driverStatus;
    private double m_discount;
    private double m_cost;
    private double m_freedDistance;
    private double m_totalDistance;

    public GroupTravelDistancePoint(TravelDistancePoint travelDistancePoint, TrackDriverStatus trackDriverStatus) {
        if (travelDistancePoint == null) {
			throw new NullPointerException("travelDistancePoint");
		}
        m_travelDistancePoint = travelDistancePoint;

        m_driverStatus = trackDriverStatus;

        Add(travelDistancePoint);
    }

    public GroupTravelDistancePoint(TariffWrapper tariffWrapper, byte[] data) {
        ByteBufferWrapper bb = new ByteBufferWrapper(data);
        // Reads a fixed 28-byte block for the point, then the status ordinal, the discount, the
        // cost, the freed distance and the total distance, in the same order serialize writes
        // them.
        m_travelDistancePoint = new TravelDistancePoint(tariffWrapper, bb.getBytes(28));
        // The status is stored by ordinal, so reordering the TrackDriverStatus constants changes
        // what saved data decodes to.
        m_driverStatus = TrackDriverStatus.values()[bb.getInt()];
        m_discount = bb.getDouble();
        m_cost = bb.getDouble();
        m_freedDistance = bb.getDouble();
        m_totalDistance = bb.getDouble();
    }

    public void Add(TravelDistancePoint travelDistancePoint) {
        m_freedDistance += travelDistancePoint.GetFreeDistance();
        m_totalDistance += travelDistancePoint.GetElapsedDistance();
        // Free distance from all points is subtracted from the combined total and clamped at zero
        // before any step rounding.
        Double paidDistance = Math.max(m_totalDistance - m_freedDistance, 0.0);

        // Расстояние делится на количество
        if (m_travelDistancePoint.GetTravelDistance().GetAmountParameter().IsEnabled() &&
            m_travelDistancePoint.GetTravelDistance().GetAmountParameter().GetValue() != 1 &&
            paidDistance % m_travelDistancePoint.GetTravelDistance().GetAmountParameter().GetValue() != 0) {

            // Rounds the paid distance up to the next whole step. With a step of 5, 12 becomes
            // ceil(12/5) × 5 = 15, while 10 stays 10 because the modulo check gives 0.
            paidDistance = Math.ceil(paidDistance / m_travelDistancePoint.GetTravelDistance().GetAmountParameter().GetValue())
                            * m_travelDistancePoint.GetTravelDistance().GetAmountParameter().GetValue();
        }

        // The step cost divided by the step gives a unit price. For example, cost 50 per 5 units,
        // 15 paid units and rate 1.2 give 15 × 10 × 1.2 = 180. The step value is the divisor
        // whether or not the parameter is enabled.
        m_cost = paidDistance * (m_travelDistancePoint.GetTravelDistance().GetCost()
                / m_travelDistancePoint.GetTravelDistance().GetAmountParameter().GetValue()) * GetRate();
    }

    public double GetTotalDistance() { return Utils.Round(m_totalDistance, 2); }
    public double GetFreeDistance() {
        return Utils.Round(m_freedDistance, 2);
    }

    public double GetRate() {
        return m_travelDistancePoint.GetRate();
    }

    public double GetCost() {
        // A NaN cost, such as one from a zero step value, is reported as 0.
        if (Double.isNaN(m_cost)) {
            return 0.0;
        }

        return Utils.Round(m_cost, 2);
    }

    public TravelDistancePoint GetTravelDistancePoint() {
        return m_travelDistancePoint;
    }

    public String GetTravelDistanceDetails(Context context, String currencySymbol) {
        return m_travelDistancePoint.GetDetails(context, currencySymbol);
    }

    public String GetRateDetails(Context context) {
        return m_travelDistancePoint.GetRateDetails(context);
    }

    public String GetFreeDistanceDetails(Context context) {
        if (GetFreeDistance() > 0)
            return context.getString(R.string.taximeter_rent_free_hour_detail, GetFreeDistance());

        return "";
    }

    public TrackDriverStatus GetDriverStatus() { return  m_driverStatus; }

    public String GetDiscountDetails(Context context) {
        return m_travelDistancePoint.GetReturnTravelDiscount() != null
                ? m_travelDistancePoint.GetReturnTravelDiscount().GetDetails(context)
                : "";
    }

    /**
     * Changes only the total; m_cost is not worked out again until the next Add.
     */
    public void RoundDistance(double additional) {
        m_totalDistance += additional;
    }

    @Override
    public byte[] serialize() {
        Vector<byte[]> o = new Vector<>();
        o.add(m_travelDistancePoint.serialize());
        o.add(BinaryConverter.ToBinary(m_driverStatus.ordinal()));
        o.add(BinaryConverter.ToBinary(m_discount));
        o.add(BinaryConverter.ToBinary(m_cost));
        o.add(BinaryConverter.ToBinary(m_freedDistance));
        o.add(BinaryConverter.ToBinary(m_totalDistance));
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
