/*
 * Prices a taxi ride from a stream of GPS fixes against a tariff. AddPoint sorts each fix by
 * driver status into a waiting, per-minute, per-distance or one-time charge, each picked from the
 * tariff's collections, and groups like points together. GetCost sums those groups, adds the
 * rate-adjusted minimal cost, applies a return-trip discount and adds special services.
 * GetTotalCost then subtracts the tariff discount, and the rounding methods snap the result to a
 * tariff step, capped by the current order's maximum. GetTravelDetails builds display lines from
 * the same state, and serialize writes every field in a fixed order that the byte-array
 * constructor reads back in exactly that order, so the two must change together.
 */
package sedi.android.taximeter.v2;

import android.content.Context;
import android.text.TextUtils;

import java.nio.ByteBuffer;
import java.util.Locale;
import java.util.Vector;

import org.joda.time.DateTime;
import org.joda.time.LocalDateTime;
import org.joda.time.Seconds;

import ru.dobrimir.driver.R;

import sedi.android.gps.MobileLocation;
import sedi.android.net.remote_command.ServerProxy;
import sedi.android.net.transfer_object.LatLong;
import sedi.android.net.transfer_object.MobileOrderInfo;
import sedi.android.net.transfer_object.OrderType;
import sedi.android.net.transfer_object.RouteChangeType;
import sedi.android.orders.OrderManager;
import sedi.android.taximeter.MobileDiscount;
import sedi.android.taximeter.MobileSpecialService;
import sedi.android.taximeter.RouteInfo;
import sedi.android.taximeter.TariffWrapper;
import sedi.android.taximeter.enums.ParameterMeasure;
import sedi.android.taximeter.enums.TrackDriverStatus;
import sedi.android.taximeter.geo_tools.DistrictHelper;
import sedi.android.taximeter.parameters.GeoPointParameter;
import sedi.android.taximeter.service_type.MinimalCostTravel;
import sedi.android.taximeter.service_type.MinuteTravel;
import sedi.android.taximeter.service_type.MinuteWaiting;
import sedi.android.taximeter.service_type.OneTimeCost;
import sedi.android.taximeter.service_type.RateAllowance;
import sedi.android.taximeter.service_type.ReturnTravelDiscount;
import sedi.android.taximeter.service_type.RoundCost;
import sedi.android.taximeter.service_type.RoundDistance;
import sedi.android.taximeter.service_type.RoundHours;
import sedi.android.taximeter.service_type.TravelDistance;
import sedi.android.ui.ToastHelper;
import sedi.android.utils.GeoTools;
import sedi.android.utils.LogUtil;
import sedi.android.utils.Units;
import sedi.android.utils.Utils;
import sedi.android.utils.linq.QueryList;
import sedi.configuration.Prefs;
import sedi.driverclient.SeDiDriverClient;
import sedi.tinytinarytormatter.BinaryConverter;
import sedi.tinytinarytormatter.ByteBufferWrapper;

/**
 * One instance holds the mutable state of a single ride: AddPoint changes it, and so does GetCost,
 * which rewrites m_returnTravelDiscountValue each time it runs.
 */
