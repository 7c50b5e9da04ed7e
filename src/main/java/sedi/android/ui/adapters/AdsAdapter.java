/*
 * Shows announcement messages as cards, each with a title picked by the sender contact's id and a
 * confirm button. Pressing confirm reports the message as Read to the server through an AsyncJob
 * with a progress dialog. On success the message is marked read on its contact and removed from
 * the list, and once the list is empty the callback from the constructor runs. Card colors and
 * text sizes come from ThemeSelector and from the night-mode pref.
 */
package sedi.android.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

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

/**
 * Raw ArrayAdapter: getCount and getView both read mMessageInfos directly, so that list is the
 * only source of rows.
 */
public class AdsAdapter extends ArrayAdapter {
    private QueryList<MessageInfo> mMessageInfos;
    private Context mContext;
    private final IAction mActionEmptyAdapter;

    /**
     * Read once when the adapter is created, so a change of the night-mode pref shows only in a
     * new adapter.
     */
    private boolean IS_NIGHT_MODE = Prefs.getBool("NIGHT_MODE");

    public AdsAdapter(Context context, QueryList<MessageInfo> messageInfos, IAction onEmptyAdapter) {
        super(context, R.layout.item_ads_message, messageInfos);
        mContext = context;
        mActionEmptyAdapter = onEmptyAdapter;
        mMessageInfos = messageInfos;
    }

    @Override
    public int getCount() {
        // Size is read from the same list that updateState removes from, so a confirmed card is
        // gone after notifyDataSetChanged.
        return mMessageInfos.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageInfo messageInfo = mMessageInfos.get(position);
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ads_message, parent, false);
        Holder holder = new Holder(view);
        StringBuilder titleText = new StringBuilder();
        // the contact id tells the kind of the message
        switch (messageInfo.getContact().GetId()) {
            // -2 and any id not listed give the plain announcement title, -3 gives
            // important_announcement and -5 gives claim.
            case -2:
                titleText.append(mContext.getResources().getString(R.string.announcement));
                break;
            case -3:
                titleText.append(mContext.getResources().getString(R.string.important_announcement));
                break;
            case -5:
                titleText.append(mContext.getResources().getString(R.string.claim));
                break;
            default:
                titleText.append(mContext.getResources().getString(R.string.announcement));
                break;
        }

        holder.tvTitle.setText(titleText.toString());
        holder.tvMessage.setText(messageInfo.GetMessageText());
        holder.tvDateTime.setText(messageInfo.GetMessageDate().toString("dd.MM.yyyy HH:mm"));

        holder.btnConfirm.setOnClickListener(v -> sendConfirmStatus(messageInfo));
        return view;
    }

    private void sendConfirmStatus(MessageInfo messageInfo) {
        ServerConnection serverConnection = SeDiDriverClient.Instance.getConnection();
        // Without a server connection the tap does nothing: no progress, no alert, and the message
        // stays.
        if (serverConnection == null) {
            return;
        }

        new AsyncJob
                .Builder<Boolean>()
                .withProgress(mContext, null)
                .doWork(() -> {
                    // A send error is turned into false here, so it reaches onSuccess. A false
                    // result leaves the message in place and shows an alert.
                    try {
                        serverConnection.sendDataMessageStatus(String.valueOf(messageInfo.GetMessageId()), MessageStatus.Read.name());
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    }
                })
                .onSuccess(result -> {
                    if (result) {
                        updateState(messageInfo);
                    } else {
                        AlertMessage.show(mContext, mContext.getString(R.string.not_succeeded_confirm_reading));
                    }
                })
                .onFailure(throwable -> {
                    AlertMessage.show(mContext, mContext.getString(R.string.not_succeeded_confirm_reading));
                })
                .buildAndExecute();
    }

    private void updateState(MessageInfo messageInfo) {
        // The message is marked read on its contact before it is removed, so both the contact and
        // this list drop it.
        messageInfo.getContact().markAdsAsRead(messageInfo.GetMessageId());
        mMessageInfos.remove(messageInfo);
        notifyDataSetChanged();
        // The empty callback runs only on the removal that empties the list, and only if one was
        // given.
        if (mMessageInfos.isEmpty()) {
            if (mActionEmptyAdapter != null) {
                mActionEmptyAdapter.action(null);
            }
        }
    }

    public class Holder {
        CardView cvView;
        TextView tvTitle;
        TextView tvDateTime;
        TextView tvMessage;
        Button btnConfirm;

        public Holder(View view) {
            cvView = view.findViewById(R.id.cvView);
            // Inner class, not static, because it reads the adapter's IS_NIGHT_MODE field to
            // choose the card color.
            cvView.setCardBackgroundColor(IS_NIGHT_MODE ? Color.parseColor("#424242") : Color.parseColor("#EEEEEE"));
            tvTitle = view.findViewById(R.id.tvTitle);
            tvTitle.setTextSize(ThemeSelector.getTextSize());
            tvMessage = view.findViewById(R.id.tvMessage);
            tvMessage.setTextColor(ThemeSelector.getTextColor());
            tvMessage.setTextSize(ThemeSelector.getTextSize());
            tvDateTime = view.findViewById(R.id.tvDateTime);
            tvDateTime.setTextColor(ThemeSelector.getTextColor());
            // The date text is drawn two size units smaller than the theme text size.
            tvDateTime.setTextSize(ThemeSelector.getTextSize() - 2);
            btnConfirm = view.findViewById(R.id.btnConfirm);
            btnConfirm.setTextSize(ThemeSelector.getButtonTextSize());
        }
    }
}
