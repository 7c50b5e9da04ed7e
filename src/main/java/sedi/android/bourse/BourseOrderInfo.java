/*
 * Models one order offered to a driver on the exchange list. It holds the order's identifiers,
 * cost, withholding text, geopoints and auction state, and works out the figures that depend on
 * them. Distance to the pickup point is cached in a DistanceToOrder that updateDistance fills in,
 * by road through OSRM or in a straight line. isVisibilityOrder reads that cache to check the
 * order against the driver filter and the display filters. For up and down auctions,
 * CreateAuctionTimer starts a one-second Handler loop. The loop counts down, writes the time into
 * the attached Chronometer, and removes the auction from BourseManager once the countdown has run
 * out.
 */
package sedi.android.bourse;

import android.os.Handler;
import android.text.TextUtils;
import android.widget.Chronometer;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.Minutes;
import org.osmdroid.bonuspack.routing.Road;
import org.osmdroid.util.GeoPoint;

import sedi.android.async.AsyncAction;
import sedi.android.async.IAction;
import sedi.android.geo_location.LocationService;
import sedi.android.geo_location.SediOsrmManager;
import sedi.android.net.transfer_object.DriverWithholdingWithInterval;
import sedi.android.net.transfer_object.HideFields;
import sedi.android.net.transfer_object.LatLong;
import sedi.android.net.transfer_object.MobileOrderInfo;
import sedi.android.net.transfer_object.OrderType;
import sedi.android.orders.OrderManager;
import sedi.android.ui.MainViewManager;
import sedi.android.ui.ToastHelper;
import sedi.android.utils.BourseManager;
import sedi.android.utils.DisplayFilters;
import sedi.android.utils.GeoTools;
import sedi.android.utils.LogUtil;
import sedi.android.utils.Units;
import sedi.android.utils.Utils;
import sedi.configuration.MobileDriverFilter;
import sedi.configuration.Prefs;
import sedi.driverclient.SeDiDriverClient;
import sedi.tinytinarytormatter.IgnoreSerializationAttribute;

public class BourseOrderInfo {
    private int m_auctionId;
    private LatLong[] m_orderGeopoint;
    /**
     * Raw best bet as received. getBestAuctionBet multiplies it by 100 for up auctions when the
     * driver's cost part is not shown, so 0.15 is displayed as 15.
     */
    private double m_OfferedValueToShow;
    /**
     * Countdown that TimerTick decrements once a second. It is allowed to go negative, down to
     * -10, before the auction is dropped.
     */
    private int m_secondsToAuctionFinish;

    private String m_orderProperties;

    public String m_offerOrderMessage;

    private boolean m_isTakingPart = false;
    private boolean m_isBourseOrder;
    private boolean m_isYourOffer = false;
    private double Cost;
    private DateTime m_orderTime;
    /**
     * Stays at -1 until SetMinAllowedPercentForGreenOrder assigns a value.
     */
    public int MinAllowedPercentForGreenOrder = -1;
    /**
     * When false, isVisibilityOrder returns false at once and no filter is evaluated.
     */
    public boolean VisibleOnBourseList = true;

    @IgnoreSerializationAttribute
    private Handler m_auctionTimerHandler;

    @IgnoreSerializationAttribute
    private Chronometer m_auctionChronometer;

    private boolean m_isCashlessOrder;
    private boolean m_makeTakeFixedCost;
    private int mInternalId;
    private BourseOrderType m_bourseOrderType;
    private int CouponDiscount;
    private boolean StakedGreenOrder;
    private double RecommendedOfferedValue;
    @IgnoreSerializationAttribute
    private DistanceToOrder mDistanceToOrder = new DistanceToOrder();
    public String StartAuctionWithholding;
    public String TakeWithholding;
    /**
     * Written only as a side effect of isVisibilityOrder in "only best" mode. Until that branch
     * runs it keeps its previous value, which starts at 0.
     */
    private double mBestConditionValue;
    /**
     * Controls how withholding and bets are shown: currency versus percent in the default from
     * getTakeWithholding, and the ×100 scaling in getBestAuctionBet.
     */
    private boolean mShowDriverCostPart;
    private double Distance;
    /**
     * An empty or null value means the order is not external; isExternalOrder and
     * GetExternalOrderType both test it this way.
     */
    private String m_externalSystem;
    private String m_customerAddress;
    private String m_startDate;
    private int m_orderId;
    private String mFullOrderId;
    private OrderType m_orderType;
    private double CalculatedCost;
    private double AvailableBonus;
    private int MinCorrectionPercent;
    private int MaxCorrectionPercent;
    private boolean driverSelected;
    private double BonusToBalance;
    /**
     * Stored as one string, and containsHideField matches a field by searching for its enum name
     * inside it.
     */
    private String mHideFields;
    private DriverWithholdingWithInterval[] driverWithholdingWithIntervals;
    /**
     * Null is reported as OrderProviderType.Default by getProviderType.
     */
    private OrderProviderType providerType;