public class Taximeter2 implements ITaximeter,
		OnTaximeterSerialize {

	/**
	 * Compared with a distance in metres in DefineReturnTravel, so return travel starts at the
	 * first valid fix within 150 m of the return point.
	 */
	private final int ReturnTravelPointRadius = 150;
	private TariffWrapper m_tariffWrapper;
	/**
	 * Static, so every constructor and every restore overwrites the one value shared by all
	 * instances; within this class it is only written and serialized.
	 */
	private static int gpsFilterRadius = 60;
	private boolean isTaximeterStoped;

	/**
	 * A new minute point joins the first group whose representative point equals it; otherwise it
	 * starts a new group tagged with the driver status of that fix.
	 */
	private QueryList<GroupMinuteTravelPoint> m_groupsMinuteTravel = new QueryList<>();
	private QueryList<GroupTravelDistancePoint> m_groupsTravelDistancePoint = new QueryList<>();
	/**
	 * One-time cost points are not grouped: each recorded point is kept as its own entry and
	 * summed individually.
	 */
	private QueryList<OneTimeCostPoint> m_groupsOneTimeCostPoint = new QueryList<>();
	/**
	 * Advance payments are only listed in the travel details and serialized; GetCost never
	 * subtracts them.
	 */
	private QueryList<Double> mAdvancePayments = new QueryList<>();
	private String mCurrency;
	/**
	 * Stays null until the first waiting point; AddMinuteWaitingPoint then creates it and adds
	 * every later waiting point to it.
	 */
	private GroupMinuteWaitingPoint m_groupMinuteWaitingPoint;

	/**
	 * m_returnTravelBegins latches to true and is never set back to false here; m_customerOnBoard
	 * becomes true at the first valid Work fix and is passed along with every later waiting point.
	 */
	private boolean m_returnTravelBegins, m_customerOnBoard;
	/**
	 * Reset to 0 and recomputed on every GetCost call, so readers see the value left by the most
	 * recent cost calculation.
	 */
	private int m_returnTravelDiscountValue;
	/* Сколько минут пассажиру бесплатно ехать **/
	private double m_freeMinutes;
	/* Сколько дистанции пассажиру бесплатно ехать **/
	private double m_freeDistance;
	/* Информация о выбраном транспоритровочном сервисе при минимальной стоимости заказа **/
	private MinimalCostTravel m_selectedMinimalCostTravel;
	/**
	 * The selected tariff entries are serialized as their hashes and restored by looking the hash
	 * up again in the tariff's collections.
	 */
	private MinuteWaiting m_selectedMinuteWaiting;
	private RateAllowance m_minimalCostRate;
	private ReturnTravelDiscount m_returnTravelDiscount;
	private GeoPointParameter m_geoPointParameter;

	/** Время последней точи */
	private DateTime m_lastPointTime;
	private DateTime mStartTime;
	/**
	 * lastAllowPoint is the position of the last fix that produced a distance point. Distance is
	 * measured from it, not from the previous fix, so kilometres skipped by unmatched fixes are
	 * still charged later.
	 */
	private LatLong m_returnTravelPoint, lastAllowPoint;

	/* Конструктор **/
	public Taximeter2(TariffWrapper tariff, int routeInfoId) {
		// The currency is captured once here and saved with the serialized state; GetTravelDetails
		// reads it again from preferences for some lines.
		mCurrency = Prefs.getString("CURRENCY");
		m_tariffWrapper = tariff;
		gpsFilterRadius  =  Prefs.getInt("GPS_FILTER_RADIUS"); // read from settings
		// A negative id skips the order lookup, which leaves the ride without a return point.
		if (routeInfoId > -1) {
			UpdateTravelPoint(routeInfoId);
		}
	}

	/* Конструктор **/
	Taximeter2(byte[] buff) {
		// Reads fields in exactly the order serialize writes them; reading one field too many or
		// too few shifts every later value.
		ByteBufferWrapper dwb = new ByteBufferWrapper(buff);
		m_returnTravelBegins = dwb.getBoolean();
		m_customerOnBoard = dwb.getBoolean();
		gpsFilterRadius = dwb.getInt();
		m_returnTravelDiscountValue = dwb.getInt();
		m_freeMinutes = dwb.getDouble();
		m_freeDistance = dwb.getDouble();

		// Each string is a byte count followed by the bytes, decoded here with the platform
		// default charset.
		int count = dwb.getInt();
		mCurrency = new String(dwb.getBytes(count));
		count = dwb.getInt();
		String tariffstring = new String(dwb.getBytes(count));
		count = dwb.getInt();
		// Each special service is stored as its own length-prefixed blob and rebuilt from it.
		MobileSpecialService[] specialServices = new MobileSpecialService[count];
		for (int i = 0; i < count; i++) {
			int length = dwb.getInt();
			specialServices[i] = new MobileSpecialService(dwb.getBytes(length));
		}

		// Percent comes before fixed in the stream, matching serialize, while the MobileDiscount
		// constructor takes the fixed amount first.
		double discountPercent = dwb.getDouble();
		double discountFixed = dwb.getDouble();
		MobileDiscount discount = new MobileDiscount(discountFixed,
				discountPercent);

		// If the tariff cannot be rebuilt, the exception is only printed and reading continues
		// with m_tariffWrapper left null.
		try {
			m_tariffWrapper = new TariffWrapper(tariffstring, specialServices,
					discount);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// Each group is rebuilt against the restored tariff, so a group's bytes are only
		// meaningful together with the tariff saved before them.
		count = dwb.getInt();
		for (int i = 0; i < count; i++) {
			int length = dwb.getInt();
			m_groupsMinuteTravel.add(new GroupMinuteTravelPoint(
					m_tariffWrapper, dwb.getBytes(length)));
		}
		count = dwb.getInt();
		for (int i = 0; i < count; i++) {
			int length = dwb.getInt();
			m_groupsTravelDistancePoint.add(new GroupTravelDistancePoint(
					m_tariffWrapper, dwb.getBytes(length)));
		}

		count = dwb.getInt();
		for (int i = 0; i < count; i++) {
			int length = dwb.getInt();
			m_groupsOneTimeCostPoint.add(new OneTimeCostPoint(m_tariffWrapper,
					dwb.getBytes(length)));
		}

		count = dwb.getInt();
		for (int i = 0; i < count; i++) {
			mAdvancePayments.add(dwb.getDouble());
		}

		// A zero length is the marker serialize writes when no waiting group exists.
		int length = dwb.getInt();
		if (length != 0) {
			m_groupMinuteWaitingPoint = new GroupMinuteWaitingPoint(
					m_tariffWrapper, dwb.getBytes(length));
		}

		// A hash of 0 means no selection. A nonzero hash with no matching entry in the restored
		// tariff leaves the field null through FirstOrDefault.
		int minuteWaitingHash = dwb.getInt();
		if (minuteWaitingHash != 0) {
			m_selectedMinuteWaiting = m_tariffWrapper
					.getMinuteWaitingCollection().FirstOrDefault(
							x -> x.getHash() == minuteWaitingHash);
		}
		int minimalCostTravelHash = dwb.getInt();
		if (minimalCostTravelHash != 0) {
			m_selectedMinimalCostTravel = m_tariffWrapper
					.getMinimalCostTravelCollection().FirstOrDefault(
							x -> x.getHash() == minimalCostTravelHash);
		}
		int rateAllowanceHash = dwb.getInt();
		if (rateAllowanceHash != 0) {
			m_minimalCostRate = m_tariffWrapper.getRateAllowanceCollection()
					.FirstOrDefault(x -> x.getHash() == rateAllowanceHash);
		}
		int returnTravelDiscountHash = dwb.getInt();
		if (returnTravelDiscountHash != 0) {
			m_returnTravelDiscount = m_tariffWrapper
					.getReturnTravelDiscountCollection().FirstOrDefault(
							x -> x.getHash() == returnTravelDiscountHash);
		}

		// serialize writes 0 for an absent time, so any non-positive value restores as null.
		long millis = dwb.getLong();
		if (millis > 0) {
			m_lastPointTime = new DateTime(millis);
		} else {
			m_lastPointTime = null;
		}
		millis = dwb.getLong();
		if (millis > 0) {
			mStartTime = new DateTime(millis);
		} else {
			mStartTime = null;
		}
		// serialize() writes 200 for an absent point; only a point with both coordinates within
		// their valid ranges is restored.
		double rtPointLat = dwb.getDouble();
		double rtPointLong = dwb.getDouble();
		if (Math.abs(rtPointLat) <= 90 && Math.abs(rtPointLong) <= 180) {
			m_returnTravelPoint = new LatLong(rtPointLat, rtPointLong);
		}

		// lastAllowPoint uses the same out-of-range marker as the return point above.
		double allowlat = dwb.getDouble();
		double allowlong = dwb.getDouble();
		if (Math.abs(allowlat) <= 90 && Math.abs(allowlong) <= 180) {
			lastAllowPoint = new LatLong(allowlat, allowlong);
		}
	}

	/**
	 * Rounds the discounted total to a multiple of the step chosen by the total's integer part,
	 * with a step of 1 when no rule matches. For example, with step 10 a total of 347.6 becomes
	 * 34.76 steps; Utils.Round turns that into a whole number of steps, which is multiplied back
	 * by 10.
	 */
	public double GetRoundedTotalCostWithoutFix() {
		double d = 1.0D;
		double totalCost = GetTotalCost();
		RoundCost roundCost = m_tariffWrapper.getRoundCostCollection()
				.GetSuitableInstance((int) totalCost);
		if (roundCost != null) {
			d = roundCost.GetCost();
		}
		return Utils.Round(totalCost / d, 0) * d;
	}

	@Override
	public double GetRoundedTotalCost() {
		double d = GetRoundedTotalCostWithoutFix();
		double maxCost = 0.0D;
		MobileOrderInfo currentOrder = OrderManager.getInstance()
				.getCurrentOrder();
		if (currentOrder != null) {
			maxCost = currentOrder.OrderMaxCost;

		}

		if ((d > maxCost) && (maxCost > 0.0D)) {
			d = maxCost;
		}
		return d;
	}

	@Override
	public double GetRountedCostByTarrif(double travelCost) {
		double d = 1.0D;
		RoundCost roundCost = m_tariffWrapper.getRoundCostCollection()
				.GetSuitableInstance((int) travelCost);
		if (roundCost != null) {
			d = roundCost.GetCost();
		}
		return Utils.Round(travelCost / d, 0) * d;
	}

	@Override
	public void setStartTime(DateTime starttime) {
		// Stores a new DateTime built from the argument rather than keeping the caller's instance.
		mStartTime = new DateTime(starttime);
	}

	@Override
	public DateTime getStartTime() {
		return mStartTime;
	}

	/**
	 * Only a three-point route sets a return point, its middle point. A missing order is logged
	 * and leaves the return point unset.
	 */
	private void UpdateTravelPoint(int orderId) {
		MobileOrderInfo order = OrderManager.getInstance().getOrderById(orderId);
		if (order == null) {
			LogUtil.log(new Exception("Order not found!"));
			return;
		}
		if (order.GetRoute().length == 3) {
			m_returnTravelPoint = order.GetRoute()[1];
		}
	}

	/**
	 * Has no effect until a return point exists and none after return travel has begun; the first
	 * fix inside the radius starts it.
	 */
	private void DefineReturnTravel(LatLong p) {
		if ((!m_returnTravelBegins) && (m_returnTravelPoint != null)) {
			double d = GeoTools.calculateDistance(p, m_returnTravelPoint,
					Units.Meters);
			if (d > ReturnTravelPointRadius) {
				return;
			}
			m_returnTravelBegins = true;
		}
	}

	/**
	 * At the first geozone id unknown to DistrictHelper, requests all of the tariff's geozones at
	 * once and stops scanning, so there is at most one request per call. Because this runs on
	 * every point, the request repeats until the districts arrive. Exceptions thrown while sending
	 * the request are ignored.
	 */
	private void CheckGeozones() {
		for (int id : m_tariffWrapper.getGeozoneIds()) {
			if (DistrictHelper.GetDistrictById(id) == null) {
				try {
					ServerProxy
							.GetInstance()
							.GetDistrictsByIds(
									m_tariffWrapper.getGeozoneIds(),
									(err, districs) -> {
										// The callback runs whenever the server answers; a null
										// result only shows a toast, so the next point asks again.
										if (districs != null) {
											DistrictHelper.FillDistricts(
													districs
											);
										} else {
											ToastHelper
													.showLong("error GetDistrictsByIds");
										}
									});
				} catch (Exception e) {
				}
				return;
			}
		}
	}

	/**
	 * Handles one fix: rejects out-of-order times, then either records a waiting point or prices
	 * the interval since the previous fix by minutes, distance and one-time cost.
	 */
	@Override
	public void AddPoint(DateTime time, MobileLocation l,
			TrackDriverStatus trackDriverStatus,
			TaximeterWorkAnalyzer taximeterWorkAnalyzer) {

		// Every call is counted here, including points rejected below.
		if (taximeterWorkAnalyzer != null) {
			taximeterWorkAnalyzer.tickPointCounter();
		}

		// Only strictly earlier times are rejected; a fix with the same time is accepted with zero
		// elapsed minutes.
		if ((m_lastPointTime != null) && m_lastPointTime.getMillis() > time.getMillis()) {
			if (taximeterWorkAnalyzer != null) {
				taximeterWorkAnalyzer.tickUncorrectTimeCounter();
			}
			return;
		}
		/** Проверить не надо ли добавить недостающик геозоны **/
		CheckGeozones();

		// невалидные точки сразу игнорируем
		if (l != null && l.isValidLocation()) {

			if (trackDriverStatus == TrackDriverStatus.Work) {
				m_customerOnBoard = true;
			}
			// Speed is truncated to an int before the tariff lookups.
			final int speed = (int) l.getSpeed();
			/* Определить, возвратная ли это поездка **/
			DefineReturnTravel(l.getLatLong());
			double elapsedMinutes = 0.0D;

			// The rate allowance is looked up for every point by time and position, and each new
			// point carries it.
			RateAllowance rateAllowance = m_tariffWrapper
					.getRateAllowanceCollection().GetSuitableInstance(time,
							l.getLatLong(), null);
			// The first fix has no previous time and therefore charges zero minutes. Two fixes 90
			// s apart give 1.5 minutes, with Joda counting whole seconds.
			if (m_lastPointTime != null) {
				double seconds = Math.abs(Seconds.secondsBetween(time,
						m_lastPointTime).getSeconds());
				elapsedMinutes = seconds / 60.0D;
			}

			// Updated before classification, so even a fix that matches no tariff entry ends the
			// interval, and those minutes are not charged later.
			m_lastPointTime = new DateTime(time);
			/* Определить стоимость минимальной стоимости заказа **/
			if ((trackDriverStatus == TrackDriverStatus.Work)
					&& (m_selectedMinimalCostTravel == null)) {
				// The minimal cost service is chosen once, at the first Work fix, and the rate
				// allowance in force at that fix is kept with it for the rest of the ride.
				SetSelectedMinimalCostTravel(m_tariffWrapper
						.getMinimalCostTravelCollection().GetSuitableInstance(
								time, l.getLatLong(), m_geoPointParameter));

				m_minimalCostRate = rateAllowance;
			}
			/* Добавить точку ожидания **/
			if ((trackDriverStatus == TrackDriverStatus.NearCustomer)
					&& OrderTimeHasCome()) {
				// Runs before this point is added, so it sees the paid minutes accumulated up to
				// the previous waiting point.
				CheckWaitigEvent();
				// The waiting tariff chosen for the first waiting point is reused for every later
				// one.
				MinuteWaiting minuteWaiting = GetMinuteWaiting(time, l.getLatLong());

				if (minuteWaiting != null) {
					MinuteWaitingPoint localMinuteWaitingPoint = new MinuteWaitingPoint(
							minuteWaiting, rateAllowance, elapsedMinutes);

					AddMinuteWaitingPoint(localMinuteWaitingPoint);
				}
			} else {

				// Reached for every status except NearCustomer once the order time has come, so a
				// preliminary order before its start is priced as travel. Distance is in
				// kilometres from lastAllowPoint, or 0 when there is none.
				double distance = 0.0D;
				if ((lastAllowPoint != null) && (lastAllowPoint.isValid())) {
					distance = GeoTools.calculateDistance(l.getLatLong(),
							lastAllowPoint, Units.Kilometers);
				}
				// The round-hours rule is chosen by the whole minutes elapsed in this interval.
				RoundHours roundHours = m_tariffWrapper.getRoundHoursCollection()
						.GetSuitableInstance((int) elapsedMinutes);
				/* Добавить минутную точку **/
				MinuteTravel minuteTravel = m_tariffWrapper
						.getMinuteTravelCollection().GetSuitableInstance(time,
								speed, l.getLatLong(),
								trackDriverStatus == TrackDriverStatus.Work,
								m_geoPointParameter, distance, elapsedMinutes);

				// When no minute rule matches, this interval adds no minute charge.
				if (minuteTravel != null) {
					MinuteTravelPoint localMinuteTravelPoint = new MinuteTravelPoint(
							minuteTravel, rateAllowance, null, roundHours, elapsedMinutes);
					AddMinuteTravelPoint(localMinuteTravelPoint,
							trackDriverStatus);

				}
				/* Добавить точку по пробегу **/
				TravelDistance travelDistance = m_tariffWrapper
						.getTravelDistanceCollection().GetSuitableInstance(time,
								speed, l.getLatLong(),
								trackDriverStatus == TrackDriverStatus.Work,
								m_geoPointParameter, distance, elapsedMinutes);

				// lastAllowPoint moves only when a distance point is recorded. From anchor A, an
				// unmatched fix B is not charged, but a matched fix C is then charged the full
				// distance A to C.
				if (travelDistance != null) {
					TravelDistancePoint localTravelDistancePoint = new TravelDistancePoint(
							travelDistance, rateAllowance, null, distance);
					AddTravelDistancePoint(localTravelDistancePoint,
							trackDriverStatus);
					lastAllowPoint = new LatLong(l.getLatLong().Latitude,
							l.getLatLong().Longitude);

				}
				/* Если отработалась точка возврата, то поиск по скидке возврата = тоже по проеханному **/
				if (m_returnTravelBegins) {

					// Once return travel has begun, the discount rule is chosen again on every
					// travel fix, by the last charged position rather than the current one.
					m_returnTravelDiscount = m_tariffWrapper
							.getReturnTravelDiscountCollection()
							.GetSuitableInstance(time, lastAllowPoint,
									m_geoPointParameter);
				}
				/*Добавить разовый расход **/
				OneTimeCost oneTimeCost = m_tariffWrapper
						.getOneTimeCostCollection().GetSuitableInstance(time,
								speed, l.getLatLong(),
								trackDriverStatus == TrackDriverStatus.Work,
								m_geoPointParameter, distance, elapsedMinutes);
				// A one-time cost is added on every fix for which the collection returns an entry;
				// any limit on repetition depends on that collection.
				if (oneTimeCost != null) {
					OneTimeCostPoint localOneTimeCostPoint = new OneTimeCostPoint(
							oneTimeCost, rateAllowance, null, trackDriverStatus);
					AddOneTimeCostPoint(localOneTimeCostPoint);

				}
			}

		} else {
			// Invalid fixes do not update m_lastPointTime, so the next valid fix's interval spans
			// the gap.
			if (taximeterWorkAnalyzer != null) {
				taximeterWorkAnalyzer.tickUnvalidGpsStateCouner();
			}
		}

	}

	/** Обновить время последней  точки */
	@Override
	public void UpdateLastPointTime(DateTime time) {
		// No ordering check is made here. Setting null makes the next accepted fix charge zero
		// minutes.
		m_lastPointTime = time;
	}

	/**
	 * True for a missing order and for any type other than Preliminary. A preliminary order counts
	 * from the moment its start time, in local time, equals or passes now.
	 */
	private boolean OrderTimeHasCome() {
		MobileOrderInfo order = OrderManager.getInstance().getCurrentOrder();
		if ((order != null) && (order.getType() == OrderType.Preliminary)) {
			LocalDateTime o = order.getStartTime().toLocalDateTime();
			LocalDateTime n = LocalDateTime.now();
			return o.isBefore(n) || o.isEqual(n);
		}
		return true;
	}

	/** Проверить, не ломится ли в очередь событие ожидания */
	private void CheckWaitigEvent() {
		// Sends the waiting route change once paid waiting exceeds one minute. The service-wide
		// flag, set before sending, keeps later points from sending it again while it stays set.
		if ((m_groupMinuteWaitingPoint != null)
				&& (!TaximeterService2.isWaitingEventWorking())) {
			if (m_groupMinuteWaitingPoint.GetPaidMinutes() > 1.0D) {
				TaximeterService2.setWaitingEventWorking(true);
				SeDiDriverClient.Instance.checkChangeRoute(null,
						RouteChangeType.Waiting);
			}
		}
	}

	/**
	 * A null selection clears the service but leaves the free minutes and distance as they were.
	 * Otherwise both are reset to the included amounts, or 0 where that option is disabled.
	 */
	private void SetSelectedMinimalCostTravel(
			MinimalCostTravel travel) {
		m_selectedMinimalCostTravel = travel;
		if (travel == null) {
			return;
		}

		m_freeDistance = m_selectedMinimalCostTravel.GetIncludedDistance()
				.IsEnabled() ? m_selectedMinimalCostTravel
				.GetIncludedDistance().GetValue() : 0.0D;

		m_freeMinutes = m_selectedMinimalCostTravel.GetIncludedMinutes()
				.IsEnabled() ? m_selectedMinimalCostTravel.GetIncludedMinutes()
				.GetValue() : 0.0D;
	}

	/** Найти соответствующую группу для минутной точки */
	private void AddMinuteTravelPoint(MinuteTravelPoint unit,
									  TrackDriverStatus t) {
		// Free minutes are used up in arrival order. With 5 free minutes and points of 3 and 4
		// minutes, the first is entirely free and the second gets 2 free minutes.
		if (unit == null) {
			return;
		}
		if (m_freeMinutes > 0.0D) {
			double freeValueDouble = GetTrackPointFreeValue(
					unit.GetElapsedMinutes(), m_freeMinutes);
			unit.SetFreeMinutes(freeValueDouble);
			m_freeMinutes -= freeValueDouble;
		}
		GroupMinuteTravelPoint g = m_groupsMinuteTravel
				.FirstOrDefault(x -> x.GetMinuteTravelPoint().equals(unit));
		if (g != null) {
			g.Add(unit);
		} else {
			m_groupsMinuteTravel.add(new GroupMinuteTravelPoint(unit, t));
		}
	}

	private void AddTravelDistancePoint(TravelDistancePoint unit,
			TrackDriverStatus t) {
		if (unit == null) {
			return;
		}
		// Free distance is used up the same way: with 2 km free, a 1.5 km point is free and the
		// next 1 km point gets 0.5 km free.
		if (m_freeDistance > 0.0D) {
			double freeValueDouble = GetTrackPointFreeValue(
					unit.GetElapsedDistance(), m_freeDistance);
			unit.SetFreeDistance(freeValueDouble);
			m_freeDistance -= freeValueDouble;
		}
		GroupTravelDistancePoint g = m_groupsTravelDistancePoint
				.FirstOrDefault(x -> x.GetTravelDistancePoint().equals(unit));
		if (g != null) {
			g.Add(unit);
		} else {
			m_groupsTravelDistancePoint
					.add(new GroupTravelDistancePoint(unit, t));
		}
	}

	private void AddMinuteWaitingPoint(MinuteWaitingPoint minuteWaitingPoint) {
		if (minuteWaitingPoint == null) {
			return;
		}
		// The boarding flag is passed with every point, not only when the group is created.
		if (m_groupMinuteWaitingPoint == null) {
			m_groupMinuteWaitingPoint = new GroupMinuteWaitingPoint(minuteWaitingPoint,m_customerOnBoard);
		} else {
			m_groupMinuteWaitingPoint.Add(minuteWaitingPoint,m_customerOnBoard);
		}
	}

	/**
	 * Добавить точку с разовым расходом.
	 */
	private void AddOneTimeCostPoint(OneTimeCostPoint unit) {
		if (unit == null) {
			return;
		}
		m_groupsOneTimeCostPoint.add(unit);
	}

	private MinuteWaiting GetMinuteWaiting(
			DateTime time, 	LatLong position) {
		// A null lookup leaves the selection empty, so the next waiting point retries it.
		if (m_selectedMinuteWaiting == null) {
			m_selectedMinuteWaiting = m_tariffWrapper
					.getMinuteWaitingCollection().GetSuitableInstance(time,
							position, null);
		}
		return m_selectedMinuteWaiting;
	}

	/**
	 * beforeMinimalCost selects groups recorded with status InWay, otherwise Work, so groups
	 * tagged with any other status appear in neither section. Minute and distance groups with a
	 * zero total are skipped, one-time points are listed regardless, and any other measure gives
	 * an empty list.
	 */
	private QueryList<String> GetMainCostDetais(Context context,
			boolean beforeMinimalCost, ParameterMeasure measure) {
		QueryList<String> localArrayList = new QueryList<>();
		final TrackDriverStatus status = beforeMinimalCost ? TrackDriverStatus.InWay
				: TrackDriverStatus.Work;
		if (measure == ParameterMeasure.Min) {
			localArrayList.addAll(m_groupsMinuteTravel.Where(
					k -> (k.GetDriverStatus() == status)
							&& (k.GetTotalMinutes() > 0.0D)).Select(
					k -> context
							.getString(R.string.taximeter_maincost_detail_by_min,
									k.GetMinuteTravelDetails(context, mCurrency),
									k.GetRateDetails(context), k
											.GetTotalMinutes(), k
											.GetFreeMinutesDetails(context),
									getEuropeanNumberString(k.GetCost()),mCurrency)));

		} else if (measure == ParameterMeasure.Km) {
			localArrayList.addAll(m_groupsTravelDistancePoint.Where(
					k -> (k.GetDriverStatus() == status)
							&& (k.GetTotalDistance() > 0.0D)).Select(
					k -> context
							.getString(R.string.taximeter_maincost_detail_by_km,
									k.GetTravelDistanceDetails(context, mCurrency),
									k.GetRateDetails(context), k
											.GetTotalDistance(), k
											.GetFreeDistanceDetails(context),
									getEuropeanNumberString(k.GetCost()),mCurrency)));

		} else if (measure == ParameterMeasure.OneTimeCost) {
			localArrayList.addAll(m_groupsOneTimeCostPoint.Where(
					k -> k.GetDriverStatus() == status).Select(
					k ->
							context.getString(
									R.string.taximeter_maincost_detail_by_onetime,
									k.GetDetails(context, mCurrency),
									k.GetRateDetails(context),
									getEuropeanNumberString(k.GetCost()), mCurrency)));

		}
		return localArrayList;
	}

	/**
	 * Returns an empty string when there is no waiting group; the caller uses that to skip the
	 * section.
	 */
	private String GetWaitingDetais(Context context) {
		if (m_groupMinuteWaitingPoint == null) {
			return "";
		}
		return context.getString(
				R.string.taximeter_minimalcost_get_waiting_details,
				m_groupMinuteWaitingPoint.GetDetails(context, mCurrency),
				m_groupMinuteWaitingPoint.GetTotalMinutes(),
				m_groupMinuteWaitingPoint.GetFreeMinutesDetails(context),
				getEuropeanNumberString(m_groupMinuteWaitingPoint.GetCost()),
				mCurrency

		);
	}

	/**
	 * Adds the rate-adjusted price only when a rate allowance was captured: a minimal cost of 200
	 * at a rate of 1.5 is shown as 300.
	 */
	private String GetMinimalCostDetails(Context context) {
		if (m_selectedMinimalCostTravel == null) {
			return "";
		}
		String str1 = "";
		if (m_minimalCostRate != null) {
			str1 = context.getString(R.string.taximeter_minimalcost_rate,
					m_minimalCostRate.GetDetails(context, mCurrency),
					getEuropeanNumberString(m_selectedMinimalCostTravel.GetCost()
							* m_minimalCostRate.GetCost()),
			mCurrency
			);
		}
		return String.format("%1$s%2$s",
				m_selectedMinimalCostTravel.GetDetails(context, mCurrency), str1);
	}

	@Override
	public QueryList<String> GetTravelDetails(Context context,
									   RouteInfo info) {

		final String currency = Prefs.getString("CURRENCY");
		QueryList<String> localArrayList = new QueryList<>();
		localArrayList.addAll(GetMainCostDetais(context, true,
				ParameterMeasure.Min));
		localArrayList.addAll(GetMainCostDetais(context, true,
				ParameterMeasure.Km));
		localArrayList.addAll(GetMainCostDetais(context, true,
				ParameterMeasure.OneTimeCost));
		String minimalCost = GetMinimalCostDetails(context);
		if (!TextUtils.isEmpty(minimalCost)) {
			localArrayList.add("");
			localArrayList.add(minimalCost);
		}
		String waiting = GetWaitingDetais(context);
		if (!TextUtils.isEmpty(waiting)) {
			localArrayList.add("");
			localArrayList.add(waiting);
		}
		localArrayList.add("");
		localArrayList.addAll(GetMainCostDetais(context, false,
				ParameterMeasure.Min));
		localArrayList.addAll(GetMainCostDetais(context, false,
				ParameterMeasure.Km));
		localArrayList.addAll(GetMainCostDetais(context, false,
				ParameterMeasure.OneTimeCost));
		localArrayList.add("");
		if ((m_tariffWrapper.getSpecialServices() != null)
				&& (!m_tariffWrapper.getSpecialServices().isEmpty())) {
			for (MobileSpecialService s : m_tariffWrapper.getSpecialServices()) {
				localArrayList.add(s.Name);
			}
			localArrayList.add("");
		}
		// The shown discount is the fixed amount plus a percentage of the undiscounted GetCost,
		// both taken as absolute values. A cost of 1000 with 50 fixed and 10 percent shows 150.
		if (m_tariffWrapper.getDiscount() != null) {
			MobileDiscount localMobileDiscount = m_tariffWrapper.getDiscount();
			double fixedDiscount = Math.abs(localMobileDiscount.getFixed());
			double percentDiscount = Math.abs(localMobileDiscount.getPercent());
			double cost = GetCost();
			if (percentDiscount > 0.0D) {
				percentDiscount = cost * (percentDiscount / 100.0D);
				fixedDiscount += percentDiscount;
			}
			String discount = "";
			// If formatting fails, the error is logged and an empty discount line is still added.
			try {
				discount = context.getString(R.string.taximeter_discount_detail,
						Utils.toStringWithFormat(fixedDiscount),currency);
			} catch (Exception e) {
				LogUtil.log(2, e.getMessage());
			}
			localArrayList.add(discount);
			localArrayList.add("");
		}
		localArrayList.add(GetTotalCostDetails(context));
		localArrayList.add(GetTotalDistanceDetails(context, info));
		localArrayList.add(GetTotalMinutesDetails(context, info));
		localArrayList.add(GetTotalOneTimeCostDetails(context));
		String advancePayments = "";
		// All payments go on one line, formatted with the English locale so 150 appears as 150.00.
		if ((mAdvancePayments != null) && (mAdvancePayments.size() > 0)) {
			for (int i = 0; i < mAdvancePayments.size(); i++) {
				advancePayments = advancePayments.concat(String.format(
								Locale.ENGLISH,
						"%s %d: %.2f %s; ",
						context.getString(R.string.advanced_payment),
						(i + 1), mAdvancePayments.get(i), currency));
			}

			localArrayList.add(advancePayments);
		}
		// A positive rounded total below the maximum adds the range line, and one above it adds
		// the excess line; a total exactly at the maximum adds neither.
		if ((OrderManager.getInstance().getCurrentOrder() != null) && (OrderManager.getInstance().getCurrentOrder().OrderMaxCost > 0.0D)) {
			if ((GetRoundedTotalCostWithoutFix() < OrderManager.getInstance().getCurrentOrder().OrderMaxCost) && (GetRoundedTotalCostWithoutFix() > 0.0D)) {
				localArrayList.add("\t" + context.getResources().getString(R.string.range) +
						"\t" + Utils.toStringWithFormat(OrderManager.getInstance().getCurrentOrder().OrderCost) + currency +
						" - " + Utils.toStringWithFormat(OrderManager.getInstance().getCurrentOrder().OrderMaxCost) + currency);
			}
			if (GetRoundedTotalCostWithoutFix() > OrderManager.getInstance().getCurrentOrder().OrderMaxCost) {
				localArrayList.add("\t" + context.getResources().getString(R.string.excess) +
						"\t" + Utils.toStringWithFormat(OrderManager.getInstance().getCurrentOrder().OrderMaxCost) + currency);
			}
		}

		return localArrayList;
	}

	/**
	 * GetTotalCost must run before the discount text is built, because it calls GetCost, which
	 * sets m_returnTravelDiscountValue. The rounding repeats GetRoundedTotalCostWithoutFix so the
	 * step and the unrounded total can be shown too.
	 */
	private String GetTotalCostDetails(Context context) {
		double totalCost = GetTotalCost();
		String disc = "";
		if (m_returnTravelDiscount != null && m_returnTravelDiscountValue > 0) {
			disc = context.getString(R.string.taximeter_get_totalcost_detail_1,
					m_returnTravelDiscount.GetCost(),
					m_returnTravelDiscountValue,
					mCurrency
			);
		}
		double roundCost = 1.0D;
		RoundCost localRoundCost = m_tariffWrapper.getRoundCostCollection()
				.GetSuitableInstance((int) totalCost);
		if (localRoundCost != null) {
			roundCost = localRoundCost.GetCost();
		}
		double roundedResult = Utils.Round(totalCost / roundCost, 0) * roundCost;

		return context.getString(
				R.string.taximeter_get_totalcost_detail_2,
				getEuropeanNumberString(roundedResult),
				getEuropeanNumberString(roundCost),
				getEuropeanNumberString(totalCost),
				disc,
				mCurrency);
	}

	/**
	 * Subtracts the fixed discount first, then the percentage of what is left, and clamps the
	 * result at 0. A cost of 1000 with 50 fixed and 10 percent gives 950, then 855.
	 */
	private double GetTotalCost() {
		double d = GetCost();
		if (m_tariffWrapper.getDiscount() != null) {
			MobileDiscount localMobileDiscount = m_tariffWrapper.getDiscount();
			d -= localMobileDiscount.getFixed();
			d -= localMobileDiscount.getPercent() / 100.0D * d;
		}
		return d < 0 ? 0 : d;
	}

	private void stopTaximetr() {
		isTaximeterStoped = true;
	}

	/**
	 * The minimal cost is added on top of the metered group sums, so it acts as a base charge
	 * rather than a floor.
	 */
	public double GetCost() {
		double totalCost = m_groupsMinuteTravel
				.Sum(GroupMinuteTravelPoint::GetCost)
				+ m_groupsTravelDistancePoint
				.Sum(GroupTravelDistancePoint::GetCost)
				+ m_groupsOneTimeCostPoint.Sum(OneTimeCostPoint::GetCost);
		if (m_groupMinuteWaitingPoint != null) {
			totalCost += m_groupMinuteWaitingPoint.GetCost();
		}
		// When no rate allowance was captured the factor is 1, leaving the minimal cost unchanged.
		double mincost = m_selectedMinimalCostTravel != null ? m_selectedMinimalCostTravel
				.GetCost() : 0.0D;
		double allowance = m_minimalCostRate != null ? m_minimalCostRate
				.GetCost() : 1.0D;
		mincost *= allowance;
		totalCost += Utils.Round(mincost, 0);
		m_returnTravelDiscountValue = 0;
		if (m_returnTravelDiscount != null) {
			// overMinimal uses the unrounded minimal cost, while the total includes the rounded
			// one.
			double overMinimal = totalCost - mincost;
			if (overMinimal > 1.0D) {
				double cost = m_returnTravelDiscount.GetCost();
				if ((cost > 0.0D) && (cost <= 100.0D)) {
					// The discount is half the given percentage of the total. A total of 600 with
					// a rule value of 20 gives 20 × 600 / 200 = 60, and 540 is charged.
					m_returnTravelDiscountValue = (int) (cost * totalCost / 200.0D);
				}

				// скидка не опускает стоимость ниже минимальной
				if (totalCost - m_returnTravelDiscountValue < mincost) {
					// For example, with a total of 250, a minimal cost of 200 and a rule value of
					// 100, 125 would leave 125, so the discount becomes 50 and the total 200.
					m_returnTravelDiscountValue = (int) overMinimal;
					totalCost = mincost;
				} else {
					totalCost -= Utils.Round(m_returnTravelDiscountValue, 2);
				}
			}
		}

		// Special services are added after the return discount, so that discount never reduces
		// them.
		if (m_tariffWrapper.getSpecialServices() != null) {
			for (MobileSpecialService s : m_tariffWrapper.getSpecialServices()) {
				totalCost += s.Value;
			}
		}
		return totalCost;

	}

	@Override
	public void SetRoundDistance() {
		// Marks the taximeter stopped even when there is nothing to round.
		isTaximeterStoped = true;
		if (m_groupsTravelDistancePoint.size() == 0) {
			return;
		}
		double totalDistance = m_groupsTravelDistancePoint
				.Sum(GroupTravelDistancePoint::GetTotalDistance);
		RoundDistance localRoundDistance = m_tariffWrapper
				.getRoundDistanceCollection().GetSuitableInstance(
						(int) totalDistance);
		if (localRoundDistance == null) {
			return;
		}
		// Pads the total distance up to the next whole step. With 7.3 km and a step of 1, the
		// result is 8, so 0.7 km is added.
		double step = localRoundDistance.GetCost();
		double rounded = Math.ceil(totalDistance / step) * step;
		// Adds one more step if the rounded value still falls short of the total.
		if (rounded < totalDistance) {
			rounded += step;
		}
		double addition = rounded - totalDistance;
		if (addition > 0.0D) {
			// The whole addition goes to the last group in the list, which is the most recently
			// created group, not necessarily the one matched last.
			m_groupsTravelDistancePoint.get(m_groupsTravelDistancePoint.size() - 1)
					.RoundDistance(addition);
		}
	}

	@Override
	public byte[] getSerialize() {
		return serialize();
	}

	private String GetTotalDistanceDetails(Context context,
			RouteInfo routeInfo) {

		// The distance shown comes from RouteInfo when given, but the cost always comes from the
		// groups.
		double totalDistance;
		if (routeInfo == null) {
			totalDistance = m_groupsTravelDistancePoint
					.Sum(GroupTravelDistancePoint::GetTotalDistance);
		} else {
			totalDistance = routeInfo.getElapsedDistance();
		}
		double totalDistanceCost = m_groupsTravelDistancePoint
				.Sum(GroupTravelDistancePoint::GetCost);
		// Shows the full included distance, not what remains of it: with 5 km included and 12 km
		// driven it shows 5 and 7.
		double freeDistance = m_selectedMinimalCostTravel != null
				&& m_selectedMinimalCostTravel.GetIncludedDistance().IsEnabled() ?
				m_selectedMinimalCostTravel.GetIncludedDistance().GetValue()
				: 0.0D;
		String freeCost = "";

		if (freeDistance > 0.0D) {
			freeCost = context
					.getString(R.string.taximeter_get_totaldistance_detail_1,
							freeDistance, Utils.Max(
									0.0D,
											totalDistance - freeDistance));
		}
		return context.getString(
				R.string.taximeter_get_totaldistance_detail_2,
				totalDistance,
				freeCost,
				getEuropeanNumberString(totalDistanceCost),
				mCurrency);
	}

	private String GetTotalMinutesDetails(Context context,
			RouteInfo routeInfo) {
		double totalMinutes;
		if (routeInfo == null) {
			totalMinutes = m_groupsMinuteTravel
					.Sum(GroupMinuteTravelPoint::GetTotalMinutes);
		} else {
			totalMinutes = routeInfo.getElapsedMinutes();
		}
		double totalMinuteCost = this.m_groupsMinuteTravel
				.Sum(GroupMinuteTravelPoint::GetCost);
		// The included minutes are shown in full, like the included distance.
		int includedMinutes = (this.m_selectedMinimalCostTravel != null)
				&& (m_selectedMinimalCostTravel.GetIncludedMinutes()
				.IsEnabled()) ? m_selectedMinimalCostTravel
				.GetIncludedMinutes().GetValue() : 0;
		String onlyCost = "";
		if (includedMinutes > 0) {
			onlyCost = context
					.getString(
							R.string.taximeter_get_totalminute_detail_1,
							includedMinutes, Utils.Max(0.0D, totalMinutes - includedMinutes)
					);
		}
		return context
				.getString(
						R.string.taximeter_get_totalminute_detail_2,
						totalMinutes, onlyCost, getEuropeanNumberString(totalMinuteCost),
						mCurrency
				);
	}

	@Override
	public double GetTotalMinutes() {
		if (m_groupsMinuteTravel == null) {
			return 0;
		}
		return m_groupsMinuteTravel
				.Sum(GroupMinuteTravelPoint::GetTotalMinutes);
	}

	@Override
	public double GetTotalDistance() {
		if (m_groupsTravelDistancePoint == null) {
			return 0;
		}
		return m_groupsTravelDistancePoint
				.Sum(GroupTravelDistancePoint::GetTotalDistance);
	}

	@Override
	public void AddAdvancePayment(double payment) {
		// Accepts any value without checks; payments only affect the display and the serialized
		// state.
		mAdvancePayments.add(payment);
	}

	@Override
	public QueryList<Double> GetAdvancePayments() {
		// Returns the field itself, so changes made by the caller change this list.
		return mAdvancePayments;
	}

	/**
	 * A zero or negative sum gives an empty string, which GetTravelDetails still adds as a blank
	 * line.
	 */
	private String GetTotalOneTimeCostDetails(Context context) {
		double d = this.m_groupsOneTimeCostPoint
				.Sum(OneTimeCostPoint::GetCost);
		if (d <= 0.0D) {
			return "";
		}
		return context.getString(R.string.taximeter_get_totalonetime_detail,
				getEuropeanNumberString(d), mCurrency);
	}

	@Override
	public TariffWrapper getTariffWrapper() {
		return m_tariffWrapper;
	}

	@Override
	public boolean isValidLastPoint() {
		return (lastAllowPoint != null) && (lastAllowPoint.isValid());
	}

	@Override
	public void setLastPoint(LatLong last) {
		// Null or invalid points are ignored; a valid one is copied rather than stored.
		if ((last != null) && (last.isValid())) {
			lastAllowPoint = new LatLong(last.Latitude, last.Longitude);
		}
	}

	public static String getEuropeanNumberString(double number) {
		return Utils.toStringWithFormat(number);
	}

	@Override
	public byte[] serialize() {
		Vector<byte[]> buffers = new Vector<>();
		buffers.add(BinaryConverter.ToBinary(m_returnTravelBegins));
		buffers.add(BinaryConverter.ToBinary(m_customerOnBoard));
		buffers.add(BinaryConverter.ToBinary(gpsFilterRadius));

		buffers.add(BinaryConverter.ToBinary(m_returnTravelDiscountValue));
		buffers.add(BinaryConverter.ToBinary(m_freeMinutes));
		buffers.add(BinaryConverter.ToBinary(m_freeDistance));
		// Strings, services and groups are each preceded by their byte length so the reader knows
		// how much to take.
		byte[] currencyBytes = BinaryConverter.ToBinary(mCurrency);
		buffers.add(BinaryConverter.ToBinary(currencyBytes.length));
		buffers.add(currencyBytes);

		byte[] strTariff = BinaryConverter.ToBinary(m_tariffWrapper
				.getStringRecordTariff());
		buffers.add(BinaryConverter.ToBinary(strTariff.length));
		buffers.add(strTariff);
		QueryList<MobileSpecialService> specialServices = m_tariffWrapper
				.getSpecialServices();
		buffers.add(BinaryConverter.ToBinary(specialServices.size()));
		for (MobileSpecialService s : specialServices) {
			byte[] result = s.serialize();
			buffers.add(BinaryConverter.ToBinary(result.length));
			buffers.add(result);
		}
		MobileDiscount discount = m_tariffWrapper.getDiscount();
		// A missing discount is written as zeros, so the restored tariff gets a zero discount
		// object instead of none.
		buffers.add(BinaryConverter.ToBinary(discount != null ? discount.getPercent() : 0D));
		buffers.add(BinaryConverter.ToBinary(discount != null ? discount.getFixed() : 0D));

		buffers.add(BinaryConverter.ToBinary(m_groupsMinuteTravel.size()));
		for (GroupMinuteTravelPoint p : m_groupsMinuteTravel) {
			byte[] result = p.serialize();
			buffers.add(BinaryConverter.ToBinary(result.length));
			buffers.add(result);
		}
		buffers.add(BinaryConverter.ToBinary(m_groupsTravelDistancePoint.size()));
		for (GroupTravelDistancePoint p : m_groupsTravelDistancePoint) {
			byte[] result = p.serialize();
			buffers.add(BinaryConverter.ToBinary(result.length));
			buffers.add(result);
		}

		buffers.add(BinaryConverter.ToBinary(m_groupsOneTimeCostPoint.size()));
		for (OneTimeCostPoint p : m_groupsOneTimeCostPoint) {
			byte[] result = p.serialize();
			buffers.add(BinaryConverter.ToBinary(result.length));
			buffers.add(result);
		}
		buffers.add(BinaryConverter.ToBinary(mAdvancePayments.size()));
		for (Double d : mAdvancePayments) {
			buffers.add(BinaryConverter.ToBinary(d.doubleValue()));
		}

		if (m_groupMinuteWaitingPoint != null) {
			byte[] result = m_groupMinuteWaitingPoint.serialize();
			buffers.add(BinaryConverter.ToBinary(result.length));
			buffers.add(result);
		} else {
			// The single 0 stands in for both the length and the data of an absent waiting group.
			buffers.add(BinaryConverter.ToBinary(0));
		}

		long millis;
		// Selections are written as their hashes, with 0 for none, and found again in the tariff
		// on restore.
		buffers.add(BinaryConverter
				.ToBinary(m_selectedMinuteWaiting != null ? m_selectedMinuteWaiting
						.getHash() : 0));
		buffers.add(BinaryConverter
				.ToBinary(m_selectedMinimalCostTravel != null ? m_selectedMinimalCostTravel
						.getHash() : 0));
		buffers.add(BinaryConverter
				.ToBinary(m_minimalCostRate != null ? m_minimalCostRate
						.getHash() : 0));
		buffers.add(BinaryConverter
				.ToBinary(m_returnTravelDiscount != null ? m_returnTravelDiscount
						.getHash() : 0));

		buffers.add(BinaryConverter.ToBinary(m_lastPointTime != null ? m_lastPointTime
				.getMillis() : 0L));
		millis = mStartTime != null ? mStartTime.getMillis()
				: 0L;
		buffers.add(BinaryConverter.ToBinary(millis));
		buffers.add(BinaryConverter
				.ToBinary(m_returnTravelPoint != null ? m_returnTravelPoint.Latitude
						: 200D));
		buffers.add(BinaryConverter.ToBinary(m_returnTravelPoint != null ? m_returnTravelPoint.Longitude
				: 200D));
		buffers.add(BinaryConverter.ToBinary(lastAllowPoint != null ? lastAllowPoint.Latitude
						: 200D));
		buffers.add(BinaryConverter.ToBinary(lastAllowPoint != null ? lastAllowPoint.Longitude
						: 200D));

		// The byte arrays are summed first so that one exactly sized buffer can hold their
		// concatenation.
		buffers.trimToSize();
		int size = 0;
		for (int i = 0; i < buffers.size(); i++) {
			byte[] b = buffers.get(i);
			size += b.length;
		}
		ByteBuffer bufferResult = ByteBuffer.allocate(size);
		for (byte[] k : buffers) {
			bufferResult.put(k);
		}
		return bufferResult.array();
	}

	/**
	 * Returns the smaller of the value and the remaining free amount: a 3-minute point with 2 free
	 * minutes gets 2. Below 0.001, the remainder left over from repeated subtraction counts as
	 * nothing.
	 */
	private double GetTrackPointFreeValue(double value, double free) {
		if (free < 0.001D) {
			return 0.0D;
		}
		return free >= value ? value : free;
	}

}
