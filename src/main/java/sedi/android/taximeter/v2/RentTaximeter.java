/*
 * Runs a rental-mode taximeter. Each GPS fix is filtered, stored in the raw track, then priced by
 * looking up rules in the wrapped tariff: an hourly or per-minute time charge, a distance charge
 * and a one-time charge. Priced pieces are merged into groups when their point objects compare
 * equal, so repeated matches of the same rule add up in one group. Included free hours come from
 * the minimal-cost rule picked on a Work point and are used up in arrival order by the time
 * charges. Totals and readable detail lines are built on demand by summing the groups and adding
 * the rounded minimum charge.
 */
package sedi.android.taximeter.v2;

import android.content.Context;

import java.util.Vector;

import org.joda.time.DateTime;
import org.joda.time.Seconds;

import ru.dobrimir.driver.R;

import sedi.android.gps.MobileLocation;
import sedi.android.net.transfer_object.LatLong;
import sedi.android.save_data_helpers.TaximeterTrackItem;
import sedi.android.taximeter.RouteInfo;
import sedi.android.taximeter.TariffWrapper;
import sedi.android.taximeter.enums.ParameterMeasure;
import sedi.android.taximeter.enums.TrackDriverStatus;
import sedi.android.taximeter.parameters.GeoPointParameter;
import sedi.android.taximeter.service_type.DayTravel;
import sedi.android.taximeter.service_type.HourTravel;
import sedi.android.taximeter.service_type.MinimalCostRent;
import sedi.android.taximeter.service_type.MinuteTravel;
import sedi.android.taximeter.service_type.OneTimeCost;
import sedi.android.taximeter.service_type.RateAllowance;
import sedi.android.taximeter.service_type.RoundCost;
import sedi.android.taximeter.service_type.RoundDistance;
import sedi.android.taximeter.service_type.RoundHours;
import sedi.android.taximeter.service_type.TravelDistance;
import sedi.android.utils.GeoTools;
import sedi.android.utils.Units;
import sedi.android.utils.Utils;
import sedi.android.utils.linq.IMath;
import sedi.android.utils.linq.ISelect;
import sedi.android.utils.linq.IWhere;
import sedi.android.utils.linq.QueryList;
import sedi.configuration.Prefs;

public class RentTaximeter implements ITaximeter {
    /**
     * Advance payments are only stored and handed back to callers; none of the cost totals in this
     * class include them.
     */
    private QueryList<Double> mAdvancePayments = new QueryList<>();
    /**
     * Time of the last accepted fix. It is the reference for the elapsed time of the next fix and
     * is used to reject fixes that arrive out of order; UpdateLastPointTime can move it.
     */
    private DateTime m_lastPointTime;
    /**
     * Raw record of every fix that passed the time and validity checks, with its status, whether
     * or not any tariff rule matched it.
     */
    private Vector<TaximeterTrackItem> m_track = new Vector<>();
    /**
     * Each group list keeps one entry per distinct priced point, found by equals(); the cost and
     * detail methods read only these lists, not the raw track.
     */
    private QueryList<GroupHourTravel> m_groupsHourTravel = new QueryList<>();
    private QueryList<GroupMinuteTravelPoint> m_groupsMinuteTravel = new QueryList<>();
    private QueryList<GroupDayTravel> m_groupsDayTravel = new QueryList<>();
    private QueryList<GroupTravelDistancePoint> m_groupsTravelDistancePoint = new QueryList<>();
    private QueryList<OneTimeCostPoint> m_groupsOneTimeCostPoint = new QueryList<>();

    /**
     * Priced track points in arrival order; the last one is the origin for the next step's
     * distance.
     */
    private QueryList<TrackPoint> m_points = new QueryList<>();

    private MinimalCostRent m_selectedMinimalCostRent;
    private RateAllowance m_minimalCostRate;
    /**
     * Remaining included hours, in hours even on the minute path. It is set when a minimal-cost
     * rule is selected and decreased as hour or minute charges consume it.
     */
    private double m_freeHours;
    private GeoPointParameter m_currentGeoPointParameter;

