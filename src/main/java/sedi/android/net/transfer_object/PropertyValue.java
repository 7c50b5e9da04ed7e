package sedi.android.net.transfer_object;

/**
 * One choice of a car property. toString gives the text the property lists show.
 */
public class PropertyValue {
    private int ValueId;
    private String Value;

    public PropertyValue(int valueId, String value) {
        ValueId = valueId;
        Value = value;
    }

    public int getValueId() {
        return ValueId;
    }

    public String getValue() {
        return Value;
    }

    @Override
    public String toString() {
        return Value;
    }
}
