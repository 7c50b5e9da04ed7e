package sedi.android.objects;

import android.text.TextUtils;

import sedi.android.net.transfer_object.OrderType;
import sedi.android.objects.server_objects.MobileOrderDisplayFilters;
import sedi.android.utils.DisplayFilters;

/**
 * Turns the app's local objects into the server's transfer objects.
 */
public class ObjectsConverter {
    private static final ObjectsConverter mInstance = new ObjectsConverter();

    public static ObjectsConverter getInstance() {
        return mInstance;
    }

    /**
     * An empty type means all order types and goes out as a null OrderType. Null gives null.
     */
    public MobileOrderDisplayFilters DisplayFiltersToServer(DisplayFilters filters) {
        if (filters == null) {
            return null;
        }
        MobileOrderDisplayFilters result = new MobileOrderDisplayFilters();
        result.IsEnabled = filters.isEnabled();
        result.Radius = filters.getRadius();
        result.OrderType = TextUtils.isEmpty(filters.getType()) ? null : OrderType.valueOf(filters.getType());
        result.MinTimeToOrder = filters.getMinTimeToOrder();
        result.MaxTimeToOrder = filters.getMaxTimeToOrder();
        result.MaxHoldingPercent = filters.getMaxHoldingPercent();
        result.OnlyBest = filters.isOnlyBest();
        return result;
    }
}