    private GeoPointParameter m_geoPointParameter;
    private GeoPointParameter m_minimumCostGeoPointParameter;

    private int m_pointIndex;

    private DateTime mStartTime = null;

    @Override
    public void setStartTime(DateTime time) {
        // Joda converts a null argument to the current instant, so a null start time becomes "now"
        // rather than staying null.
        this.mStartTime = new DateTime(time);
    }

    @Override
    public DateTime getStartTime() {
        return this.mStartTime;
    }

    private TariffWrapper m_tariffWrapper;

    private MinimalCostRent GetSelectedMinimalCostRent() {
        return m_selectedMinimalCostRent;
    }

    /**
     * A null rule leaves m_freeHours unchanged. A non-null rule resets it to its included hours
     * when that option is enabled, otherwise to zero.
     */
    private void SetSelectedMinimalCostRent(MinimalCostRent value) {
        m_selectedMinimalCostRent = value;
        if (m_selectedMinimalCostRent == null) {
            return;
        }
        m_freeHours = m_selectedMinimalCostRent.GetIncludedHours().IsEnabled() ? m_selectedMinimalCostRent.GetIncludedHours().GetValue() : 0;
    }

    private String mCurrency;

    /**
     * The preference value replaces the 60-meter default of gpsFilterRadius used by
     * allowedDistanceFilter.
     */
    public RentTaximeter(TariffWrapper tariffWrapper) {
        mCurrency = Prefs.getString("CURRENCY");
        gpsFilterRadius = (double) Prefs.getInt("GPS_FILTER_RADIUS");

        m_tariffWrapper = tariffWrapper;
    }

    public RentTaximeter(byte[] data) {

    }

    @Override
    public void AddPoint(DateTime time, MobileLocation point, TrackDriverStatus status, TaximeterWorkAnalyzer analyzer) {
        // Fixes older than the last one are dropped, and nothing is recorded for them; a fix with
        // the same timestamp is still accepted.
        if ((m_lastPointTime != null) && (m_lastPointTime.getMillis() > time.getMillis())) {
            return;
        }

        // Invalid fixes are dropped before the track, the free hours or any group is touched.
        if (point == null || !point.isValidLocation()) {
            return;
        }

        // One rate allowance per fix is reused for the distance and one-time points and, on the
        // first Work fix, as the minimal-cost multiplier.
        RateAllowance rateAllowance = m_tariffWrapper.getRateAllowanceCollection().GetSuitableInstance(time, point.getLatLong(), null);

        // Speed is truncated to whole units for the track and for every rule lookup.
        int iSpeei = (int) point.getSpeed();

        m_track.add(new TaximeterTrackItem(time, point.getLatLong(), iSpeei, status));

        if (status == TrackDriverStatus.Work) {
            // While no minimal-cost rule has been found, each Work fix retries the lookup and
            // overwrites m_minimalCostRate with that fix's allowance, even when the lookup comes
            // back null.
            if (m_selectedMinimalCostRent == null) {
                SetSelectedMinimalCostRent(m_tariffWrapper.getMinimalCostRentCollection().GetSuitableInstance(time, point.getLatLong(), m_geoPointParameter));
                m_minimalCostRate = rateAllowance;
            }
        }

        double distance = 0.0;
        // Step distance in kilometers from the previous priced point; the first fix contributes
        // zero.
        if (m_points.size() > 0) {
            distance = GeoTools.calculateDistance(point.getLatLong(), m_points.LastOrDefault().GetPosition(), Units.Kilometers);
        }

        double elapsedHours = 0.0;
        if (m_lastPointTime != null) {
            // Joda counts whole seconds, and abs makes the order of arguments irrelevant. For
            // example, a 90 s gap gives 90 / 60 / 60 = 0.025 h.
            elapsedHours = Math.abs(Seconds.secondsBetween(time, m_lastPointTime).getSeconds()) / 60.0 / 60.0;
        }

        m_lastPointTime = time;

        // Time charges are computed for every accepted fix, before the distance and one-time
        // lookups, using the step values just derived.
        AddRentPoint(time, point.getLatLong(), iSpeei, status, distance, elapsedHours);


        //поиск расстояния
        TravelDistance td = m_tariffWrapper.getTravelDistanceCollection().GetSuitableInstance(time, iSpeei, point.getLatLong(), status == TrackDriverStatus.Work, m_currentGeoPointParameter, distance, elapsedHours);

        // A second lookup without the geo parameter is made only when a geo parameter is set and
        // this fix lies beyond the filter radius from the last allowed point.
        if (td == null && m_currentGeoPointParameter != null && allowedDistanceFilter(point.getLatLong())) {
            // Only fixes with accuracy below 20 may use that lookup; lastAllowPoint moves only
            // here, so rejected fixes keep measuring from the same anchor.
            if (point.getAccuracy() < 20) {
                td = m_tariffWrapper.getTravelDistanceCollection().GetSuitableInstance(time, iSpeei, point.getLatLong(), status == TrackDriverStatus.Work, null, distance, elapsedHours);
                lastAllowPoint = point.getLatLong();
            }
        }

        OneTimeCost otc = m_tariffWrapper.getOneTimeCostCollection().GetSuitableInstance(time, iSpeei, point.getLatLong(), status == TrackDriverStatus.Work, m_currentGeoPointParameter, distance, elapsedHours);

        if (otc == null && m_currentGeoPointParameter != null) {
            m_tariffWrapper.getOneTimeCostCollection().GetSuitableInstance(time, iSpeei, point.getLatLong(), status == TrackDriverStatus.Work, null, distance, elapsedHours);
        }

        TravelDistancePoint travelDistancePoint = null;
        if (td != null) {
            // The distance point carries only this step's distance; the group it joins accumulates
            // the steps.
            travelDistancePoint = new TravelDistancePoint(td, rateAllowance, null, distance);
        }

        OneTimeCostPoint oneTimeCostPoint = null;
        if (otc != null) {
            oneTimeCostPoint = new OneTimeCostPoint(otc, rateAllowance, null, status);
        }

        //Добавить точку
        AddPoint(new TrackPoint(time, point.getLatLong(), iSpeei, status, null, travelDistancePoint, oneTimeCostPoint, rateAllowance, null));
    }