    public double getCalculatedCost() {
        return CalculatedCost;
    }

    public void setCalculatedCost(double calculatedCost) {
        this.CalculatedCost = calculatedCost;
    }

    public int getMinCorrectionPercent() {
        return MinCorrectionPercent;
    }

    public void setMinCorrectionPercent(int minCorrectionPercent) {
        this.MinCorrectionPercent = minCorrectionPercent;
    }

    public int getMaxCorrectionPercent() {
        return MaxCorrectionPercent;
    }

    public void setMaxCorrectionPercent(int maxCorrectionPercent) {
        this.MaxCorrectionPercent = maxCorrectionPercent;
    }

    public boolean isDriverSelected() {
        return driverSelected;
    }

    public void setDriverSelected(boolean driverSelected) {
        this.driverSelected = driverSelected;
    }

    public double getAvailableBonus() {
        return AvailableBonus;
    }

    public void setAvailableBonus(double availableBonus) {
        this.AvailableBonus = availableBonus;
    }

    public double getBonusToBalance() {
        return BonusToBalance;
    }

    public void setBonusToBalance(double bonusToBalance) {
        this.BonusToBalance = bonusToBalance;
    }

    public BourseOrderInfo() {
    }

    /**
     * The exchange type comes from externalSystemType: empty or null gives BourseOrder, anything
     * else gives ExternalOrder. The customer address and start date are extracted from the offer
     * message with Utils.getTextByKey, so the message must already be set when those two lines
     * run.
     */
    public BourseOrderInfo(int orderId,
                           String fullOrderId,
                           String offerOrderMessage,
                           String externalSystemType,
                           OrderType orderType) {
        m_orderId = orderId;
        mFullOrderId = fullOrderId;
        m_offerOrderMessage = offerOrderMessage;
        m_customerAddress = Utils.getTextByKey(m_offerOrderMessage, 5);
        m_startDate = Utils.getTextByKey(m_offerOrderMessage, 4);
        m_bourseOrderType = TextUtils.isEmpty(externalSystemType) ? BourseOrderType.BourseOrder : BourseOrderType.ExternalOrder;
        m_externalSystem = externalSystemType;
        m_orderType = orderType;
    }

    /**
     * This constructor leaves mFullOrderId unset, so getFullOrderId returns "-1" until
     * setFullOrderId is called.
     */
    public BourseOrderInfo(int orderId, String offerOrderMessage, String customerAddress, String startDate, BourseOrderType bourseOrderType, OrderType orderType) {
        m_orderId = orderId;
        m_offerOrderMessage = offerOrderMessage;
        m_customerAddress = customerAddress;
        m_startDate = startDate;
        m_bourseOrderType = bourseOrderType;
        m_orderType = orderType;
    }

    public int getInternalId() {
        return mInternalId;
    }

    public void setInternalId(int internalId) {
        this.mInternalId = internalId;
    }

    public int getOrderId() {
        return m_orderId;
    }

    /**
     * External orders show the full id and others show the numeric id. An external order without a
     * full id shows "-1".
     */
    public String getDisplayedOrderId() {
        return isExternalOrder() ? getFullOrderId() : String.valueOf(getOrderId());
    }

    public int GetAuctionID() {
        return m_auctionId;
    }

    public void setCost(double c) {
        Cost = c;
    }

    public double getCost() {
        return Cost;
    }

    public void setOrderTime(DateTime t) {
        m_orderTime = t;
    }

    public void setOrderGeopoint(LatLong[] g) {
        m_orderGeopoint = g;
    }

    public DateTime GetOrderTime() {
        return m_orderTime;
    }

