/*
 * Holds the driver's order-list filter: radius, order type name, minimum and maximum time to
 * order, maximum holding percent, and the only-best and enabled flags. Settings persist as Gson
 * JSON in Prefs. update loads the "DISPLAY_FILTER" entry into this instance and creates a default
 * entry on first use. save writes under whatever key the caller gives. toString(Context) turns the
 * active settings into a single upper-case summary line.
 */
package sedi.android.utils;

import android.content.Context;

import com.google.gson.Gson;

import ru.dobrimir.driver.R;

import sedi.android.net.transfer_object.OrderType;
import sedi.configuration.Prefs;

public class DisplayFilters {
    /**
     * Distance inserted into the best-orders summary text when only-best is on.
     */
    public static final int BEST_DISTANCE_KM = 3;

    private double mRadius = 0;
    /**
     * An empty type means all order types in the summary. A non-empty value must name an OrderType
     * constant, or OrderType.valueOf throws in toString(Context).
     */
    private String mType = "";
    private int mMinTimeToOrder = 0;
    private int mMaxTimeToOrder = 0;
    private int mMaxHoldingPercent = 0;
    private boolean mOnlyBest = false;
    private boolean mEnabled = false;

    public DisplayFilters() {

    }

    public DisplayFilters(double radius, String type, int minTimeToOrder, int maxTimeToOrder, int maxHoldingPercent, boolean isOnlyBest, boolean isEnabled) {
        mRadius = radius;
        mType = type;
        mMinTimeToOrder = minTimeToOrder;
        mMaxTimeToOrder = maxTimeToOrder;
        mMaxHoldingPercent = maxHoldingPercent;
        mOnlyBest = isOnlyBest;
        mEnabled = isEnabled;
    }

    /**
     * Copies all seven settings, so this object can stay the shared instance while its values are
     * replaced.
     */
    public void setFilter(DisplayFilters filter) {
        mRadius = filter.getRadius();
        mType = filter.getType();
        mMinTimeToOrder = filter.getMinTimeToOrder();
        mMaxTimeToOrder = filter.getMaxTimeToOrder();
        mMaxHoldingPercent = filter.getMaxHoldingPercent();
        mOnlyBest = filter.isOnlyBest();
        mEnabled = filter.isEnabled();
    }

    public void setRadius(double mRadius) {
        this.mRadius = mRadius;
    }

    public void setType(String mType) {
        this.mType = mType;
    }

    public void setMinTimeToOrder(int minTimeToOrder) {
        mMinTimeToOrder = minTimeToOrder;
    }

    public void setMaxTimeToOrder(int maxTimeToOrder) {
        mMaxTimeToOrder = maxTimeToOrder;
    }

    public void setMaxHoldingPercent(int maxHoldingPercent) {
        this.mMaxHoldingPercent = maxHoldingPercent;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public double getRadius() {
        return mRadius;
    }

    public String getType() {
        return mType;
    }

    public int getMinTimeToOrder() {
        return mMinTimeToOrder;
    }

    public int getMaxTimeToOrder() {
        return mMaxTimeToOrder;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public int getMaxHoldingPercent() {
        return mMaxHoldingPercent;
    }

    /**
     * When nothing is stored, defaults are written first: Rush, all numbers zero, only-best off
     * and filter disabled. Later calls then always find JSON. Gson builds a temporary object, and
     * setFilter copies it into this one, so existing references see the new values.
     */
    public void update() {
        String filterJson = Prefs.getString("DISPLAY_FILTER");
        if (filterJson.isEmpty()) {
            DisplayFilters filters = new DisplayFilters(0, OrderType.Rush.name(), 0, 0, 0, false, false);
            filterJson = filters.toJson();
            Prefs.setValue("DISPLAY_FILTER", filterJson);
        }

        DisplayFilters filter = new Gson().fromJson(filterJson, DisplayFilters.class);
        setFilter(filter);
    }

    public boolean isOnlyBest() {
        return mOnlyBest;
    }

    public void setOnlyBest(boolean mOnlyBest) {
        this.mOnlyBest = mOnlyBest;
    }

    public String toString(Context context) {
        if(!isEnabled()){
            return "";
        }

        StringBuilder builder = new StringBuilder();
        if (isOnlyBest()) {
            builder.append(context.getString(R.string.best_orders_format, BEST_DISTANCE_KM));
        } else {
            String allText = context.getString(R.string.All);
            // An empty type gives the "All" label, Rush gives the rush label, and any other
            // OrderType gives the short preliminary label.
            String type = !getType().isEmpty() ? (OrderType.valueOf(mType).equals(OrderType.Rush)) ? context.getString(R.string.Rush) : context.getString(R.string.PremilinaryShort) : allText;
            builder.append(type).append(",");

            // Every part ends with a comma that the deleteCharAt below removes from the last part.
            // Example: type Rush, radius 5 and max time 30 produce the rush label, " before 5.0"
            // with the km label, then " to 30" with the minutes label, all upper-cased. The radius
            // is a double, hence "5.0".
            if (getRadius() > 0) {
                builder.append(" ").append(context.getString(R.string.before)).append(" ").append(getRadius()).append(context.getString(R.string.Km)).append(",");
            }

            // The minimum and maximum share one minutes suffix, e.g. " from 5 to 20" followed by
            // the label.
            if (getMaxTimeToOrder() > 0 || getMinTimeToOrder() > 0) {
                if (getMinTimeToOrder() > 0) {
                    builder.append(" ").append(context.getString(R.string.from)).append(" ").append(getMinTimeToOrder());
                }
                if (getMaxTimeToOrder() > 0) {
                    builder.append(" ").append(context.getString(R.string.to)).append(" ").append(getMaxTimeToOrder());
                }
                builder.append(context.getString(R.string.Min)).append(",");
            }

            if (getMaxHoldingPercent() > 0) {
                builder.append(" ").append("max%=").append(getMaxHoldingPercent()).append(",");
            }
            // The type part is always appended, so the builder is never empty here and the last
            // character is always a comma.
            builder.deleteCharAt(builder.length() - 1);
        }

        return builder.toString().toUpperCase();
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    public void save(String key) {
        Prefs.setValue(key, this.toJson());
    }
}