    @Override
    public void UpdateLastPointTime(DateTime value) {
        // Setting this changes both the reference for the next fix's elapsed hours and the cutoff
        // below which fixes are rejected.
        m_lastPointTime = value;
    }

    private LatLong lastAllowPoint;
    private double gpsFilterRadius = 60.0;

    /**
     * Passes when there is no anchor yet or when the fix is strictly farther than gpsFilterRadius
     * meters from it; with a 60 m radius, a fix 45 m away is rejected.
     */
    private boolean allowedDistanceFilter(LatLong point) {
        boolean allow = true;
        if (lastAllowPoint != null) {
            double distance = GeoTools.calculateDistance(point, lastAllowPoint, Units.Meters);
            allow = distance > gpsFilterRadius;
        }
        return allow;
    }

    /**
     * An hourly rule wins, and the per-minute lookup runs only when no hourly rule matched. Each
     * lookup tries the minimum-cost geo parameter first, then none, and always passes true as the
     * work flag, so time accrues whatever the driver status is.
     */
    private void AddRentPoint(final DateTime time, LatLong point, int speed, TrackDriverStatus status, double distance, double elapsedHours) {


        RoundHours roundHours = m_tariffWrapper.getRoundHoursCollection().GetSuitableInstance(10);

        HourTravel hh = m_tariffWrapper.getHourTravelCollection().GetSuitableInstance(time, speed, point, true, m_minimumCostGeoPointParameter, distance, elapsedHours);
        if (hh == null) {
            hh = m_tariffWrapper.getHourTravelCollection().GetSuitableInstance(time, speed, point, true, null, distance, elapsedHours);
        }

        if (hh != null) {
            ApplyHourTravel(hh, roundHours, elapsedHours);
            return;
        }

        MinuteTravel mt = m_tariffWrapper.getMinuteTravelCollection().GetSuitableInstance(time, speed, point, true, m_minimumCostGeoPointParameter, distance, elapsedHours);

        if (mt == null) {
            mt = m_tariffWrapper.getMinuteTravelCollection().GetSuitableInstance(time, speed, point, true, null, distance, elapsedHours);
        }

        if (mt != null) {
            ApplyMinuteTravel(mt, roundHours, elapsedHours);
        }
    }

