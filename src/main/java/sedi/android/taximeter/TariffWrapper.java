/*
 * Parses a tariff record string into one typed collection per kind of charge, and keeps the
 * special services and discount passed alongside it. The constructor stores the inputs, then fill
 * splits the string into raw parameters and builds every collection from that same list. After
 * each collection is built, addGeoPoints gathers the geographic conditions its items carry into
 * shared lists of geo points, geozone ids and point groups. Getters return these collections and
 * lists as held, and the class is Serializable.
 */
package sedi.android.taximeter;

import java.io.Serializable;
import java.util.Arrays;

import sedi.android.taximeter.parameters.GeoPointParameter;
import sedi.android.taximeter.parameters.RawTariffParameter;
import sedi.android.taximeter.parameters.ReturnTravelDiscountCollection;
import sedi.android.taximeter.service_collections.HourTravelCollection;
import sedi.android.taximeter.service_collections.MinimalCostRentCollection;
import sedi.android.taximeter.service_collections.MinimalCostTravelCollection;
import sedi.android.taximeter.service_collections.MinuteTravelCollection;
import sedi.android.taximeter.service_collections.MinuteWaitingCollection;
import sedi.android.taximeter.service_collections.OneTimeCostCollection;
import sedi.android.taximeter.service_collections.RateAllowanceCollection;
import sedi.android.taximeter.service_collections.RoundCostCollection;
import sedi.android.taximeter.service_collections.RoundDistanceCollection;
import sedi.android.taximeter.service_collections.RoundHoursCollection;
import sedi.android.taximeter.service_collections.ServiceCollectionBase;
import sedi.android.taximeter.service_collections.TravelDistanceCollection;
import sedi.android.taximeter.service_type.IServiceConditions;
import sedi.android.utils.linq.QueryList;

public class TariffWrapper implements Serializable
{
	/**
	 * Set to a new empty list at the start of fill, then grown by addGeoPoints from every
	 * collection.
	 */
	private QueryList<GeoPointParameter> m_geoPoints;
	/**
	 * Can hold the same id several times, once per condition that uses it; getGeozoneIds removes
	 * the repeats.
	 */
	private final QueryList<Integer> m_geozoneIds = new QueryList<>();
	/**
	 * A group is added once per enabled condition, and repeats are kept.
	 */
	private QueryList<String> m_geoPointsGroup = new QueryList<>();
	private QueryList<MobileSpecialService> m_specialServices = new QueryList<MobileSpecialService>();
    private ReturnTravelDiscountCollection m_travelDiscountCollection;
    private MobileDiscount m_discount; //Скидка для абонента, передающаяся при инициализации такси-счетчика
	private HourTravelCollection m_hourTravelCollection;
	private MinimalCostRentCollection m_minimalCostRentCollection;
	private MinimalCostTravelCollection m_minimalCostTravelCollection;
	private MinuteTravelCollection m_minuteTravelCollection;
	private MinuteWaitingCollection m_minuteWaitingCollection;
	private OneTimeCostCollection m_oneTimeCostCollection;
	private RateAllowanceCollection m_rateAllowanceCollection;
	private RoundCostCollection m_roundCostCollection;
	private RoundDistanceCollection m_roundDistanceCollection;
	private RoundHoursCollection m_roundHoursCollection;
	private TravelDistanceCollection m_travelDistanceCollection;
    private String m_stringRecordTariff;

    /**
     * Special services are copied in only when the array is non-null, so the list is otherwise
     * empty rather than null; the discount may be null. Any exception from parsing or from
     * building a collection propagates, so no partly built wrapper is returned.
     */
    public TariffWrapper(String pStringRecordTariff, MobileSpecialService[] pSpecialServices, MobileDiscount pDiscount) throws Exception {
        m_stringRecordTariff = pStringRecordTariff;

        if (pSpecialServices != null) {
            m_specialServices.addAll(Arrays.asList(pSpecialServices));
        }

        m_discount = pDiscount;

        fill(RawTariffParameter.GetTariffParameters(pStringRecordTariff));
    }

	/**
	 * Returns the same list that fill populated, so changes made by a caller show up in this
	 * wrapper.
	 */
	public QueryList<GeoPointParameter> getGeoPoints()
	{
		return m_geoPoints;
	}

	public HourTravelCollection getHourTravelCollection()
	{
		return m_hourTravelCollection;
	}

	public MinimalCostRentCollection getMinimalCostRentCollection()
	{
		return m_minimalCostRentCollection;
	}

	public MinimalCostTravelCollection getMinimalCostTravelCollection()
	{
		return m_minimalCostTravelCollection;
	}

	public MinuteTravelCollection getMinuteTravelCollection()
	{
		return m_minuteTravelCollection;
	}

	public MinuteWaitingCollection getMinuteWaitingCollection()
	{
		return m_minuteWaitingCollection;
	}

	public OneTimeCostCollection getOneTimeCostCollection()
	{
		return m_oneTimeCostCollection;
	}