    public LatLong[] GetOrderGeopoint() {
        return m_orderGeopoint;
    }

    public void SetSecondsToAuctionFinish(int seconds) {
        m_secondsToAuctionFinish = seconds;
    }

    public int getSecondToFinishAuction() {
        return m_secondsToAuctionFinish;
    }

    public String GetOrderProperties() {
        return m_orderProperties;
    }

    public void SetAuctionId(int auctionId) {
        m_auctionId = auctionId;
    }

    public void SetOrderProperties(String orderProperties) {
        m_orderProperties = orderProperties;
    }

    public void setCustomerAddress(String customerAddress) {
        m_customerAddress = customerAddress;
    }

    public void SetStartDate(String startDate) {
        m_startDate = startDate;
    }

    public BourseOrderType GetBourseOrderType() {
        return m_bourseOrderType;
    }

    public boolean IsYourOffer() {
        return m_isYourOffer;
    }

    public void SetYourOffer(boolean value) {
        m_isYourOffer = value;
    }

    public boolean IsTakingPart() {
        return m_isTakingPart;
    }

    public void SetTakingPart(boolean value) {
        m_isTakingPart = value;
    }

    public void setCouponDiscount(int discount) {
        CouponDiscount = discount;
    }

    /**
     * Returns the straight-line distance in kilometres from getPointFromForDistanceCalc to the
     * first order geopoint. It returns 0 when the start point is invalid. Any exception, such as
     * missing geopoints, is logged and also yields 0, which callers like isVisibilityOrder treat
     * as unknown.
     */
    public double getLineDistance() {
        try {
            LatLong fromPoint = getPointFromForDistanceCalc();
            if (fromPoint.isValid()) {
                return GeoTools.calculateDistance(fromPoint, GetOrderGeopoint()[0], Units.Kilometers);
            }
            return 0;
        } catch (Exception e) {
            LogUtil.log(2, e.getMessage());
            return 0;
        }
    }

    /**
     * Starts from the driver's current location. If the DISTANCE_FROM_ORDER_LAST_POINT preference
     * is on and there is a current order whose route has at least two points, the last route point
     * is used instead. A route with a single point is ignored.
     */
    private LatLong getPointFromForDistanceCalc() {
        LatLong fromPoint = LocationService.me().getLocation().getLatLong();
        boolean fromFinalPoint = Prefs.getBool("DISTANCE_FROM_ORDER_LAST_POINT");
        MobileOrderInfo currentOrder = OrderManager.getInstance().getCurrentOrder();
        if (fromFinalPoint && (currentOrder != null)) {
            LatLong[] routePoints = currentOrder.GetRoute();
            if (routePoints.length > 1) {
                fromPoint = routePoints[routePoints.length - 1];
            }
        }
        return fromPoint;
    }

    public void SetMinAllowedPercentForGreenOrder(int percent) {
        MinAllowedPercentForGreenOrder = percent;
    }

    public int GetMinAllowedPercentForGreenOrder() {
        return MinAllowedPercentForGreenOrder;
    }

    public void SetAuctionChronometer(Chronometer chrono) {
        m_auctionChronometer = chrono;
    }

    /**
     * Runs on the main-thread Handler once per RunTimer post. After the handler has been cleared,
     * further calls do nothing.
     */
    private void TimerTick() {
        if (m_auctionTimerHandler == null) return;
        m_secondsToAuctionFinish--;
        // The countdown continues for ten seconds past zero. When it reaches -10 the loop stops
        // and the auction is removed from BourseManager.
        if (m_secondsToAuctionFinish < -9)
        {
            m_auctionTimerHandler.removeCallbacks(RunTimer);
            // Clearing the handler is what ends the loop: RunTimer reposts only while
            // m_auctionTimerHandler is non-null.
            m_auctionTimerHandler = null;
            BourseManager.getInstance().removeAuction(GetAuctionID());
        } else {
            if (m_auctionChronometer == null) return;
            // Between -1 and -9 the chronometer keeps the last text it was given.
            if (m_secondsToAuctionFinish < 0) return;

            // For example, 125 seconds becomes 2 minutes and 5 seconds, shown as "2:05". The
            // seconds are zero-padded but the minutes are not.
            final long minutes = m_secondsToAuctionFinish / 60;
            final long seconds = m_secondsToAuctionFinish % 60;
            AsyncAction.runInMainThread(() -> {
                m_auctionChronometer.setText(minutes + ":" + (seconds < 10 ? ("0" + seconds) : seconds));
            });
        }
    }