    @Override
    public double GetRoundedTotalCost() {
        // Returns exactly GetTotalCost; no cost-rounding step is applied on this path.
        return GetTotalCost();
    }

    @Override
    public QueryList<String> GetTravelDetails(Context context, RouteInfo routeInfo) {
        // The route info is ignored, and this path always asks for full titles.
        return GetTravelDetails(context, true);
    }

    @Override
    public TariffWrapper getTariffWrapper() {
        return m_tariffWrapper;
    }

    @Override
    public boolean isValidLastPoint() {
        // True only after a filtered fix or setLastPoint stored a valid anchor.
        return this.lastAllowPoint!=null && this.lastAllowPoint.isValid();
    }

    @Override
    public void setLastPoint(LatLong point) {
        // A null or invalid position is ignored and the previous anchor stays; a valid one is
        // stored as a fresh LatLong built from its coordinates.
        if(point!=null && point.isValid()) {
            this.lastAllowPoint = new LatLong(point.Latitude,point.Longitude);
        }
    }

    @Override
    public double GetRountedCostByTarrif(double output) {
        return 0;
    }


    @Override
    public byte[] getSerialize() {
        return new byte[0];
    }

    /**
     * A distance point joins the first group whose point equals it, otherwise it starts a new
     * group that keeps this point's driver status for good. One-time points are not merged: each
     * is kept as its own entry.
     */
    private void AddPoint(final TrackPoint point) {
        m_points.add(point);

        if (point.GetTravelDistancePoint() != null) {
            GroupTravelDistancePoint group = m_groupsTravelDistancePoint.FirstOrDefault(new IWhere<GroupTravelDistancePoint>() {
                @Override
                public boolean Condition(GroupTravelDistancePoint item) {
                    return item.GetTravelDistancePoint().equals(point.GetTravelDistancePoint());
                }
            });

            if (group != null) {
                group.Add(point.GetTravelDistancePoint());
            } else {
                m_groupsTravelDistancePoint.add(new GroupTravelDistancePoint(point.GetTravelDistancePoint(), point.GetDriverStatus()));
            }
        }

        if (point.GetOneTimeCostPoint() != null) {
            m_groupsOneTimeCostPoint.add(point.GetOneTimeCostPoint());
        }
    }

    /**
     * The hour point is priced with the minimal-cost allowance, not the allowance of the current
     * fix. Free hours are taken before grouping; for example, 1.5 free hours and a 0.4 h step give
     * 0.4 free, leaving 1.1.
     */
    private void ApplyHourTravel(HourTravel value, RoundHours roundHours, double elapsedHours) {
        final HourTravelPoint pg = new HourTravelPoint(value, m_minimalCostRate, roundHours, elapsedHours);

        if (m_freeHours > 0) {
            double ce = GetTrackPointFreeValue(pg.GetElapsedHours(), m_freeHours);

            pg.SetFreeHours(ce);
            m_freeHours = m_freeHours - ce;
        }


        GroupHourTravel currentGroup = m_groupsHourTravel.FirstOrDefault(new IWhere<GroupHourTravel>() {
            @Override
            public boolean Condition(GroupHourTravel item) {
                return item.GetHourTravelPoint().equals(pg);
            }
        });

        if (currentGroup != null) {
            currentGroup.Add(pg);
        } else {
            m_groupsHourTravel.add(new GroupHourTravel(pg));
        }
    }

