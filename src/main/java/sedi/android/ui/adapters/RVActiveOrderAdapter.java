package sedi.android.ui.adapters;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import ru.dobrimir.driver.R;

import sedi.android.Application;
import sedi.android.async.AsyncAction;
import sedi.android.consts.ClientStatus;
import sedi.android.fabrics.BuildTypes;
import sedi.android.navigation.MapManager;
import sedi.android.net.transfer_object.MobileOrderInfo;
import sedi.android.orders.OrderManager;
import sedi.android.orders.OrderRecyclerWrapper;
import sedi.android.ui.ThemeSelector;
import sedi.android.utils.DialContact;
import sedi.android.utils.PhoneDialer;
import sedi.android.utils.Utils;
import sedi.android.utils.linq.QueryList;
import sedi.configuration.Prefs;
import sedi.driverclient.SeDiDriverClient;
import sedi.driverclient.dialogs.ActiveOrderForm;

/**
 * Rows come in sections: a header and the current order first, then a header and all other orders.
 * Rows are read from mFormattedList, which stays empty until notifyChange first runs.
 */
public class RVActiveOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final int DIVIDER_TYPE = 1;
    private final int ORDER_TYPE = 0;
    private static final int ORDER_LAYOUT = R.layout.item_order;
    private static final int DIVIDER_LAYOUT = R.layout.item_divider_order;
    /**
     * Rebuilt by filter(). Item count, view types and binding all read this list, never mOrders
     * directly.
     */
    private QueryList<OrderRecyclerWrapper> mFormattedList = new QueryList<>();
    /**
     * Held by reference; changes show up only after notifyChange.
     */
    private QueryList<MobileOrderInfo> mOrders;

    public RVActiveOrderAdapter(QueryList<MobileOrderInfo> orders) {
        this.mOrders = orders;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type follows the wrapper kind, so the instanceof check in onBindViewHolder
        // matches the row at that position.
        if (mFormattedList.get(position).isOrder()) {
            return ORDER_TYPE;
        }
        return DIVIDER_TYPE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ORDER_TYPE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(ORDER_LAYOUT, parent, false);
            return new Holder(view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(DIVIDER_LAYOUT, parent, false);
        return new DividerHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof Holder) {
            Holder orderHolder = (Holder) holder;
            OrderRecyclerWrapper orderSatellite = mFormattedList.get(position);
            orderHolder.attach(orderSatellite);
            return;
        }
        DividerHolder dividerHolder = (DividerHolder) holder;
        OrderRecyclerWrapper dividerSatellite = mFormattedList.get(position);
        dividerHolder.attach(dividerSatellite.getDividerTextRes());
    }

    @Override
    public int getItemCount() {
        return mFormattedList.size();
    }


    /**
     * Call this after mOrders or the current order id changes. filter must run first, because the
     * notify makes the list reread mFormattedList.
     */
    public void notifyChange() {
        filter();
        notifyDataSetChanged();
    }

    private void filter() {
        int activeOrderId = OrderManager.getInstance().getCurrentOrderId();

        // Only the first order with the current id is listed as active.
        MobileOrderInfo mActive = mOrders.FirstOrDefault(o -> o.getOrderId() == activeOrderId);

        mFormattedList.clear();

        if (mActive != null) {
            mFormattedList.add(new OrderRecyclerWrapper(R.string.active_orders));
            mFormattedList.add(new OrderRecyclerWrapper(mActive));
        }

        // Every order with the current id is excluded, so the active order never appears twice. No
        // header is added when nothing remains. Example: orders 5, 7, 9 with current 7 give
        // [active header, 7, waiting header, 5, 9].
        QueryList<MobileOrderInfo> unActive = mOrders.Where(o -> o.getOrderId() != activeOrderId);
        if (!unActive.isEmpty()) {
            mFormattedList.add(new OrderRecyclerWrapper(R.string.waiting_for_executing));
            for (MobileOrderInfo mobileOrderInfo : unActive) {
                mFormattedList.add(new OrderRecyclerWrapper(mobileOrderInfo));
            }
        }

    }


    private class DividerHolder extends RecyclerView.ViewHolder {

        public DividerHolder(View itemView) {
            super(itemView);
        }

        public void attach(int textRes) {
            TextView mTitle = itemView.findViewById(R.id.tvTitle);
            LinearLayout mLayout = itemView.findViewById(R.id.llBackground);

            mTitle.setText(textRes);

            // The divider takes its colors from the NIGHT_MODE pref, read on every bind, not from
            // ThemeSelector.
            boolean isNightMode = Prefs.getBool("NIGHT_MODE");

            int bgRes = isNightMode ? R.color.gray_800 : R.color.gray_300;
            mLayout.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), bgRes));

            int textColorRes = isNightMode ? R.color.white : R.color.black;
            mTitle.setTextColor(ContextCompat.getColor(itemView.getContext(), textColorRes));

        }
    }

    class Holder extends RecyclerView.ViewHolder {

        private final View mView;

        @BindView(R.id.orderLayout)
        LinearLayout llBackground;

        @BindView(R.id.tvDateTime)
        TextView tvDateTime;
        @BindView(R.id.tvAddressInfo)
        TextView tvAddressInfo;

        @BindView(R.id.btnRefuseOrder)
        ConstraintLayout btnRefuseOrder;

        @BindView(R.id.btnCall)
        ConstraintLayout btnCall;
        @BindView(R.id.tv_call_to)
        TextView tvCallTo;
        @BindView(R.id.tvRefuseOrder)
        TextView tvRefuseOrder;
        @BindView(R.id.btnStartNavi)
        Button btnStartNavi;

        private final Unbinder mUnbinder;

        /**
         * Text color and size are applied once, at creation, so only newly created holders see a
         * theme change.
         */
        public Holder(View view) {
            super(view);
            this.mView = view;
            mUnbinder = ButterKnife.bind(this, view);
            updateViewsColor();
            SeDiDriverClient.Instance.registerForContextMenu(view);
        }


        private void updateViewsColor() {
            int color = ThemeSelector.getTextColor();
            int textSize = ThemeSelector.getTextSize();

            tvDateTime.setTextSize(textSize);
            tvDateTime.setTextColor(color);

            tvAddressInfo.setTextSize(textSize);
            tvAddressInfo.setTextColor(color);

            btnStartNavi.setTextSize(textSize);
            tvCallTo.setTextSize(textSize);
            tvRefuseOrder.setTextSize(textSize);
        }

        public void attach(OrderRecyclerWrapper orderSatellite) {
            final MobileOrderInfo orderInfo = orderSatellite.getOrderInfo();

            int activeOrderId = OrderManager.getInstance().getCurrentOrderId();
            // Active state is recomputed on every bind from the current order id, not from the
            // row's section.
            boolean isActive = activeOrderId == orderInfo.getOrderId();

            updateBackgroundColor(isActive);

            tvDateTime.setText(getDateTime(orderInfo));

            tvAddressInfo.setText(getOrderInfo(orderInfo));

            tvRefuseOrder.setText(mView.getResources().getString(R.string.RefuseOrder));

            String dialWith = getDialButtonText(orderInfo);
            tvCallTo.setText(dialWith);
            // VISIBLE is set explicitly because a reused row may have been hidden by an earlier
            // order.
            if (dialWith.isEmpty()) {
                btnCall.setVisibility(View.GONE);
            } else {
                btnCall.setVisibility(View.VISIBLE);
            }

            btnCall.setOnClickListener(view -> dial(orderInfo));

            btnRefuseOrder.setOnClickListener(view -> refuseFromOrder(mView.getContext(), orderInfo));

            btnStartNavi.setOnClickListener(view -> startNaviSystem(orderInfo));

            // LiveTaxi builds get no row click handler here.
            if (!Application.isBuildType(BuildTypes.LiveTaxi)) {
                mView.setOnClickListener((view -> {
                    ActiveOrderForm orderDialog = new ActiveOrderForm(mView.getContext(), orderInfo);
                    orderDialog.show();
                }));
            }

            // The tag is replaced on every bind, so it always matches the shown order.
            mView.setTag(orderInfo);

        }

        private String getInfo(MobileOrderInfo orderInfo) {
            StringBuilder sb = new StringBuilder();
            sb.append(getIdInfo(orderInfo));

            String customerName = getCustomerName(orderInfo);
            if (!TextUtils.isEmpty(customerName)) {
                sb.append("; ");
                sb.append(customerName);
            }

            return sb.toString();
        }

        /**
         * T24 builds show the first customer's phone number itself. Other builds show a label, and
         * a dispatcher phone takes precedence over a customer phone. An empty result hides the
         * call button.
         */
        private String getDialButtonText(MobileOrderInfo orderInfo) {
            if (Application.isBuildType(BuildTypes.T24)) {
                if (orderInfo.hasCustomerPhone()) {
                    String customerPhone = orderInfo.CustomerNamesAndPhones[0].CustomerPhone;
                    return customerPhone;
                } else {
                    return "";
                }
            } else {
                if (orderInfo.hasDispatchersPhone()) {
                    return mView.getContext().getString(R.string.CallToDispecher);
                } else if (orderInfo.hasCustomerPhone()) {
                    return mView.getContext().getString(R.string.CallToCustomer);
                } else {
                    return "";
                }
            }
        }

        private void startNaviSystem(MobileOrderInfo orderInfo) {
            // Only the current order navigates with the live status; every other order uses Free.
            ClientStatus clientStatus = ClientStatus.Free;

            if (OrderManager.getInstance().getCurrentOrderId() == orderInfo.getOrderId()) {
                clientStatus = OrderManager.getInstance().getCurrentStatus();
            }

            MapManager.getInstance().runNavigation(mView.getContext(), clientStatus, orderInfo.GetRoute());
        }

        private void dial(MobileOrderInfo info) {

            Context context = mView.getContext();

            if (Application.isBuildType(BuildTypes.T24)) {
                PhoneDialer.GetInstance().callToOrderCustomer(context, info.OrderId);
            } else {
                // With a dispatcher phone the driver picks from a list. Customer entries still go
                // through callToOrderCustomer with the order id, and other entries dial their own
                // number.
                if (info.hasDispatchersPhone()) {


                    final ArrayAdapter<DialContact> adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, info.getPhones(context));

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setAdapter(adapter, (dialog, which) -> {
                        DialContact contact = adapter.getItem(which);
                        if (contact.getType().equals(DialContact.Type.Customer)) {
                            PhoneDialer.GetInstance().callToOrderCustomer(context, info.OrderId);
                        } else {
                            PhoneDialer.GetInstance().callToNumber(context, info.isUsePbxForDial(), contact.getPhone());
                        }
                        dialog.dismiss();
                    }).setPositiveButton(R.string.Close, null).create().show();
                } else {
                    PhoneDialer.GetInstance().callToOrderCustomer(context, info.OrderId);
                }
            }
        }

        private String getIdInfo(MobileOrderInfo info) {
            String symbol = Application.isBuildType(BuildTypes.LiveTaxi) ? "№" : "#";
            // Gives e.g. "# 1234", or "№ 1234" in LiveTaxi builds.
            return String.format("%1$s %2$d", symbol, info.OrderId);
        }

        private void updateBackgroundColor(boolean isActive) {
            llBackground.setBackgroundColor(isActive ?
                    ThemeSelector.getActiveOrderHighlightColor(mView.getContext())
                    : ThemeSelector.getBackgroundColor());
        }

        private String getCustomerName(MobileOrderInfo orderInfo) {
            return Utils.getTextByKey(orderInfo.GetOrderText(), 2);
        }

        private Spanned getDateTime(MobileOrderInfo orderInfo) {
            // Bold date on the first line and time below, e.g. "<strong>05.03</strong><br/>14:30".
            return Html.fromHtml(
                    "<strong>" + orderInfo.getStartTime().toString("dd.MM") + "</strong>" +
                            "<br/>" +
                            orderInfo.getStartTime().toString("HH:mm"));
        }

        private Spanned getOrderInfo(MobileOrderInfo orderInfo) {

            // Each part except the last already ends with "; " when non-empty, so an empty part
            // leaves no stray separator.
            return Html.fromHtml(
                    getAddress(orderInfo) +
                            getCostAndHolding(orderInfo) +
                            getOrderOwner(orderInfo)  +
                            getOrderDescriprion(orderInfo));
        }

        private String getAddress(MobileOrderInfo orderInfo) {

            String from = String.format("<strong>%1$s</strong>",
                    Utils.getTextByKey(orderInfo.GetOrderText(), 5));
            String to = Utils.getTextByKey(orderInfo.GetOrderText(), 6);

            // Without a destination only the bold pickup is returned, followed by "; ".
            if (TextUtils.isEmpty(to)) {
                return from + "; ";
            }

            // "A->B" becomes "A →B", so the result reads "<strong>X</strong> →A →B; ".
            to = to.replace("->", " \u2192");

            String address = String.format("%1$s \u2192%2$s; ", from, to);

            return address;
        }

        private void refuseFromOrder(Context context, MobileOrderInfo info) {

            AsyncAction.run(() -> {

                OrderManager.getInstance()
                        .cancelOrderWithFine(context, info.getOrderId());
                return null;
            });
        }

        private String getOrderDescriprion(MobileOrderInfo orderInfo) {

            String mFullDescription = "";

            String mDescription = Utils.getTextByKey(orderInfo.GetOrderText(), 7);
            String mServices = Utils.getTextByKey(orderInfo.GetOrderText(), 13);

            if(!mDescription.isEmpty()) {
                mFullDescription += mDescription;
            }

            if(!mServices.isEmpty()) {

                if(!mFullDescription.isEmpty()) {
                    mFullDescription += "; ";
                }
                mFullDescription += mServices;


            }
            // Trim removes only leading and trailing whitespace; the "; " between the two parts
            // stays.
            mFullDescription = mFullDescription.trim();

            return mFullDescription;
        }

        private String getCostAndHolding(MobileOrderInfo orderInfo) {
            // The cast truncates, e.g. 149.9 becomes 149, and a cost of zero or less is left out.
            // The result is "149(h); " with a holding, "h; " with a holding but no cost, or "".
            int cost = (int) orderInfo.getCost();
            String holding = Utils.getTextByKey(orderInfo.GetOrderText(), 9);


            String costInfo = "";

            if (cost > 0) {
                costInfo += String.valueOf(cost);
            }

            if (!holding.isEmpty()) {
                if (costInfo.isEmpty()) {
                    costInfo = costInfo.concat(holding);

                } else {
                    costInfo = costInfo.concat("(" + holding + ")");
                }

            }

            if (costInfo.isEmpty()) {
                return costInfo;
            } else {
                costInfo = costInfo.concat("; ");
                return costInfo;
            }
        }

        private String getOrderOwner(MobileOrderInfo orderInfo) {

            String owner = Utils.getTextByKey(orderInfo.GetOrderText(), 11);

            // Appends the separator only when an owner is present.
            return owner.concat(owner.isEmpty() ? "" : "; ");
        }

        @Override
        protected void finalize() throws Throwable {
            mUnbinder.unbind();
            super.finalize();
        }
    }

}
