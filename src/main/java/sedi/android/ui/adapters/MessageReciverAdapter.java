/*
 * Builds rows for a list of message receivers, each with the receiver's name in the theme text
 * color and an icon for the receiver's status. Row views are reused through a holder kept in the
 * view's tag. Drivers have their status icon hidden; every other receiver shows it.
 */
package sedi.android.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ru.dobrimir.driver.R;

import sedi.android.messaging.MessageReceiver;
import sedi.android.ui.ThemeSelector;
import sedi.android.ui.ToastHelper;
import sedi.android.utils.linq.QueryList;

/**
 * Адаптер для размещения списка получателей сообщения
 */

public class MessageReciverAdapter extends ArrayAdapter<MessageReceiver> 
{

	Context m_context;
	QueryList<MessageReceiver> m_messageReceivers;
	
	public MessageReciverAdapter(Context context, QueryList<MessageReceiver> messageReceivers) 
	{
		super(context, R.layout.receiverlistitem, messageReceivers);
		m_messageReceivers = messageReceivers;
		m_context = context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		
		try
		{
		
			MessageReceiver messageReceiver = m_messageReceivers.get(position);
			
			final ViewHolder viewHolder;
			
			if (convertView == null)
			{
				LayoutInflater inflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            convertView = inflater.inflate(R.layout.receiverlistitem, parent, false);
	            viewHolder = new ViewHolder();
	            viewHolder.reciverName = (TextView) convertView.findViewById(R.id.ReceiverName);
	            viewHolder.reciverStatus = (ImageView) convertView.findViewById(R.id.StatusImage);
	            // Index 0 of the tag array holds the holder, which is the only part reuse reads.
	            // Index 1 is the receiver the view was first built for and is not updated when the
	            // view is reused.
	            convertView.setTag(new Object[] {viewHolder, messageReceiver});
			}
			else
			{
				viewHolder = (ViewHolder)((Object[])convertView.getTag())[0];
			}
			
			viewHolder.reciverName.setText(messageReceiver.getReceiverName());
			viewHolder.reciverName.setTextColor(ThemeSelector.getTextColor());
			
			String status = messageReceiver.getReceiverStatus();
			int statusResourceId = 0;
			// Statuses are matched ignoring case; any other text, such as "Offline", gets the
			// generic dispatcher icon.
			if (status.equalsIgnoreCase("NotWork"))
			{
				statusResourceId = R.drawable.dispatchernotwork;
			}
			else if (status.equalsIgnoreCase("Work"))
			{
				statusResourceId = R.drawable.dispatcherwork;
			}
			else if (status.equalsIgnoreCase("IncomingCall"))
			{
				statusResourceId = R.drawable.dispatcherincomingcall;
			}
			else if (status.equalsIgnoreCase("OutgoingCall"))
			{
				statusResourceId = R.drawable.dispatcheroutgoingcall;
			}
			else if (status.equalsIgnoreCase("Pause"))
			{
				statusResourceId = R.drawable.dispatcherpause;
			}
			else
			{
				statusResourceId = R.drawable.dispatcher;
			}
			if (statusResourceId != 0)
			{
				viewHolder.reciverStatus.setImageResource(statusResourceId);
			}
			
			// для водителей иконка статуса скрывается
			if (messageReceiver.getIsDriver())
			{
				// INVISIBLE rather than GONE keeps the icon's space, so driver names stay aligned
				// with the others. Visibility is set both ways because views are recycled.
				viewHolder.reciverStatus.setVisibility(View.INVISIBLE);
			}
			else
			{
				viewHolder.reciverStatus.setVisibility(View.VISIBLE);
			}
			
			return convertView;
		}
		catch (Exception exc)
		{
			// Any failure while binding, such as a null status, is reported through ToastHelper
			// with 127, and an empty View is returned so the list can still draw the other rows.
			ToastHelper.showError(127, exc);
			return new View(getContext());
		}
	}
	
	static class ViewHolder
	{
		TextView reciverName;
		ImageView reciverStatus;
	}

}