    private void ApplyMinuteTravel(MinuteTravel value, RoundHours roundHours, double elapsedHours) {
        // Elapsed hours are converted to minutes, so a 0.025 h step becomes 1.5 minutes.
        final MinuteTravelPoint pg = new MinuteTravelPoint(value, m_minimalCostRate, null, roundHours, elapsedHours * 60.0);

        if (m_freeHours > 0) {
            // Free hours are compared in minutes and paid back in hours. For example, 0.5 h left
            // is 30 minutes; a 45-minute step takes 30 free minutes and m_freeHours drops by 30 /
            // 60 to zero.
            double ce = GetTrackPointFreeValue(pg.GetElapsedMinutes(), (m_freeHours * 60));

            pg.SetFreeMinutes(ce);
            m_freeHours = m_freeHours - (ce / 60);
        }

        GroupMinuteTravelPoint currentGroup = m_groupsMinuteTravel.FirstOrDefault(new IWhere<GroupMinuteTravelPoint>() {
            @Override
            public boolean Condition(GroupMinuteTravelPoint item) {
                return item.GetMinuteTravelPoint().equals(pg);
            }
        });


        if (currentGroup != null) {
            currentGroup.Add(pg);
        } else {
            // Minute groups are always tagged Work, so they appear only in minute details
            // requested for the work status.
            m_groupsMinuteTravel.add(new GroupMinuteTravelPoint(pg, TrackDriverStatus.Work));
        }
    }

    /**
     * Same free-hour consumption and equality grouping as the hourly path, but kept in the day
     * groups.
     */
    private void ApplyDayTravel(DayTravel value, double elapsedHours) {
        final DayTravelPoint pg = new DayTravelPoint(value, m_minimalCostRate, elapsedHours);

        if (m_freeHours > 0) {
            double ce = GetTrackPointFreeValue(pg.GetElapsedHours(), m_freeHours);

            pg.SetFreeHours(ce);
            m_freeHours = m_freeHours - ce;
        }

        GroupDayTravel currentGroup = m_groupsDayTravel.FirstOrDefault(new IWhere<GroupDayTravel>() {
            @Override
            public boolean Condition(GroupDayTravel item) {
                return item.GetDayTravelPoint().equals(pg);
            }
        });

        if (currentGroup != null) {
            currentGroup.Add(pg);
        } else {
            m_groupsDayTravel.add(new GroupDayTravel(pg));
        }
    }

    /**
     * The rule is chosen by the value truncated to an int; with no matching rule the rounding step
     * is 1.0.
     */
    public double GetCostRounding(double value) {
        RoundCost roundCost = m_tariffWrapper.getRoundCostCollection().GetSuitableInstance((int) value);
        double result = 1.0;
        if (roundCost != null) {
            result = roundCost.GetCost();
        }

        return result;
    }

    @Override
    public double GetTotalDistance() {
        // The list is created at construction, so this returns the sum of every group's distance
        // regardless of driver status.
        if (m_groupsTravelDistancePoint == null) {
            return 0.0;
        }

        return m_groupsTravelDistancePoint.Sum(new IMath<GroupTravelDistancePoint>() {
            @Override
            public double GetValue(GroupTravelDistancePoint item) {
                return item.GetTotalDistance();
            }
        });
    }

    @Override
    public void AddAdvancePayment(double value) {
        mAdvancePayments.add(value);
    }

    @Override
    public QueryList<Double> GetAdvancePayments() {
        return mAdvancePayments;
    }

    @Override
    public void SetRoundDistance() {
        // With no distance groups there is nothing to pad.
        if (m_groupsTravelDistancePoint.size() == 0) {
            return;
        }

        double totalDistance = m_groupsTravelDistancePoint.Sum(new IMath<GroupTravelDistancePoint>() {
            @Override
            public double GetValue(GroupTravelDistancePoint item) {
                return item.GetTotalDistance();
            }
        });

        // The rounding rule is chosen by the total truncated to whole kilometers.
        RoundDistance roundDistance = m_tariffWrapper.getRoundDistanceCollection().GetSuitableInstance((int) totalDistance);
        if (roundDistance == null) {
            return;
        }
        double step = roundDistance.GetCost();

        // Round the total distance up to the next step and add the difference to the last group
        double roundSum = Math.round(totalDistance / step) * step;
        if (roundSum < totalDistance)
			roundSum = roundSum + step;

        double distanceForGroup = roundSum - totalDistance;
        // An exact multiple adds nothing, so a second call adds nothing once the total is already
        // on a step.
        if (distanceForGroup > 0) {
            // The padding goes to the most recently created group, which is not necessarily the
            // group of the latest fix.
            GroupTravelDistancePoint group = m_groupsTravelDistancePoint.get(m_groupsTravelDistancePoint.size() - 1);
            group.RoundDistance(distanceForGroup);
        }
    }

