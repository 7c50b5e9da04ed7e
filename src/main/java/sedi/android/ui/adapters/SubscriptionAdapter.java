/*
 * Lists driver order subscriptions through an ArrayAdapter, with the same row content as
 * RVSubscriptionAdapter's Holder: time or minutes, from/to addresses, costs and a Rush highlight.
 * getView inflates and fills a fresh row on every call, ignoring convertView, and stores a
 * ViewHolder plus the subscription as the row tag. getCount and getView read mFiltredSubscription,
 * which the Filter replaces with the turned-on subset; tapping a row opens the Rush or Prelim
 * screen for its id.
 */
package sedi.android.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.dobrimir.driver.R;

import sedi.android.subscription.DriverSubscriptionForOrderType;
import sedi.android.subscription.MobileDriverSubscriptionForOrder;
import sedi.android.ui.ThemeSelector;
import sedi.android.ui.ToastHelper;
import sedi.android.utils.linq.QueryList;
import sedi.driverclient.SeDiDriverClient;
import sedi.driverclient.activities.subscription_activity.SubscriptionPrelimActivity;
import sedi.driverclient.activities.subscription_activity.SubscriptionRushActivity;

public class SubscriptionAdapter extends ArrayAdapter<MobileDriverSubscriptionForOrder> {

    private Context mContext;
    private QueryList<MobileDriverSubscriptionForOrder> mSubscription;

    /**
     * Starts as the same list passed to super. ArrayAdapter's own getItem still reads that list,
     * while only getCount and getView here follow this field after a filter.
     */
    private QueryList<MobileDriverSubscriptionForOrder> mFiltredSubscription;

    public SubscriptionAdapter(Context context, QueryList<MobileDriverSubscriptionForOrder> subscription) {
        super(context, R.layout.subscription_list_item, subscription);

        mContext = context;

        mSubscription = subscription;

        mFiltredSubscription = subscription;
    }

    @Override
    public int getCount() {
        return mFiltredSubscription.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final MobileDriverSubscriptionForOrder subscription = mFiltredSubscription.get(position);

        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new row is inflated every time and convertView is never reused, so holder setup and
        // theme sizes are redone on each call.
        View view = inflater.inflate(R.layout.subscription_list_item, parent, false);

        ViewHolder viewHolder = new ViewHolder();

        viewHolder.tvDescription = (TextView) view.findViewById(R.id.tvDescription);
        viewHolder.tvDescription.setTextColor(ThemeSelector.getTextColor());
        viewHolder.tvDescription.setTextSize(ThemeSelector.getTextSize() + 3);

        viewHolder.tvAddress = (TextView) view.findViewById(R.id.tvAddress);
        viewHolder.tvAddress.setTextColor(ThemeSelector.getTextColor());
        viewHolder.tvAddress.setTextSize(ThemeSelector.getTextSize());

        viewHolder.tvInfo = (TextView) view.findViewById(R.id.tvInfo);
        viewHolder.tvInfo.setTextColor(ThemeSelector.getTextColor());
        viewHolder.tvInfo.setTextSize(ThemeSelector.getTextSize());

        viewHolder.llBackground = (LinearLayout) view.findViewById(R.id.llBackground);

        // Prelim color is the default; only turned-on Rush subscriptions override it below.
        viewHolder.llBackground.setBackgroundColor(ThemeSelector.SubscriptionPrelimBackground());

        // The tag pairs the holder with the subscription as a two-element Object[] for code that
        // reads the row later.
        view.setTag(new Object[]{viewHolder, subscription});

        if (subscription.Type == DriverSubscriptionForOrderType.Rush) {
            if (subscription.TurnedOn)
                viewHolder.llBackground.setBackgroundColor(ThemeSelector.SubscriptionRushTurnedOnBackground());

            viewHolder.tvDescription.setText(String.format(mContext.getString(R.string.SubscriptionTimeFormat), subscription.MinutesToOrder));
        } else {
            viewHolder.tvDescription.setText(String.format("%s - %s", subscription.TimeFrom, subscription.TimeTo));
        }

        // Null addresses are replaced on the subscription itself, so the length checks below
        // cannot fail on null.
        if (subscription.AddressStringTo == null) {
            subscription.AddressStringTo = "";
        }

        if (subscription.AddressString == null) {
            subscription.AddressString = "";
        }

        // Five characters or fewer count as no address: length 5 shows CurrentPlace, length 6
        // shows "address (Radius)"; the destination uses AnyPlace and DestinationPointRadius the
        // same way.
        String fromString = subscription.AddressString.length() <= 5 ? mContext.getString(R.string.CurrentPlace) :
                String.format("%s (%s)", subscription.AddressString, subscription.Radius);

        String toString = subscription.AddressStringTo.length() <= 5 ? mContext.getString(R.string.AnyPlace) :
                String.format("%s (%s)", subscription.AddressStringTo, subscription.DestinationPointRadius);

        viewHolder.tvAddress.setText(Html.fromHtml(String.format(mContext.getString(R.string.SubscriptionFromToFormat), fromString, toString)));

        viewHolder.tvInfo.setText(Html.fromHtml(String.format(mContext.getString(R.string.SubscritptionCostFormat), String.valueOf(subscription.KilometerCost), String.valueOf(subscription.MinuteCost))));

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowSubscription(subscription);
            }
        });

        return view;
    }

    private void ShowSubscription(MobileDriverSubscriptionForOrder subscription) {
        try {
            Intent intent;

            if (subscription.Type == DriverSubscriptionForOrderType.Rush) {

                // Intents are built and started from SeDiDriverClient.Instance, not mContext, so
                // the adapter's own context only serves inflation and strings.
                intent = new Intent(SeDiDriverClient.Instance, SubscriptionRushActivity.class);
            } else {

                intent = new Intent(SeDiDriverClient.Instance, SubscriptionPrelimActivity.class);
            }

            intent.putExtra("id", subscription.SubscriptionId);

            SeDiDriverClient.Instance.startActivity(intent);

        } catch (Exception ex) {
            // Failures become an error toast rather than reaching the click handler.
            ToastHelper.ShowError(128, ex.toString());
        }
    }

    @Override
    public Filter getFilter() {

        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults results = new FilterResults();

                // The constraint text is not used; each run keeps only subscriptions with TurnedOn
                // set from the full mSubscription list, so repeated runs give the same subset.
                QueryList<MobileDriverSubscriptionForOrder> orderQueryList = mSubscription.Where(i -> i.TurnedOn);

                results.values = orderQueryList;
                results.count = orderQueryList.size();

                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults results) {
                // Only this field changes; notifyDataSetChanged then redraws using the filtered
                // count and items.
                mFiltredSubscription = (QueryList<MobileDriverSubscriptionForOrder>) results.values;

                notifyDataSetChanged();
            }
        };
    }

    /**
     * Plain holder for the four row views, kept in the row tag; getView fills a new one on each
     * call.
     */
    static class ViewHolder {

        public TextView tvDescription;
        public TextView tvAddress;
        public TextView tvInfo;
        public LinearLayout llBackground;
    }
}
