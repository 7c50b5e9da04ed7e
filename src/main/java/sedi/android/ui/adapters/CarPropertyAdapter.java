/*
 * Lists a car's properties, each row showing the property name (with a star when required) and a
 * way to pick one of its values. Before choosing the widget, the row makes sure the property's
 * value list ends with a single "unknown" entry with id -1. Lists with fewer than ten entries,
 * counting that entry, get a spinner that hides it; longer lists get an autocomplete field with a
 * drop-down. Either widget writes the picked value id back into the Property object, so selections
 * are read from the list passed in.
 */
package sedi.android.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import ru.dobrimir.driver.R;

import sedi.android.net.transfer_object.Property;
import sedi.android.net.transfer_object.PropertyValue;
import sedi.android.ui.MyAutocompliteTextView;
import sedi.android.utils.linq.QueryList;

public class CarPropertyAdapter extends ArrayAdapter<Property> {
    public final static int LAYOUT = R.layout.item_car_property;
    private final QueryList<Property> mPropertyList;

    public CarPropertyAdapter(Context context, QueryList<Property> propertyList) {
        super(context, LAYOUT, propertyList);
        mPropertyList = propertyList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(LAYOUT, parent, false);
        }

        // A new Holder and fresh findViewById lookups are made on every call; the holder is not
        // stored in the view's tag.
        Holder holder = new Holder();
        final Property item = mPropertyList.get(position);
        holder.tvPropertyName = (TextView) convertView.findViewById(R.id.tvPropertyName);
        holder.spnrSingleProperty = (Spinner) convertView.findViewById(R.id.spnrSingleProperty);
        holder.actvAutocomplite = (MyAutocompliteTextView) convertView.findViewById(R.id.actvAutocomplite);
        holder.llLayout = (LinearLayout) convertView.findViewById(R.id.llLayout);


        String propertyName = item.getPropertyName();
        if (item.isPropertyRequired()) {
            propertyName += " *";
        }

        holder.tvPropertyName.setText(propertyName);

        // The "unknown" entry must be last and appear only once, even when the row is rebound
        QueryList<PropertyValue> propertyValues = item.getValues();
        if (propertyValues.isEmpty() || propertyValues.get(propertyValues.size() - 1).getValueId() != -1) {
            propertyValues.add(new PropertyValue(-1, getContext().getString(R.string.unknown)));
        }
        final int selectedValueId = item.getSelectedValueId();
        // Finds the value matching the stored id. When nothing matches, selected is null and both
        // widgets fall back to the unknown state.
        final PropertyValue selected = item.getValues().FirstOrDefault(a -> a.getValueId() == selectedValueId);

        // The size includes the unknown entry: 8 real values give 9 and a spinner, while 9 real
        // values give 10 and the autocomplete field.
        if (item.getValues().size() < 10) {
            holder.actvAutocomplite.setVisibility(View.GONE);
            holder.spnrSingleProperty.setVisibility(View.VISIBLE);
            setSpinnerView(holder, item, selected);
        } else {
            holder.spnrSingleProperty.setVisibility(View.GONE);
            holder.actvAutocomplite.setVisibility(View.VISIBLE);
            setTextView(holder, item, selected);
        }

        return convertView;
    }

    private void setTextView(Holder holder, Property item, PropertyValue selected) {
        final ArrayAdapter<PropertyValue> actvAdapter = new ArrayAdapter<PropertyValue>(getContext(), android.R.layout.simple_list_item_1, item.getValues());
        holder.actvAutocomplite.setAdapter(actvAdapter);
        // Only a real value (id 0 or above) is written as text. The -1 entry, or no match at all,
        // leaves the field empty with an "unknown" hint.
        if (selected != null && selected.getValueId() >= 0) {
            holder.actvAutocomplite.setText(selected.getValue());
        } else {
            holder.actvAutocomplite.setText("");
            holder.actvAutocomplite.setHint(getContext().getString(R.string.unknown));
        }

        // The position refers to the adapter's current, possibly filtered, items, so the value is
        // read from the adapter and not from the property list.
        holder.actvAutocomplite.setOnItemClickListener((p, v, t, id) -> {
            item.setSelectedValueId(actvAdapter.getItem(t).getValueId());
        });

        // A plain tap opens the full drop-down without any typing.
        holder.actvAutocomplite.setOnClickListener(v -> {
            MyAutocompliteTextView actv = (MyAutocompliteTextView) v;
            actv.showDropDown();
        });
    }

    private void setSpinnerView(Holder holder, Property item, final PropertyValue selected) {
        final QueryList<PropertyValue> values = item.getValues();
        final ArrayAdapter<PropertyValue> spnrAdapter = new ArrayAdapter<PropertyValue>(getContext(), android.R.layout.simple_spinner_item, values) {
            @Override
            public int getCount() {
                // Leaving out the last element keeps the trailing unknown entry out of the
                // spinner's list.
                return values.size() - 1; // Truncate the list
            }
        };

        spnrAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        holder.spnrSingleProperty.setAdapter(spnrAdapter);

        if (selected != null && selected.getValueId() >= 0) {
            int selectedPosition = spnrAdapter.getPosition(selected);
            holder.spnrSingleProperty.setSelection(selectedPosition);
        } else {
            // With no real selection, the spinner is set to the position of the trailing -1 entry,
            // which getCount leaves out of the list.
            holder.spnrSingleProperty.setSelection(values.size() - 1);
        }

        // Moves focus to the row layout on touch; returning false lets the spinner still handle
        // the touch and open.
        holder.spnrSingleProperty.setOnTouchListener((v, event) -> {
            holder.llLayout.requestFocus();
            return false;
        });

        holder.spnrSingleProperty.setOnItemSelectedListener(getItemSelectedListener(item, spnrAdapter));
    }

    /**
     * Writes the id of the chosen spinner item into the property; clearing the selection changes
     * nothing.
     */
    private AdapterView.OnItemSelectedListener getItemSelectedListener(Property item, ArrayAdapter<PropertyValue> adapter) {
        return new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                item.setSelectedValueId(adapter.getItem(position).getValueId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        };
    }

    public static class Holder {
        TextView tvPropertyName;
        Spinner spnrSingleProperty;
        MyAutocompliteTextView actvAutocomplite;
        LinearLayout llLayout;
    }
}