    @Override
    public double GetTotalMinutes() {
        // Sums minutes across minute groups of every status.
        if (m_groupsMinuteTravel == null) {
            return 0.0;
        }

        return m_groupsMinuteTravel.Sum(new IMath<GroupMinuteTravelPoint>() {
            @Override
            public double GetValue(GroupMinuteTravelPoint item) {
                return item.GetTotalMinutes();
            }
        });
    }

    /**
     * Returns an empty string when no minimal-cost rule has been selected. The surcharge text is
     * appended only when an allowance is known and shows the minimum cost times the allowance
     * multiplier.
     */
    public String GetMinimalCostDetails(Context context) {
        MinimalCostRent minimalCostRent = GetSelectedMinimalCostRent();

        if (minimalCostRent == null) {
            return "";
        }

        String minimalCostAllowance = "";
        if (m_minimalCostRate != null) {
            minimalCostAllowance = context.getString(R.string.taximeter_rent_get_minimalcost, m_minimalCostRate.GetDetails(context, null), (GetSelectedMinimalCostRent().GetCost() * m_minimalCostRate.GetCost()), mCurrency);
        }

        String result = String.format("%1$s%2$s", GetSelectedMinimalCostRent().GetDetails(context, mCurrency), minimalCostAllowance);
        return result;
    }

    /**
     * The short form shows the raw total. The full form also shows it rounded to the nearest
     * multiple of the cost step: 347 with a step of 10 gives 34.7 rounded to 35, times 10, which
     * is 350. This rounding is for display only.
     */
    public String GetTotalCostDetails(Context context, boolean fullTitles) {
        double totalCost = GetTotalCost();
        String result = "";

        if (!fullTitles) {
            result = context.getString(R.string.taximeter_rent_get_totalcost_detail_1, totalCost, mCurrency);
        } else {
            double roundValue = 1;
            RoundCost roundCost = m_tariffWrapper.getRoundCostCollection().GetSuitableInstance((int) totalCost);
            if (roundCost != null) {
                roundValue = roundCost.GetCost();
            }
            double roundedCost = Utils.Round(totalCost / roundValue, 0) * roundValue;

            result = context.getString(R.string.taximeter_rent_get_totalcost_detail_2, roundedCost, roundValue, totalCost, mCurrency);
        }

        return result;
    }

