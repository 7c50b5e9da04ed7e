/*
 * Records one step of distance-based fare tracking: the distance tariff in force, an optional rate
 * allowance and an optional return-travel discount, plus the metres covered since the order began
 * and the distance saved. The point converts to and from a fixed 28-byte binary form. serialize
 * writes three int hashes and then two doubles, and the byte-array constructor reads them back in
 * the same order. A zero hash stands for an absent reference. Equality and hashing look only at
 * the distance tariff and the rate allowance.
 */
package sedi.android.taximeter.v2;

import android.content.Context;

import java.nio.ByteBuffer;
import java.util.Vector;

import sedi.android.taximeter.TariffWrapper;
import sedi.android.taximeter.service_type.RateAllowance;
import sedi.android.taximeter.service_type.ReturnTravelDiscount;
import sedi.android.taximeter.service_type.TravelDistance;
import sedi.tinytinarytormatter.BinaryConverter;
import sedi.tinytinarytormatter.ByteBufferWrapper;

/**
 * Абстрактная точка пробега, хранится в двоичном виде:
 * Хэш TravelDistance (4 byte)
 * Хэш RateAllowance (4 byte)
 * Хэш ReturnTravelDiscount (4 byte)
 * Пройденное расстояние за абстрактную единицу от начала заказа в метрах. (8 byte)
 * Сколько мы сэкономили (8 byte)
 */
public class TravelDistancePoint implements OnTaximeterSerialize {
	
	/**
	 * Required by the first constructor, but it can stay null after a binary load when the stored
	 * hash is 0.
	 */
	private TravelDistance m_travelDistance;
	private RateAllowance m_rateAllowance;
	private ReturnTravelDiscount m_returnTravelDiscount;
	/**
	 * The first constructor leaves m_freedDistance at 0.0, and only SetFreeDistance or a binary
	 * load changes it.
	 */
	private double m_elapsedDistance, m_freedDistance;
		
	/**
	 * 28 = three 4-byte hashes (12) + two 8-byte doubles (16), matching what serialize produces.
	 */
	public static final int OBJ_SIZE = 28;
		
	public TravelDistancePoint(TravelDistance travelDistance, RateAllowance rateAllowance, ReturnTravelDiscount returnTravelDiscount, double totalCompletedDistance){
		// Only the distance tariff is mandatory; the rate allowance and the return discount may be
		// null.
		if(travelDistance == null) throw new NullPointerException("travelDistance");
		this.m_travelDistance = travelDistance;
		this.m_rateAllowance = rateAllowance;
		
		this.m_elapsedDistance = totalCompletedDistance;
		
		this.m_returnTravelDiscount = returnTravelDiscount;
	}
	
	/**
	 * Загрузим информацию из бинарного представления
	 */
	public TravelDistancePoint(TariffWrapper tr,byte[] buf){
		// Fields are read in exactly the order serialize writes them; reordering either side
		// breaks previously stored points.
		ByteBufferWrapper bb = new ByteBufferWrapper(buf);
		int h = bb.getInt();
		if(h != 0){
			// A non-zero hash is resolved against the tariff's current collection, so the point
			// only rebuilds correctly if the same tariff entries are still loaded.
			this.m_travelDistance = tr.getTravelDistanceCollection().FirstOrDefault(c -> c.getHash() == h); 			
		}
		int rateHash = bb.getInt();
		if(rateHash != 0){
			this.m_rateAllowance = tr.getRateAllowanceCollection().FirstOrDefault(c -> c.getHash() == rateHash);
		}
		int discountHash = bb.getInt();
		if(discountHash != 0){
			this.m_returnTravelDiscount = tr.getReturnTravelDiscountCollection().FirstOrDefault(c -> c.getHash() == discountHash);
		}
		
		// The two doubles follow the 12 bytes of hashes: elapsed distance first, then freed
		// distance.
		m_elapsedDistance = bb.getDouble();
		m_freedDistance = bb.getDouble();
	}
	
	
	