	public RateAllowanceCollection getRateAllowanceCollection()
	{
		return m_rateAllowanceCollection;
	}

	public RoundCostCollection getRoundCostCollection()
	{
		return m_roundCostCollection;
	}

	public RoundDistanceCollection getRoundDistanceCollection()
	{
		return m_roundDistanceCollection;
	}

	public RoundHoursCollection getRoundHoursCollection()
	{
		return m_roundHoursCollection;
	}

	public TravelDistanceCollection getTravelDistanceCollection()
	{
		return m_travelDistanceCollection;
	}

	public QueryList<String> getGeoPointsGroup() { return m_geoPointsGroup; }

	public QueryList<MobileSpecialService> getSpecialServices() { return m_specialServices; }

    public MobileDiscount getDiscount()
    {
        return m_discount;
    }

    public ReturnTravelDiscountCollection getReturnTravelDiscountCollection() {
        return m_travelDiscountCollection;
    }

	/**
	 * Returns the distinct geozone ids as a primitive array; ids 5, 7 and 5 collected from three
	 * conditions, for example, give two entries.
	 */
	public int[] getGeozoneIds()
	{
		final QueryList<Integer> result_geozone_ids = m_geozoneIds.Distinct();

		final int[] id_array = new int[result_geozone_ids.size()];

		for (int i = 0; i <result_geozone_ids.size() ; i++)
			id_array[i] = result_geozone_ids.get(i);

		return id_array;
	}

	/**
	 * Each collection gets the same full raw parameter list. The geo lists grow in the order the
	 * collections are built here, with the return-travel discount collection last, and an
	 * exception from any constructor stops the rest from being built.
	 */
	private void fill(QueryList<RawTariffParameter> pRawTariffParameters) throws Exception
	{
		m_geoPoints = new QueryList<>();

		m_hourTravelCollection = new HourTravelCollection(pRawTariffParameters);
		addGeoPoints(m_hourTravelCollection);

		m_minimalCostRentCollection = new MinimalCostRentCollection(pRawTariffParameters);
		addGeoPoints(m_minimalCostRentCollection);

		m_minimalCostTravelCollection = new MinimalCostTravelCollection(pRawTariffParameters);
		addGeoPoints(m_minimalCostTravelCollection);

		m_minuteTravelCollection = new MinuteTravelCollection(pRawTariffParameters);
		addGeoPoints(m_minuteTravelCollection);

		m_minuteWaitingCollection = new MinuteWaitingCollection(pRawTariffParameters);
		addGeoPoints(m_minuteWaitingCollection);

		m_oneTimeCostCollection = new OneTimeCostCollection(pRawTariffParameters);
		addGeoPoints(m_oneTimeCostCollection);

		m_rateAllowanceCollection = new RateAllowanceCollection(pRawTariffParameters);
		addGeoPoints(m_rateAllowanceCollection);

		m_roundCostCollection = new RoundCostCollection(pRawTariffParameters);
		addGeoPoints(m_roundCostCollection);

		m_roundDistanceCollection = new RoundDistanceCollection(pRawTariffParameters);
		addGeoPoints(m_roundDistanceCollection);

		m_roundHoursCollection = new RoundHoursCollection(pRawTariffParameters);
		addGeoPoints(m_roundHoursCollection);

		m_travelDistanceCollection = new TravelDistanceCollection(pRawTariffParameters);
		addGeoPoints(m_travelDistanceCollection);

        m_travelDiscountCollection = new ReturnTravelDiscountCollection(pRawTariffParameters);
        addGeoPoints(m_travelDiscountCollection);
	}

	/**
	 * Items that do not implement IServiceConditions are skipped. For the rest, the geo point,
	 * geozone and point-group parts of GetMutexGeoParameter are each checked on their own, so one
	 * item adds to every list whose part reports enabled.
	 */
	private void addGeoPoints(ServiceCollectionBase pServiceCollection)
	{
		for (Object obj : pServiceCollection)
		{
			if (obj instanceof IServiceConditions)
			{
				IServiceConditions srv = (IServiceConditions) obj;

				if (srv.GetMutexGeoParameter().GetGeoPointParameter().IsEnabled())
				{
					m_geoPoints.add(srv.GetMutexGeoParameter().GetGeoPointParameter());
				}

				if(srv.GetMutexGeoParameter().GetGeozoneParameter().IsEnabled())
				{
					m_geozoneIds.add(srv.GetMutexGeoParameter().GetGeozoneParameter().GetGeozoneId());
				}

				if(srv.GetMutexGeoParameter().GetGeoPointGroupParameter().IsEnabled())
				{
					m_geoPointsGroup.add(srv.GetMutexGeoParameter().GetGeoPointGroupParameter().GetGeoPointGroup());
				}
			}
		}
	}

    /**
     * Returns the record string exactly as it was passed to the constructor, before parsing.
     */
    public String getStringRecordTariff() {
        return m_stringRecordTariff;
    }
}
