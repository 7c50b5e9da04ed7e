package sedi.android.net.transfer_object;

import java.util.List;

import sedi.android.utils.linq.QueryList;

/**
 * A car property with its possible values and the driver's choice (-1 when unknown).
 */
public class Property {
    private int PropertyId;
    private String PropertyName;
    private boolean IsRequired;
    private int SelectedValueId = -1;
    private List<PropertyValue> Values;
    // The editor appends its "unknown" entry to this list, so the same list is handed out each time.
    private transient QueryList<PropertyValue> mValues;

    public int getPropertyId() {
        return PropertyId;
    }

    public String getPropertyName() {
        return PropertyName;
    }

    public boolean isPropertyRequired() {
        return IsRequired;
    }

    public int getSelectedValueId() {
        return SelectedValueId;
    }

    public void setSelectedValueId(int selectedValueId) {
        SelectedValueId = selectedValueId;
    }

    public QueryList<PropertyValue> getValues() {
        if (mValues == null) {
            mValues = Values == null ? new QueryList<>() : new QueryList<>(Values);
        }
        return mValues;
    }
}