    /**
     * Builds the lines for one measure. The driver-status filter applies only to minute, distance
     * and one-time entries; hour and day groups are filtered only by positive hours. Any other
     * measure yields an empty list.
     */
    public QueryList<String> GetMainCostDetais(final Context context, boolean driverStatusIsWork, ParameterMeasure parameterMeasure) {
        QueryList<String> result = new QueryList<>();

        final TrackDriverStatus trackDriverStatus = driverStatusIsWork ? TrackDriverStatus.Work : TrackDriverStatus.InWay;

        if (parameterMeasure == ParameterMeasure.Hour) {
            QueryList<String> list = m_groupsHourTravel.Where(new IWhere<GroupHourTravel>() {
                @Override
                public boolean Condition(GroupHourTravel item) {
                    return item.GetTotalHours() > 0;
                }
            }).Select(new ISelect<GroupHourTravel, String>() {
                @Override
                public String Select(GroupHourTravel item) {
                    return context.getString(R.string.taximeter_rent_detail_by_hour, item.GetHoursTravelDetails(context, mCurrency), item.GetRateDetails(context), "", item.GetTotalHours(), item.GetFreeHoursDetails(context), item.GetCost(), mCurrency);
                }
            });

            result.addAll(list);
        } else if (parameterMeasure == ParameterMeasure.Min) {
            QueryList<String> list = m_groupsMinuteTravel.Where(new IWhere<GroupMinuteTravelPoint>() {
                @Override
                public boolean Condition(GroupMinuteTravelPoint item) {
                    return (item.GetDriverStatus() == trackDriverStatus) && (item.GetTotalMinutes() > 0);
                }
            }).Select(new ISelect<GroupMinuteTravelPoint, String>() {
                @Override
                public String Select(GroupMinuteTravelPoint item) {
                    return context.getString(R.string.taximeter_rent_detail_by_min, item.GetMinuteTravelDetails(context, mCurrency), item.GetRateDetails(context), item.GetDiscountDetails(context), item.GetRoundHoursDetails(context), item.GetTotalMinutes(), item.GetFreeMinutesDetails(context), item.GetCost(), mCurrency);
                }
            });

            result.addAll(list);
        } else if (parameterMeasure == ParameterMeasure.Day) {
            QueryList<String> list = m_groupsDayTravel.Where(new IWhere<GroupDayTravel>() {
                @Override
                public boolean Condition(GroupDayTravel item) {
                    return item.GetTotalHours() > 0;
                }
            }).Select(new ISelect<GroupDayTravel, String>() {
                @Override
                public String Select(GroupDayTravel item) {
                    return context.getString(R.string.taximeter_rent_detail_by_day, item.GetHoursTravelDetails(context, mCurrency), item.GetRateDetails(context, mCurrency), "", item.GetTotalHours(), item.GetFreeHoursDetails(context), item.GetCost(), mCurrency);
                }
            });

            result.addAll(list);
        } else if (parameterMeasure == ParameterMeasure.Km) {
            result.addAll(m_groupsTravelDistancePoint.Where(new IWhere<GroupTravelDistancePoint>() {
                @Override
                public boolean Condition(GroupTravelDistancePoint item) {
                    return (item.GetDriverStatus() == trackDriverStatus) && (item.GetTotalDistance() > 0);
                }
            }).Select(new ISelect<GroupTravelDistancePoint, String>() {
                @Override
                public String Select(GroupTravelDistancePoint item) {
                    return context.getString(R.string.taximeter_rent_detail_by_km, item.GetTravelDistanceDetails(context, mCurrency), item.GetRateDetails(context), item.GetDiscountDetails(context), item.GetTotalDistance(), item.GetFreeDistanceDetails(context), item.GetCost(), mCurrency);
                }
            }));
        } else if (parameterMeasure == ParameterMeasure.OneTimeCost) {
            result.addAll(m_groupsOneTimeCostPoint.Where(new IWhere<OneTimeCostPoint>() {
                @Override
                public boolean Condition(OneTimeCostPoint item) {
                    return item.GetDriverStatus() == trackDriverStatus;
                }
            }).Select(new ISelect<OneTimeCostPoint, String>() {
                @Override
                public String Select(OneTimeCostPoint item) {
                    return context.getString(R.string.taximeter_rent_detail_by_onetime, item.GetDetails(context, mCurrency), item.GetRateDetails(context), item.GetDiscountDetails(context), item.GetCost(), mCurrency);
                }
            }));
        }

        return result;
    }

    /**
     * The fixed order is: the minimal-cost line if any, a blank line, work-status details for each
     * measure in turn, another blank line, then the total, distance and one-time summaries. Groups
     * tagged with a non-Work status never appear here.
     */
    public QueryList<String> GetTravelDetails(Context context, boolean fullTitles) {
        QueryList<String> travelDetails = new QueryList<>();

        String minimalCostDetails = GetMinimalCostDetails(context);
        if (minimalCostDetails != null) {
            if (!minimalCostDetails.equals("")) {
                travelDetails.add(minimalCostDetails);
            }
        }

        travelDetails.add("");
        travelDetails.addAll(GetMainCostDetais(context, true, ParameterMeasure.Hour));
        travelDetails.addAll(GetMainCostDetais(context, true, ParameterMeasure.Min));
        travelDetails.addAll(GetMainCostDetais(context, true, ParameterMeasure.Day));
        travelDetails.addAll(GetMainCostDetais(context, true, ParameterMeasure.Km));
        travelDetails.addAll(GetMainCostDetais(context, true, ParameterMeasure.OneTimeCost));

        travelDetails.add("");
        travelDetails.add(GetTotalCostDetails(context, fullTitles));

        String totalDistanceDetails = GetTotalDistanceDetails(context);
        travelDetails.add(totalDistanceDetails);

        String totalOneTimeCostDetails = GetTotalOneTimeCostDetails(context);
        travelDetails.add(totalOneTimeCostDetails);

        return travelDetails;
    }

