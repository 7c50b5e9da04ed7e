/*
 * Shows an array of parkings as a list of names on the theme background and text colors, reusing
 * row views through a holder stored in each view's tag.
 */
package sedi.android.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.dobrimir.driver.R;

import sedi.android.ui.ThemeSelector;

/**
 * Адаптер для отображения списка парковок
 */

public class ParkingsAdapter extends ArrayAdapter<Parking>
{

    private Context m_context;
    /**
     * The same array is given to the superclass; getView reads names from it directly and not
     * through getItem.
     */
    private Parking[] m_parkings;

    public ParkingsAdapter(Context context, Parking[] parkings)
    {
        super(context, R.layout.parkinglistviewitem, parkings);
        m_context = context;
        m_parkings = parkings;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final ViewHolder viewHolder;

        if (convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.parkinglistviewitem, parent, false);
			viewHolder = new ViewHolder();

            viewHolder.linearLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout);
            // Theme colors are applied only when a row is inflated, so a reused row keeps the
            // colors it was given then.
            viewHolder.linearLayout.setBackgroundColor(ThemeSelector.getBackgroundColor());
            viewHolder.parkingNameView = (TextView) convertView.findViewById(R.id.ItemText);
            viewHolder.parkingNameView.setTextColor(ThemeSelector.getTextColor());

            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Only the name is set on every bind. It is read from the array by position, so the
        // position must be within the array's length.
        viewHolder.parkingNameView.setText(m_parkings[position].GetParkingName());

        return convertView;
    }

    static class ViewHolder
    {
        public LinearLayout linearLayout;
        public TextView parkingNameView;
    }

}
