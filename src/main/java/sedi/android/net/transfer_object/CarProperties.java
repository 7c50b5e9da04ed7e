package sedi.android.net.transfer_object;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import sedi.android.utils.linq.QueryList;

/**
 * The editable properties of one car (HTTP get_car_properties).
 */
public class CarProperties {
    private int CarId;
    private List<Property> Properties;
    private transient QueryList<Property> mPropertyList;

    public QueryList<Property> getPropertyList() {
        if (mPropertyList == null) {
            mPropertyList = Properties == null ? new QueryList<>() : new QueryList<>(Properties);
        }
        return mPropertyList;
    }

    /**
     * Property id to the chosen value id, for every property; -1 clears a value.
     */
    public Map<Integer, Integer> getPropertiesForSave() {
        Map<Integer, Integer> result = new LinkedHashMap<>();
        for (Property property : getPropertyList()) {
            result.put(property.getPropertyId(), property.getSelectedValueId());
        }
        return result;
    }
}
