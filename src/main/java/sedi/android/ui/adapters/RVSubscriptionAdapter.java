/*
 * Lists driver order subscriptions in a RecyclerView and opens the matching screen on tap. Rows
 * come from mFiltredSubscription, which starts as the full list and is swapped for the turned-on
 * subset when the Filter from getFilter runs. Each Holder sets theme colors and sizes once; attach
 * then writes the time window or minutes-to-order, the from/to addresses and the costs, and wires
 * click and context menu. Rush subscriptions open SubscriptionRushActivity and all others
 * SubscriptionPrelimActivity, passing the id as the "id" extra.
 */
package sedi.android.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import ru.dobrimir.driver.R;

import sedi.android.subscription.DriverSubscriptionForOrderType;
import sedi.android.subscription.MobileDriverSubscriptionForOrder;
import sedi.android.ui.ThemeSelector;
import sedi.android.ui.ToastHelper;
import sedi.android.utils.linq.QueryList;
import sedi.driverclient.activities.subscription_activity.SubscriptionPrelimActivity;
import sedi.driverclient.activities.subscription_activity.SubscriptionRushActivity;

public class RVSubscriptionAdapter extends RecyclerView.Adapter<RVSubscriptionAdapter.Holder> {

    private static final int LAYOUT_RES = R.layout.subscription_list_item;

    /**
     * The full list, held by reference; the filter always reads from it, so filtering twice gives
     * the same subset rather than narrowing further.
     */
    private final QueryList<MobileDriverSubscriptionForOrder> mSubscriptions;

    /**
     * What the rows show: the full list until a filter publishes, then that filter's result.
     */
    private QueryList<MobileDriverSubscriptionForOrder> mFiltredSubscription;

    public RVSubscriptionAdapter(QueryList<MobileDriverSubscriptionForOrder> subscriptions) {
        mSubscriptions = subscriptions;

        mFiltredSubscription = mSubscriptions;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(LAYOUT_RES, parent, false);

        return new Holder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        MobileDriverSubscriptionForOrder subscription = mFiltredSubscription.get(position);

        holder.attach(subscription);
    }

    @Override
    public int getItemCount() {
        return mFiltredSubscription.size();
    }

    public Filter getFilter() {

        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults results = new FilterResults();

                QueryList<MobileDriverSubscriptionForOrder> orderQueryList = mSubscriptions.Where(i -> i.TurnedOn);

                results.values = orderQueryList;
                results.count = orderQueryList.size();

                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults results) {
                // publishResults runs on the main thread, so the list swap and
                // notifyDataSetChanged happen there together.
                mFiltredSubscription = (QueryList<MobileDriverSubscriptionForOrder>) results.values;

                notifyDataSetChanged();
            }
        };
    }

    class Holder extends RecyclerView.ViewHolder {
        private final Unbinder mUnbinder;
        private final View mView;

        @BindView(R.id.tvDescription)
        TextView tvDescription;
        @BindView(R.id.tvAddress)
        TextView tvAddress;
        @BindView(R.id.tvInfo)
        TextView tvInfo;
        @BindView(R.id.llBackground)
        LinearLayout llBackground;

        public Holder(@NonNull View itemView) {
            super(itemView);

            mView = itemView;
            // Binding comes first so updateViewsColor can use the fields.
            mUnbinder = ButterKnife.bind(this, mView);

            updateViewsColor();
        }

        @Override
        protected void finalize() throws Throwable {
            mUnbinder.unbind();
            super.finalize();
        }

        private void updateViewsColor() {
            int textColor = ThemeSelector.getTextColor();
            int textSize = ThemeSelector.getTextSize();

            tvDescription.setTextColor(textColor);
            // The description is three units larger than the rest: theme size 16 gives 19.
            tvDescription.setTextSize(textSize + 3);

            tvAddress.setTextColor(textColor);
            tvAddress.setTextSize(textSize);

            tvInfo.setTextColor(textColor);
            tvInfo.setTextSize(textSize);

            // Every row starts with the prelim background. attach sets it again for each
            // subscription it shows, and the Rush one for Rush subscriptions that are turned on.
            llBackground.setBackgroundColor(ThemeSelector.SubscriptionPrelimBackground());
        }


        public void attach(MobileDriverSubscriptionForOrder subscription) {
            Context context = mView.getContext();

            // Reset on every bind because a recycled holder may still carry the Rush color of the
            // subscription it showed before.
            llBackground.setBackgroundColor(ThemeSelector.SubscriptionPrelimBackground());
            if (subscription.Type == DriverSubscriptionForOrderType.Rush) {
                if (subscription.TurnedOn)
                    llBackground.setBackgroundColor(ThemeSelector.SubscriptionRushTurnedOnBackground());

                tvDescription.setText(String.format(context.getString(R.string.SubscriptionTimeFormat), subscription.MinutesToOrder));
            } else {
                tvDescription.setText(String.format("%s - %s", subscription.TimeFrom, subscription.TimeTo));
            }

            // Nulls are replaced on the subscription object itself, so later reads of it see empty
            // strings.
            if (subscription.AddressStringTo == null) {
                subscription.AddressStringTo = "";
            }

            if (subscription.AddressString == null) {
                subscription.AddressString = "";
            }

            // Addresses of five characters or fewer count as unset: "abcde" shows the CurrentPlace
            // text, while a six-character address shows as "address (radius)"; the destination
            // uses AnyPlace and DestinationPointRadius the same way.
            String fromString = subscription.AddressString.length() <= 5 ? context.getString(R.string.CurrentPlace) :
                    String.format("%s (%s)", subscription.AddressString, subscription.Radius);

            String toString = subscription.AddressStringTo.length() <= 5 ? context.getString(R.string.AnyPlace) :
                    String.format("%s (%s)", subscription.AddressStringTo, subscription.DestinationPointRadius);

            tvAddress.setText(Html.fromHtml(String.format(context.getString(R.string.SubscriptionFromToFormat), fromString, toString)));

            tvInfo.setText(Html.fromHtml(String.format(context.getString(R.string.SubscritptionCostFormat), String.valueOf(subscription.KilometerCost), String.valueOf(subscription.MinuteCost))));

            // The click captures this subscription, so each rebind replaces the listener with one
            // for the new item.
            mView.setOnClickListener(v -> ShowSubscription(context, subscription));
            // A long press opens the list screen's Delete menu, which reads the subscription from the tag.
            mView.setTag(new Object[]{this, subscription});
            ((Activity) context).registerForContextMenu(mView);
        }

        private void ShowSubscription(Context context, MobileDriverSubscriptionForOrder subscription) {
            try {
                Intent intent;

                if (subscription.Type == DriverSubscriptionForOrderType.Rush) {
                    intent = new Intent(context, SubscriptionRushActivity.class);
                } else {
                    intent = new Intent(context, SubscriptionPrelimActivity.class);
                }

                // The target screen gets only the id under the key "id", not the subscription
                // object.
                intent.putExtra("id", subscription.SubscriptionId);

                context.startActivity(intent);

            } catch (Exception ex) {
                // Any failure to build or start the intent is shown as an error toast rather than
                // thrown to the click handler.
                ToastHelper.ShowError(128, ex.toString());
            }
        }
    }
}
