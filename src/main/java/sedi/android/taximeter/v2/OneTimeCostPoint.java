/*
 * Records one applied one-time charge of a trip, together with the rate allowance and
 * return-travel discount that shaped its price and the driver status at that moment. The first
 * constructor computes the final cost once and marks the charge as used. serialize writes the
 * three referenced tariff items as hash codes, then the status ordinal and the cost. The
 * byte-array constructor reads them back in the same order and resolves each hash against the
 * given tariff's collections.
 */
package sedi.android.taximeter.v2;

import android.content.Context;

import java.nio.ByteBuffer;
import java.util.Vector;

import sedi.android.taximeter.TariffWrapper;
import sedi.android.taximeter.enums.TrackDriverStatus;
import sedi.android.taximeter.service_type.OneTimeCost;
import sedi.android.taximeter.service_type.RateAllowance;
import sedi.android.taximeter.service_type.ReturnTravelDiscount;
import sedi.tinytinarytormatter.BinaryConverter;
import sedi.tinytinarytormatter.ByteBufferWrapper;

public class OneTimeCostPoint implements OnTaximeterSerialize
{
    private OneTimeCost m_oneTimeCost;
    private RateAllowance m_rateAllowance;
    private ReturnTravelDiscount m_returnTravelDiscount;
    private TrackDriverStatus m_driverStatus;
    /**
     * Final price after the multiplier and the discount. It is stored rather than recomputed, so a
     * restored point keeps the value it had when saved.
     */
    public double m_cost;

    public OneTimeCostPoint(OneTimeCost oneTimeCost, RateAllowance rateAllowance, ReturnTravelDiscount returnTravelDiscount, TrackDriverStatus driverStatus)
    {
        if(oneTimeCost == null)
            throw new NullPointerException("oneTimeCost");

        m_oneTimeCost = oneTimeCost;
        m_oneTimeCost.SetUsed(true);
        // The rate allowance acts as a multiplier, and a missing allowance counts as 1. For
        // example, a cost of 200 with an allowance of 1.5 gives 300.
        m_cost = oneTimeCost.GetCost() * (rateAllowance != null ? rateAllowance.GetCost() : 1);
        m_rateAllowance = rateAllowance;
        m_driverStatus = driverStatus;
        // The discount is a percentage of the already multiplied cost, so 10 turns 300 into 300 -
        // 0.1 * 300 = 270. A discount of zero or less is ignored.
        if(returnTravelDiscount != null && returnTravelDiscount.GetCost() > 0)
            m_cost -= returnTravelDiscount.GetCost()/100.0 * m_cost;
        m_returnTravelDiscount = returnTravelDiscount;
    }

    public OneTimeCostPoint(TariffWrapper tariffWrapper, byte[] bytes)
    {
        ByteBufferWrapper bb = new ByteBufferWrapper(bytes);

        // A stored hash of 0 marks an absent item. Otherwise the first collection entry with that
        // hash is taken, so the tariff passed in has to contain the same items as when the point
        // was saved.
        int hash = bb.getInt();
        if (hash != 0) m_oneTimeCost = tariffWrapper.getOneTimeCostCollection().FirstOrDefault(r -> r.getHash() == hash);
        if (m_oneTimeCost != null) m_oneTimeCost.SetUsed(true);

        int rateHash = bb.getInt();
        if (rateHash != 0) m_rateAllowance = tariffWrapper.getRateAllowanceCollection().FirstOrDefault(r -> r.getHash() == rateHash);

        int discountHash = bb.getInt();
        if (discountHash != 0) m_returnTravelDiscount = tariffWrapper.getReturnTravelDiscountCollection().FirstOrDefault(td -> td.getHash() == discountHash);

        // The status is stored as an enum ordinal, so reordering TrackDriverStatus would change
        // what saved data decodes to.
        m_driverStatus = TrackDriverStatus.values()[bb.getInt()];
        m_cost = bb.getDouble();
    }

    public double GetCost()
    {
        return m_cost;
    }

    public TrackDriverStatus GetDriverStatus()
    {
        return m_driverStatus;
    }

    public String GetDetails(Context context, String currency)
    {
        if (m_oneTimeCost == null) return "";
        return m_oneTimeCost.GetDetails(context, currency);
    }

    public String GetRateDetails(Context context)
    {
        if (m_rateAllowance != null) return m_rateAllowance.GetDetails(context, null);
        return "";
    }

    public String GetDiscountDetails(Context context)
    {
        if (m_returnTravelDiscount != null) return m_returnTravelDiscount.GetDetails(context);
        return "";
    }

    @Override
    public byte[] serialize()
    {
        // The order of these writes must match the reading constructor: three item hashes (0 when
        // absent), the status ordinal, then the cost.
        Vector buffer = new Vector();
        buffer.add(BinaryConverter.ToBinary(m_oneTimeCost != null ? m_oneTimeCost.getHash() : 0));
        buffer.add(BinaryConverter.ToBinary(m_rateAllowance != null ? m_rateAllowance.getHash() : 0));
        buffer.add(BinaryConverter.ToBinary(m_returnTravelDiscount != null ? m_returnTravelDiscount.getHash() : 0));
        buffer.add(BinaryConverter.ToBinary(m_driverStatus.ordinal()));
        buffer.add(BinaryConverter.ToBinary(m_cost));
        buffer.trimToSize();

        int len = 0;
        for(int i = 0; i < buffer.size(); i++) len += ((byte[])buffer.get(i)).length;

        ByteBuffer bb = ByteBuffer.allocate(len);
        for( byte[] bytes: (Vector<byte[]>)buffer)  bb.put(bytes);
        return bb.array();
    }
}
