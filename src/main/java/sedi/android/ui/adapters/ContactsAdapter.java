package sedi.android.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ru.dobrimir.driver.R;

import sedi.android.messaging.Contact;
import sedi.android.ui.MainViewManager;
import sedi.android.ui.PageType;
import sedi.android.ui.ThemeSelector;
import sedi.android.ui.ToastHelper;
import sedi.android.utils.linq.QueryList;
import sedi.driverclient.SeDiDriverClient;

public class ContactsAdapter extends ArrayAdapter<Contact>
{
	private Context m_context;
	private QueryList<Contact> m_contacts;
	
	public ContactsAdapter(Context context, QueryList<Contact> contacts) 
	{
		super(context, R.layout.list_item_contact, contacts);
		m_context = context;
		m_contacts = contacts;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Contact contact = m_contacts.get(position);
		
		final ViewHolder viewHolder;
		
		if (convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater)m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_item_contact, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.contactTextView = (TextView)convertView.findViewById(R.id.contactName);
            viewHolder.contactTextView.setTextSize(ThemeSelector.getTextSize() + 10);
            viewHolder.msgIconView = (ImageView)convertView.findViewById(R.id.nonReadMessage);
            
            convertView.setTag(new Object[] {viewHolder, contact});
		}
		else
		{
			viewHolder = (ViewHolder)((Object[])convertView.getTag())[0];
		}
		
		// устанавливаем заголовок
		viewHolder.contactTextView.setText(contact.GetName());
		viewHolder.contactTextView.setTextColor(ThemeSelector.getTextColor());
		convertView.setBackgroundColor(ThemeSelector.getBackgroundColor());
		
		// если сообщения отсутствуют
		if (contact.GetMessageCount() <= 0)
		{
			viewHolder.msgIconView.setVisibility(View.INVISIBLE);
		}
		else 
		{
			// если есть не прочитанные сообщения
			if (contact.HasNewMessage())
			{
				viewHolder.msgIconView.setVisibility(View.VISIBLE);
				viewHolder.msgIconView.setBackgroundResource(R.drawable.ic_email);
				viewHolder.msgIconView.setOnClickListener((view) -> {
					try
					{
						MainViewManager.GetInstance().ShowPage(PageType.MessagesPage);
						MainViewManager.GetInstance().showMessagesPage(contact);
					}
					catch (Exception exc)
					{
						ToastHelper.showError(126, exc);
					}
				});
			}
			else
			{
				viewHolder.msgIconView.setVisibility(View.VISIBLE);
				viewHolder.msgIconView.setBackgroundResource(R.drawable.ic_email_open);
			}
		}
		
		convertView.setOnClickListener((view) -> {
			MainViewManager.GetInstance().ShowPage(PageType.MessagesPage);
			MainViewManager.GetInstance().showMessagesPage(contact);
		});
		
		SeDiDriverClient.Instance.registerForContextMenu(convertView);
		
		return convertView;
	}
	
	static class ViewHolder
	{
		public TextView contactTextView;
		public ImageView msgIconView;
	}

}
