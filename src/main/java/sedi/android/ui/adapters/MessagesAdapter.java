/*
 * Renders chat messages as bubbles. Incoming messages show the sender name and get a right margin;
 * outgoing messages hide the name and get a left margin; each kind has its own background. Message
 * text is parsed as HTML with clickable links, and every row is registered for the client
 * instance's context menu.
 */
package sedi.android.ui.adapters;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.dobrimir.driver.R;

import sedi.android.messaging.MessageInfo;
import sedi.android.ui.ThemeSelector;
import sedi.android.utils.linq.QueryList;
import sedi.driverclient.SeDiDriverClient;

public class MessagesAdapter extends ArrayAdapter<MessageInfo> 
{

	private Context m_context;
	private QueryList<MessageInfo> m_messages;
	
	public MessagesAdapter(Context context, QueryList<MessageInfo> messages) 
	{
		super(context, R.layout.messagelistitem, messages);
		m_context = context;
		m_messages = messages;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		MessageInfo message = m_messages.get(position);
		// convertView is ignored and a fresh row is inflated on each call, so settings such as the
		// hidden name never carry over to another message.
		convertView = ((LayoutInflater)m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.messagelistitem, parent, false);
		ViewHolder vh = new ViewHolder();
		vh.tvContactName = (TextView) convertView.findViewById(R.id.tvContactName);
		vh.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
		vh.tvText = (TextView) convertView.findViewById(R.id.tvText);
		vh.tvText.setMovementMethod(LinkMovementMethod.getInstance());
		vh.llBackground = (LinearLayout) convertView.findViewById(R.id.llBackground);
		convertView.setTag(new Object[] {vh, message});

		// Name and date use a smaller size once the theme size reaches 20: 22 becomes 17, while 18
		// stays 18. The message text keeps the full theme size.
		int size = ThemeSelector.getTextSize();
		if (size >= 20)
		{
			size -= 5;
		}
		// устанавливаем имя отправителя
		if (message.IsIncoming())
		{
			vh.tvContactName.setText(message.getContact().GetName());
			vh.tvContactName.setTextSize(size);
		}
		else
		{
			vh.tvContactName.setVisibility(View.GONE);
		}

		// устанавливаем текст сообщения
		vh.tvText.setText(Html.fromHtml(message.GetMessageText()));
		vh.tvText.setTextSize(ThemeSelector.getTextSize());

		// устанавливаем дату получения сообщения
		vh.tvDate.setText(message.GetMessageDate().toString("dd.MM.yyyy HH:mm"));
		vh.tvDate.setTextSize(size);

		// устанавливаем background для сообщения
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		if (message.IsIncoming())
		{
			// setMargins takes pixels; the 50 offset on the far side places incoming and outgoing
			// bubbles on opposite sides.
			p.setMargins(0, 0, 50, 0);
		}
		else
		{
			p.setMargins(50, 0, 0, 0);
		}
		vh.llBackground.setLayoutParams(p);

		vh.llBackground.setBackgroundResource(message.IsIncoming() ? R.drawable.chat_element_other : R.drawable.chat_element_my);
		
		// The row's tag carries the holder and the message alongside this context-menu
		// registration.
		SeDiDriverClient.Instance.registerForContextMenu(convertView);
		
		return convertView;
	}
	
	static class ViewHolder
	{
		public LinearLayout llBackground;
		public TextView tvContactName;
		public TextView tvText;
		public TextView tvDate;
	}

}
