/*
 * Shows announcement messages as a RecyclerView list, newest first, each row with a confirm
 * button. The constructor sorts the caller's list in place and keeps that same list, so the
 * adapter and every holder share it. Each holder binds its views once, styles them from the theme
 * settings and fills in the title, text and date on every bind. Pressing confirm sends a Read
 * status to the server in a background job. If that succeeds, the message is marked read, removed
 * from the shared list and the rows are redrawn; the empty-list callback runs once nothing is
 * left.
 */
package sedi.android.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.util.Collections;

import ru.dobrimir.driver.R;

import sedi.android.async.IAction;
import sedi.android.async.MyAsyncTask.AsyncJob;
import sedi.android.messaging.MessageInfo;
import sedi.android.messaging.MessageStatus;
import sedi.android.net.ServerConnection;
import sedi.android.ui.AlertMessage;
import sedi.android.ui.ThemeSelector;
import sedi.android.utils.linq.QueryList;
import sedi.configuration.Prefs;
import sedi.driverclient.SeDiDriverClient;

public class RVAdsAdapter extends RecyclerView.Adapter<RVAdsAdapter.Holder> {
    private final QueryList<MessageInfo> mAdsMessages;
    private final IAction mActionOnEmptyAdapter;
    /**
     * Read once when the adapter is built, so later changes to the preference do not reach holders
     * made by this adapter.
     */
    private boolean IS_NIGHT_MODE = Prefs.getBool("NIGHT_MODE");

    public RVAdsAdapter(QueryList<MessageInfo> adsMessages, IAction action_on_empty) {
        this.mAdsMessages = adsMessages;
        // The comparator puts o2 before o1, so a message with a later date sorts ahead of an
        // earlier one.
        Collections.sort(this.mAdsMessages, (o1,o2) -> o2.GetMessageDate().compareTo(o1.GetMessageDate()));

        this.mActionOnEmptyAdapter = action_on_empty;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ads_message, parent, false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // The whole list and the callback go to the holder so the confirm action can remove its
        // own message and notice when the list becomes empty.
        holder.attach(this.mAdsMessages, this.mAdsMessages.get(position), this.mActionOnEmptyAdapter);

    }

    @Override
    public int getItemCount() {
        return mAdsMessages.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        @BindView(R.id.cvView)
        CardView cvView;
        @BindView(R.id.tvTitle)
        TextView tvTitle;
        @BindView(R.id.tvMessage)
        TextView tvMessage;
        @BindView(R.id.tvDateTime)
        TextView tvDateTime;
        @BindView(R.id.btnConfirm)
        Button btnConfirm;

        private final View mView;
        private final Unbinder mUnbinder;

        public Holder(View itemView) {
            super(itemView);
            mView = itemView;
            // Binding must come before updateViewsColor, which uses the bound fields and would
            // otherwise see them as null.
            mUnbinder = ButterKnife.bind(this, itemView);

            updateViewsColor();
            SeDiDriverClient.Instance.registerForContextMenu(itemView);
        }

        @Override
        protected void finalize() throws Throwable {
            mUnbinder.unbind();
            super.finalize();
        }

        public void attach(QueryList<MessageInfo> adsMessages, MessageInfo msgInfo, IAction action_on_empty) {
            StringBuilder sbTitle = new StringBuilder();
            // The title depends on the id of the contact group the message came from
            switch (msgInfo.getContact().GetId()) {
                case -3:
                    sbTitle.append(SeDiDriverClient.Instance.getResources().getString(R.string.important_announcement));
                    break;
                case -2:
                    sbTitle.append(SeDiDriverClient.Instance.getResources().getString(R.string.announcement));
                    break;
                case -5:
                    sbTitle.append(SeDiDriverClient.Instance.getResources().getString(R.string.claim));
                    break;
                // Every contact id other than -3 and -5 gets the same announcement title as -2.
                default:
                    sbTitle.append(SeDiDriverClient.Instance.getResources().getString(R.string.announcement));
                    break;
            }
            tvTitle.setText(sbTitle.toString());
            String message = msgInfo.GetMessageText();
            tvMessage.setText(message);
            // The pattern gives day.month.four-digit year, then 24-hour hours and minutes.
            tvDateTime.setText(msgInfo.GetMessageDate().toString("dd.MM.yyyy HH:mm"));

            // The listener is replaced on every bind, so a recycled holder confirms the message it
            // is showing now, not the one it showed before.
            btnConfirm.setOnClickListener(v -> sendConfirmStatus(adsMessages, msgInfo, action_on_empty));

            // The row's view carries its current message as its tag.
            mView.setTag(msgInfo);
        }

        private void updateViewsColor() {
            // The card colour follows the night-mode flag; the theme text colour is applied to the
            // message and date but not the title.
            cvView.setCardBackgroundColor(IS_NIGHT_MODE ? Color.parseColor("#424242"):Color.parseColor("#EEEEEE"));
            int text_size = ThemeSelector.getTextSize();
            int text_color = ThemeSelector.getTextColor();

            tvTitle.setTextSize(text_size);
            tvMessage.setTextSize(text_size);
            tvMessage.setTextColor(text_color);

            // The date is two size units smaller than the other text, for example 14 when the
            // theme size is 16.
            tvDateTime.setTextSize(text_size - 2);
            tvDateTime.setTextColor(text_color);

            btnConfirm.setTextSize(ThemeSelector.getButtonTextSize());
        }


        /**
         * Отсылает на сервер подтверждение о прочтении сообщения и удаляет его из списка
         */
        public void sendConfirmStatus(QueryList<MessageInfo> adsMessages, MessageInfo msgInfo, IAction action_on_empty) {
            final ServerConnection connection = SeDiDriverClient.Instance.getConnection();

            // Without a connection the method returns silently: no alert is shown and the message
            // stays in the list.
            if (connection == null) {
                return;
            }
            // This context, taken from the row's view, drives both the progress indicator and the
            // failure alerts.
            final Context context = Holder.this.mView.getContext();

            AsyncJob.Builder<Boolean> asyncJobBuilder = new AsyncJob.Builder<>();
            asyncJobBuilder
                    .withProgress(context,null)
                    .doWork(() -> {
                        // Send errors are caught and yield false, so they keep the message and
                        // show the failure alert; onFailure covers only errors outside this block.
                        try {
                            connection.sendDataMessageStatus(String.valueOf(msgInfo.GetMessageId()), MessageStatus.Read.name());
                            return true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return false;
                    })
                    .onSuccess(v -> {
                        if (v) {
                            // The local removal happens only after the server accepted the status,
                            // so a failed send leaves the row in place for another try.
                            this.updateState(adsMessages, msgInfo, action_on_empty);
                        } else {
                            AlertMessage.show(context, context.getString(R.string.not_succeeded_confirm_reading));
                        }
                    })
                    .onFailure(e -> AlertMessage.show(context, context.getString(R.string.not_succeeded_confirm_reading)))
                    .buildAndExecute();
        }

        private void updateState(QueryList<MessageInfo> adsMessages, MessageInfo msgInfo, IAction action_on_empty) {
            // The contact records the message as read before the row disappears from the list.
            msgInfo.getContact().markAdsAsRead(msgInfo.GetMessageId());

            adsMessages.remove(msgInfo);
            // A full refresh is used because the holder does not track the removed row's position.
            RVAdsAdapter.this.notifyDataSetChanged();

            // The callback fires only when this removal left the list empty and a callback was
            // given; it receives null.
            if (adsMessages.isEmpty() && action_on_empty != null) {
                action_on_empty.action(null);
            }
        }
    }
}