	/**
	 * Пройденное расстояние за абстрактную единицу от начала заказа в метрах.
	 */
	public double GetElapsedDistance(){ return this.m_elapsedDistance; }
	/**
	 * Сколько мы сэкономили 
	 */
	public double GetFreeDistance(){ return this.m_freedDistance; }
	
	public void SetFreeDistance(double d){ this.m_freedDistance = d; }

	/**
	 * Стоимость надбавки (1, если надбавки нет)
	 */
	public double GetRate(){ return m_rateAllowance != null ? m_rateAllowance.GetCost() : 1; }
	
	/**
	 * Расстояние до абстрактной единицы 
	 */
	public TravelDistance GetTravelDistance(){ return m_travelDistance; }
	
	/**
	 * Стоимость до абстрактной единицы 
	 */
	public double GetTravelDistanceCost(){ return m_travelDistance.GetCost(); }
	 
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        TravelDistancePoint other = (TravelDistancePoint) obj;
        // A point with no distance tariff equals only itself, through the identity check above.
        // Elapsed and freed distances and the return discount are not compared, so two points at
        // different distances with the same tariffs are equal.
        if (this.m_travelDistance == null) {
            return false;
        } else if (!this.m_travelDistance.equals(other.m_travelDistance))
            return false;
        
        // Two null allowances count as a match; otherwise the comparison is delegated to this
        // point's allowance.
        if (this.m_rateAllowance == null && other.m_rateAllowance == null){
        }
        else if (this.m_rateAllowance == null && other.m_rateAllowance != null) {
            return false;
        } else if (!this.m_rateAllowance.equals(other.m_rateAllowance))
        {
            return false;
        }
        
        return true;
	}
		
	
	@Override
	public int hashCode() {
		// Mixes the same two fields that equals compares, so equal points hash alike; a null
		// distance tariff is not handled here.
		int result = m_travelDistance.hashCode();
		if (m_rateAllowance != null) result = 31 * result   + m_rateAllowance.hashCode();		
		return result;
	}
	
	public String GetDetails(Context ctx, String deviceName){
		// With no tariff the details are an empty string, so callers can concatenate without null
		// checks.
		if(m_travelDistance == null)
			return "";
		return m_travelDistance.GetDetails(ctx,deviceName);
	}
	
	public String GetRateDetails(Context ctx){
		if(m_rateAllowance == null)
			return "";
		return m_rateAllowance.GetDetails(ctx,null);
		
	}
	
	/**
	 * Возвращает скидку за обратный пробег, если таковая действует. В противном случае возвращает null
	 */
	public ReturnTravelDiscount GetReturnTravelDiscount(){ return this.m_returnTravelDiscount; }
	
	
	
	/**
	 * Возвращает бинарное представление абстрактной точки
	 */
	@Override
	public byte[] serialize() {
		// Each field is encoded separately, the lengths are summed and the pieces are copied into
		// one buffer: 4+4+4+8+8 = 28 = OBJ_SIZE.
		java.util.Vector<byte[]> byte_buffer = new java.util.Vector<byte[]>();
		// An absent reference is written as hash 0, which the loading constructor reads back as
		// "none".
		byte_buffer.add(BinaryConverter.ToBinary(m_travelDistance != null ? m_travelDistance.getHash() : 0));
		byte_buffer.add(BinaryConverter.ToBinary(m_rateAllowance != null ? m_rateAllowance.getHash() : 0));
		byte_buffer.add(BinaryConverter.ToBinary(m_returnTravelDiscount != null ? m_returnTravelDiscount.getHash() : 0));
		byte_buffer.add(BinaryConverter.ToBinary(this.m_elapsedDistance));
		byte_buffer.add(BinaryConverter.ToBinary(this.m_freedDistance));
			
		byte_buffer.trimToSize();
		int full_size = 0;
		for (int i = 0;i < byte_buffer.size();i++){
			full_size += byte_buffer.get(i).length;
		}
		ByteBuffer bb = ByteBuffer.allocate(full_size);
		for(byte[] arr : byte_buffer){		
			bb.put(arr);
		}
		// allocate gives a buffer of exactly full_size bytes, so the backing array is the finished
		// record with no padding.
		return bb.array();
	}
}