    public void setTakeFixedCost(boolean takeFixedCost) {
        m_makeTakeFixedCost = takeFixedCost;
    }

    public boolean GetTakeFixedCost() {
        return m_makeTakeFixedCost;
    }

    public void SetExternalOrderType(String externalSystemType) {
        m_externalSystem = externalSystemType;
    }

    public String GetExternalOrderType() {
        if (TextUtils.isEmpty(m_externalSystem)) return "";
        else return m_externalSystem;
    }

    public boolean isExternalOrder() {
        return !TextUtils.isEmpty(m_externalSystem);
    }

    /**
     * Does nothing for other exchange types. The Handler is created inside runOnUiThread so that
     * it is bound to the main looper. A delay of 0 makes the first tick, and so the first
     * decrement, happen immediately. SetSecondsToAuctionFinish and SetAuctionChronometer should
     * therefore come before this call.
     */
    public void CreateAuctionTimer() {
        if (m_bourseOrderType == BourseOrderType.DownAuction || m_bourseOrderType == BourseOrderType.UpAuction) {
            SeDiDriverClient.Instance.runOnUiThread(() -> {
                m_auctionTimerHandler = new Handler();
                m_auctionTimerHandler.postDelayed(RunTimer, 0);
            });
        }
    }

    @IgnoreSerializationAttribute
    private Runnable RunTimer = new Runnable() {
        @Override
        public void run() {
            try {
                TimerTick();
                if (m_auctionTimerHandler != null) m_auctionTimerHandler.postDelayed(RunTimer, 1000);
            } catch (Exception e) {
                ToastHelper.showError(5, e);
            }
        }
    };

    public void SetOfferOrderMessage(String message) {
        m_offerOrderMessage = message;
    }

    public String getOfferOrderMessage() {
        return m_offerOrderMessage;
    }

    public boolean IsCashlessOrder() {
        return m_isCashlessOrder;
    }

    public void setCashlessOrder(boolean isCashlessOrder) {
        m_isCashlessOrder = isCashlessOrder;
    }

    public boolean isBourseOrder() {
        return m_isBourseOrder;
    }

    public void SetIsBourseOrder(boolean isBourseOrder) {
        m_isBourseOrder = isBourseOrder;
    }

    public void SetBourseOrderType(BourseOrderType orderType) {
        m_bourseOrderType = orderType;
    }

    /**
     * Only UpAuction and DownAuction count as auctions. This decides which withholding
     * getHoldingPercent reads and whether CreateAuctionTimer starts a timer.
     */
    public boolean IsAuction() {
        return m_bourseOrderType == BourseOrderType.UpAuction || m_bourseOrderType == BourseOrderType.DownAuction;
    }

    public boolean IsStakedGreenOrder() {
        return StakedGreenOrder;
    }

    public void SetStakedGreenOrder(boolean stakedGreenOrder) {
        StakedGreenOrder = stakedGreenOrder;
    }

    public double getRouteLenght() {
        return Distance;
    }

    public void setRouteLenght(double distance) {
        Distance = distance;
    }

    public DistanceToOrder getDistanceToOrder() {
        return mDistanceToOrder;
    }

    /**
     * Runs in the background and only while the cached distance is 0 or less. If the
     * DISTANCE_ON_ROADS preference is set, it asks the OSRM manager for a road between the start
     * point and the first geopoint. A null road or zero length falls back to the straight-line
     * distance. An invalid start point leaves the cache untouched. The completion handler ignores
     * both the result and the error and passes the cached distance to the callback, which may
     * still be 0.
     */
    public void updateDistance(SediOsrmManager osrmManager, IAction<Double> callback) {
        AsyncAction.run(() -> {
            double distanceToOrder = mDistanceToOrder.getDistance();
            if (distanceToOrder <= 0) {
                if (Prefs.getBool("DISTANCE_ON_ROADS")) {
                    LatLong fromPoint = getPointFromForDistanceCalc();
                    if (!fromPoint.isValid()) return false;
                    GeoPoint start = fromPoint.toGeoPoint();
                    GeoPoint finish = m_orderGeopoint[0].toGeoPoint();
                    ArrayList<GeoPoint> waypoints = new ArrayList<>();
                    waypoints.add(start);
                    waypoints.add(finish);
                    Road road = osrmManager.getShortRoad(waypoints);
                    if (road != null && road.mLength > 0) {
                        mDistanceToOrder = new DistanceToOrder(road.mLength, DistanceToOrder.DistanceType.ROAD);
                    } else updateDistanceToOrdeByAir();
                } else updateDistanceToOrdeByAir();
                return true;
            }
            return false;
        }, (e, result) -> {
            if (callback != null) callback.action(mDistanceToOrder.getDistance());
        });
    }

