/*
 * Shows the points of a route, one row per address, with a numbered map-point icon beside each row
 * and the first address in bold. The constructor may append a fallback entry to the caller's list
 * before any row is drawn, and getView then reads rows from that same list.
 */
package sedi.android.ui.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import ru.dobrimir.driver.R;

import sedi.android.ui.ThemeSelector;
import sedi.android.utils.linq.QueryList;

public class AddressAdapter extends ArrayAdapter<String> {
    private static final int LAYOUT = R.layout.item_address;
    private Context mContext;
    private QueryList<String> mAddreses;

    public AddressAdapter(Context context, QueryList<String> addreses) {
        super(context, LAYOUT, addreses);
        mContext = context;
        mAddreses = addreses;
        // With exactly one address a by_instruction entry is appended, so the list shows a second
        // point; this changes the QueryList the caller passed in.
        if (mAddreses.size() == 1) {
            mAddreses.add(context.getString(R.string.by_instruction));
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = new ViewHolder();
        String address = mAddreses.get(position);

        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(LAYOUT, parent, false);

        viewHolder.tvAddress = view.findViewById(R.id.tvAddress);
        viewHolder.ivIcon = view.findViewById(R.id.ivIcon);
        // Icons are numbered from 1, so row 0 gets ic_map_point_1, row 1 gets ic_map_point_2, and
        // so on.
        viewHolder.ivIcon.setImageDrawable(getIcon(1 + position));
        viewHolder.tvAddress.setText(address);
        viewHolder.tvAddress.setTextSize(ThemeSelector.getTextSize());
        viewHolder.tvAddress.setTextColor(ThemeSelector.getTextColor());

        // делаем первый (откуда едем) жирным
        if (position == 0) {
            viewHolder.tvAddress.setTypeface(null, Typeface.BOLD);
        }

        return view;
    }

    private Drawable getIcon(int i) {
        Resources resources = mContext.getResources();
        // getIdentifier returns 0 when no drawable has that name, and then null is returned, so
        // rows past the last icon resource have no icon.
        int id = resources.getIdentifier("ic_map_point_" + i, "drawable", mContext.getPackageName());
        return id > 0 ? ContextCompat.getDrawable(mContext, id) : null;
    }

    static class ViewHolder {
        ImageView ivIcon;
        TextView tvAddress;
    }
}
