/*
 * Shows chat messages in a RecyclerView, reading rows straight from the QueryList it was given.
 * Each Holder binds its views through ButterKnife and sets text sizes from ThemeSelector once;
 * attach then fills one message per bind and places incoming messages on the left with the
 * other-party bubble, outgoing ones on the right with the own bubble.
 */
package sedi.android.ui.adapters;

import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.util.Collections;

import ru.dobrimir.driver.R;

import sedi.android.messaging.MessageInfo;
import sedi.android.ui.ThemeSelector;
import sedi.android.utils.linq.QueryList;
import sedi.driverclient.SeDiDriverClient;

public class RVMessageAdapter extends RecyclerView.Adapter<RVMessageAdapter.Holder> {
    private static final int LAYOUT_RES = R.layout.messagelistitem;

    /**
     * Held by reference, not copied, so sortMessages reorders the caller's list as well.
     */
    private final QueryList<MessageInfo> mMessages;

    public RVMessageAdapter(QueryList<MessageInfo> messages) {
        mMessages = messages;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(LAYOUT_RES, parent, false);

        return new Holder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        MessageInfo messageInfo = mMessages.get(position);

        holder.attach(messageInfo);
    }

    @Override
    public int getItemCount() {
        return mMessages.size();
    }

    public void sortMessages() {
        // Comparing o2 to o1 puts the latest date first; the sort is in place and does not notify,
        // so the caller must refresh the adapter afterwards.
        Collections.sort(mMessages, (o1, o2) -> o2.GetMessageDate().compareTo(o1.GetMessageDate()));
    }

    class Holder extends RecyclerView.ViewHolder {
        private final View mView;
        private final Unbinder mUnbinder;

        @BindView(R.id.llBackground)
        LinearLayout llBackground;
        @BindView(R.id.tvContactName)
        TextView tvContactName;
        @BindView(R.id.tvDate)
        TextView tvDate;
        @BindView(R.id.tvText)
        TextView tvText;

        public Holder(@NonNull View itemView) {
            super(itemView);
            mView = itemView;
            // Binding comes before updateViewsColor, which reads tvText and tvContactName.
            mUnbinder = ButterKnife.bind(this, itemView);
            updateViewsColor();
            SeDiDriverClient.Instance.registerForContextMenu(mView);
        }

        private void updateViewsColor() {
            // Makes links in the HTML message text tappable.
            tvText.setMovementMethod(LinkMovementMethod.getInstance());
            int contatcNameTextSize = ThemeSelector.getTextSize();
            // From 20 up the contact name shrinks by 5 to stay below the message text: theme size
            // 22 gives 17, while 18 stays 18.
            if (contatcNameTextSize >= 20) {
                contatcNameTextSize -= 5;
            }

            tvContactName.setTextSize(contatcNameTextSize);
            tvText.setTextSize(ThemeSelector.getTextSize());
            tvContactName.setTextSize(contatcNameTextSize);
        }

        public void attach(MessageInfo messageInfo) {
            tvContactName.setText(messageInfo.getContact().GetName());

            tvContactName.setVisibility(messageInfo.IsIncoming() ? View.VISIBLE : View.GONE);

            // The message text is parsed as HTML, so tags in it render rather than show as plain
            // characters.
            tvText.setText(Html.fromHtml(messageInfo.GetMessageText()));

            tvDate.setText(messageInfo.GetMessageDate().toString("dd.MM.yyyy HH:mm"));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            boolean isIncoming = messageInfo.IsIncoming();

            // Incoming gets left 0 and right 50 pixels and so hugs the left edge; outgoing gets
            // left 50 and right 0 and hugs the right.
            params.setMargins(isIncoming ? 0 : 50, 0, !isIncoming ? 0 : 50, 0);

            llBackground.setLayoutParams(params);

            int resourceId = messageInfo.IsIncoming() ? R.drawable.chat_element_other : R.drawable.chat_element_my;

            llBackground.setBackgroundResource(resourceId);

            // The tag lets code that later receives this view, such as a context menu handler, get
            // back the bound message.
            mView.setTag(messageInfo);

            SeDiDriverClient.Instance.registerForContextMenu(mView);
        }

        @Override
        protected void finalize() throws Throwable {
            mUnbinder.unbind();
            super.finalize();
        }
    }
}