    /**
     * If getLineDistance fails it stores 0, so the next updateDistance call will try again.
     */
    private void updateDistanceToOrdeByAir() {
        mDistanceToOrder = new DistanceToOrder(getLineDistance(), DistanceToOrder.DistanceType.AIR);
    }

    public void setDistanceToOrder(DistanceToOrder order) {
        mDistanceToOrder = new DistanceToOrder(order);
    }

    public double getRecommendedOfferedValue() {
        return RecommendedOfferedValue;
    }

    public OrderType getOrderType() {
        return m_orderType;
    }

    /**
     * Looks in three places in order: the TakeWithholding field, then key 9 of the offer message,
     * then a default of "-0" followed by the currency preference or "%". Commas become dots, so
     * "-12,5%" is returned as "-12.5%".
     */
    public String getTakeWithholding() {
        String takeWithholding = TakeWithholding;
        if (TextUtils.isEmpty(takeWithholding)) {
            takeWithholding = Utils.getTextByKey(getOfferOrderMessage(), 9);
            if (TextUtils.isEmpty(takeWithholding)) {
                return "-0" + (mShowDriverCostPart ? Prefs.getString("CURRENCY") : "%");
            }
        }
        return takeWithholding.replace(",", ".");
    }

    /**
     * Auctions read StartAuctionWithholding and other orders read TakeWithholding, with key 9 of
     * the offer message as the fallback. A value without "%" is an absolute amount and gives 0, as
     * does text that does not parse. For example, "-15%" is cut to "-15", the minus is stripped,
     * and the result is 15.0.
     */
    public double getHoldingPercent() {
        String withohlding = IsAuction()
                ? StartAuctionWithholding
                : TakeWithholding;
        if (TextUtils.isEmpty(withohlding)) {
            withohlding = Utils.getTextByKey(getOfferOrderMessage(), 9);
            if (TextUtils.isEmpty(withohlding)) return 0;
        }
        // удержание задано не в процентах
        int percentIndex = withohlding.indexOf("%");
        if (percentIndex < 0) return 0;
        try {
            return Double.parseDouble(withohlding.substring(0, percentIndex).replace("-", "").replace("%", ""));
        } catch (NumberFormatException e) {
            LogUtil.log(e);
            return 0;
        }
    }

    public void setRecommendedOfferedValue(double value) {
        this.RecommendedOfferedValue = value;
    }

