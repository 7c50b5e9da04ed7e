/*
 * Binds a list of StatusInfo items to rows that show an icon and a caption. Each row is a
 * LinearLayout that wraps the inflated row layout and is reused when the list passes it back.
 * After binding, each row is themed for day or night mode.
 */
package sedi.android.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import ru.dobrimir.driver.R;

import sedi.driverclient.SeDiDriverClient;

public class StatusItemDataAdapter extends ArrayAdapter<StatusInfo>
{
	private int viewResourceId = 0;
	
	public StatusItemDataAdapter(Context context,
			int textViewResourceId,
			List<StatusInfo> data)
	{
		super(context, textViewResourceId, data);
		this.viewResourceId = textViewResourceId;
	}
	
	public View getView(int position, View convertView, ViewGroup parent)
	{
		LinearLayout viewItem;

		if ( convertView == null )
		{
			// A new wrapper is made and the row layout inflated into it; a recycled view is cast
			// to LinearLayout below, so it must be one of these wrappers.
			viewItem = new LinearLayout(getContext());
			String inflater = Context.LAYOUT_INFLATER_SERVICE;
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(inflater);
			vi.inflate(this.viewResourceId, viewItem, true);
		}
		else viewItem = (LinearLayout)convertView;
		
		try
		{
			ImageView statusImage = (ImageView)viewItem.findViewById(R.id.statusImage);
			TextView statusCaption = (TextView)viewItem.findViewById(R.id.statusCaption);
			
			StatusInfo statusInfo = this.getItem(position);
			// A null item returns the row without binding it.
			if(statusInfo==null) return viewItem;
			
			if(statusImage!=null)
			{
				// An image id of -1 clears the icon instead of loading a resource.
				if(statusInfo.getStatusImage()==-1)
					statusImage.setImageDrawable(null);
				else
					statusImage.setImageResource(statusInfo.getStatusImage());
			}

			if(statusCaption!=null) statusCaption.setText(statusInfo.getStatusText());

			ThemeSelector.StatusListId(viewItem, SeDiDriverClient.Instance.NightMode());
		}
		catch(Exception ex)
		{
			// Any binding failure is shown in a toast, and the row is still returned.
			ToastHelper.showError(123, ex);
		}
		
		return viewItem;
	}
}