    public String GetTotalDistanceDetails(Context context) {
        // Unlike the detail lines, these sums cover distance groups of every driver status.
        double totalDistance = m_groupsTravelDistancePoint.Sum(new IMath<GroupTravelDistancePoint>() {
            @Override
            public double GetValue(GroupTravelDistancePoint item) {
                return item.GetTotalDistance();
            }
        });

        double totalCost = m_groupsTravelDistancePoint.Sum(new IMath<GroupTravelDistancePoint>() {
            @Override
            public double GetValue(GroupTravelDistancePoint item) {
                return item.GetCost();
            }
        });

        String result = context.getString(R.string.taximeter_rent_get_totaldistance_detail, totalDistance, totalCost, mCurrency);
        return result;
    }

    public String GetTotalOneTimeCostDetails(Context context) {
        // Sums each one-time entry individually, because those entries are never merged.
        double totalCost = m_groupsOneTimeCostPoint.Sum(new IMath<OneTimeCostPoint>() {
            @Override
            public double GetValue(OneTimeCostPoint item) {
                return item.GetCost();
            }
        });

        String result = context.getString(R.string.taximeter_rent_get_totalonetime_detail, totalCost, mCurrency);
        return result;
    }

    /**
     * Adds the costs of every hour, minute, day, distance and one-time group, then adds the
     * minimum charge on top instead of comparing against it.
     */
    public double GetTotalCost() {

        double totalCost = m_groupsHourTravel.Sum(new IMath<GroupHourTravel>() {
            @Override
            public double GetValue(GroupHourTravel item) {
                return item.GetCost();
            }
        });
        totalCost = totalCost + m_groupsMinuteTravel.Sum(new IMath<GroupMinuteTravelPoint>() {
            @Override
            public double GetValue(GroupMinuteTravelPoint item) {
                return item.GetCost();
            }
        });

        totalCost = totalCost + m_groupsDayTravel.Sum(new IMath<GroupDayTravel>() {
            @Override
            public double GetValue(GroupDayTravel item) {
                return item.GetCost();
            }
        });

        totalCost = totalCost + m_groupsTravelDistancePoint.Sum(new IMath<GroupTravelDistancePoint>() {
            @Override
            public double GetValue(GroupTravelDistancePoint item) {
                return item.GetCost();
            }
        });

        totalCost = totalCost + m_groupsOneTimeCostPoint.Sum(new IMath<OneTimeCostPoint>() {
            @Override
            public double GetValue(OneTimeCostPoint item) {
                return item.GetCost();
            }
        });

        // With no rule the minimum is 0, and with no allowance the multiplier is 1.
        double minimumCost = m_selectedMinimalCostRent != null ? m_selectedMinimalCostRent.GetCost() : 0;
        double minimumCostRatio = m_minimalCostRate != null ? m_minimalCostRate.GetCost() : 1;

        // The minimum times its multiplier is rounded to whole units before it is added; for
        // example, 100 × 1.2 adds 120 to the group costs.
        double resultCost = Utils.Round(minimumCost * minimumCostRatio, 0);
        totalCost = totalCost + resultCost;

        return totalCost;

    }

    /**
     * Returns the smaller of the step amount and the free amount, so a step never takes more than
     * is left and never more than its own length. Free amounts under 0.001 count as used up.
     */
    private double GetTrackPointFreeValue(double totalHours, double freeHours) {
        double freeValue = 0;
        if (freeHours < .001) {
            return freeValue;
        }

        if (freeHours >= totalHours) {
            freeValue = totalHours;
        } else {
            freeValue = freeHours;
        }

        return freeValue;
    }

}