    /**
     * Проверяет надо ли отображать заказ в списке
     */
    public boolean isVisibilityOrder() {
        if (!VisibleOnBourseList) return false;

        MobileDriverFilter mobileDriverFilter = MainViewManager.GetInstance().getDriverFilter();

        // A rush order is hidden by the driver filter's maximum distance only when the cached
        // distance is known (above 0) and larger than that maximum.
        if (getOrderType().equals(OrderType.Rush) && mobileDriverFilter != null && (mobileDriverFilter.getMaxDistanceToOrder() > 0)) {
            if (mDistanceToOrder.getDistance() > 0 && mobileDriverFilter.getMaxDistanceToOrder() < mDistanceToOrder.getDistance())
                return false;
        }
        DisplayFilters df = BourseManager.getInstance().getDisplayFilters();
        if (df.isEnabled()) {
            // In "only best" mode, orders from the driver group and orders with an unknown
            // straight-line distance stay visible. Otherwise only rush orders with a known route
            // length and a pickup within 3 (same units as getLineDistance) remain.
            if (df.isOnlyBest()) {
                if (isFromDriverGroup()) return true;
                Double lineDistance = getLineDistance();
                if (lineDistance <= 0) return true;
                if (!getOrderType().equals(OrderType.Rush) || getRouteLenght() <= 0 || lineDistance > 3)
                    return false;
                double percent = getHoldingPercent();
                double holding = getCost() * (percent / 100D);
                // Net earnings per unit of total distance, and the order stays visible afterwards.
                // For example: cost 500, withholding 10%, route 8, pickup 2. Holding is 50, and
                // the value is 450 / 10 = 45.
                mBestConditionValue = (getCost() - holding) / (getRouteLenght() + lineDistance);
            } else {
                // The filter type must be the exact name of an OrderType constant, because
                // OrderType.valueOf throws for any other name.
                if (!TextUtils.isEmpty(df.getType()) && !getOrderType().equals(OrderType.valueOf(df.getType())))
                    return false;
                if (df.getMaxHoldingPercent() > 0 && getHoldingPercent() > df.getMaxHoldingPercent())
                    return false;
                double radius = df.getRadius();
                // Uses the cached road or straight-line distance. While that is still 0 the radius
                // check passes.
                if (radius > 0 && (getDistanceToOrder().getDistance() > radius)) return false;

                int minTimeToOrder = df.getMinTimeToOrder();
                int maxTimeToOrder = df.getMaxTimeToOrder();

                // The absolute value counts past and future order times alike. With a minimum of
                // 10 and a maximum of 60, an order 5 minutes away is hidden.
                int timeToOrder = Math.abs(Minutes.minutesBetween(GetOrderTime(), DateTime.now()).getMinutes());
                if (((minTimeToOrder > 0) && (timeToOrder < minTimeToOrder)) || ((maxTimeToOrder > 0) && (timeToOrder > maxTimeToOrder)))
                    return false;
            }
        }
        return true;
    }

    public double getBestConditionValue() {
        return mBestConditionValue;
    }

    public double getBestAuctionBet() {
        return m_bourseOrderType.equals(BourseOrderType.UpAuction) && !isShowDriverCostPart() ? m_OfferedValueToShow * 100 : m_OfferedValueToShow;
    }

    public void setOfferedValueToShow(double offeredValueToShow) {
        m_OfferedValueToShow = offeredValueToShow;
    }

    public void setShowDriverCostPart(boolean showDriverCostPart) {
        mShowDriverCostPart = showDriverCostPart;
    }

    public boolean isShowDriverCostPart() {
        return mShowDriverCostPart;
    }

    /**
     * Goes through getProviderType, so a null provider counts as Default and not as DriverGroup.
     */
    public boolean isFromDriverGroup() {
        return getProviderType().equals(OrderProviderType.DriverGroup);
    }

    public String getExternalSystem() {
        return m_externalSystem;
    }

    public void setStartAuctionWithholding(String withholding) {
        StartAuctionWithholding = withholding;
    }

    public LatLong[] getGeopoints() {
        return m_orderGeopoint;
    }

    /**
     * A null field list means nothing is hidden. Otherwise this is a substring test of the enum
     * name against the stored string.
     */
    public boolean containsHideField(HideFields field) {
        return mHideFields != null && mHideFields.contains(field.name());
    }

    public void setHideFields(String hideFields) {
        mHideFields = hideFields;
    }

    public void setFullOrderId(String fullOrderId) {
        mFullOrderId = fullOrderId;
    }

    public void setTakeWithholding(String withholding) {
        TakeWithholding = withholding;
    }

    /**
     * Returns "-1" when no full id has been set or it is empty; getDisplayedOrderId shows this for
     * external orders.
     */
    public String getFullOrderId() {
        return TextUtils.isEmpty(mFullOrderId) ? "-1" : mFullOrderId;
    }

    public void setDriverWithholdingWithIntervals(DriverWithholdingWithInterval[] driverWithholdingWithIntervals) {
        this.driverWithholdingWithIntervals = driverWithholdingWithIntervals;
    }

    public DriverWithholdingWithInterval[] getDriverWithholdingWithIntervals() {
        return driverWithholdingWithIntervals;
    }

    public OrderProviderType getProviderType() {
        return providerType == null ? OrderProviderType.Default : providerType;
    }

    public void setProviderType(OrderProviderType providerType) {
        this.providerType = providerType;
    }
}
