/*
 * Builds the list rows for the driver's active orders, one row per order taken from the QueryList
 * passed in. getView inflates a row, binds its views through ViewHolder and marks the current
 * order in OrderManager with the highlight color. Each row wires its buttons to a phone call, a
 * refusal with fine, or navigation. The row is tagged with its order and registered for the main
 * screen's context menu. Several private helpers build text from the order by reading keyed values
 * out of its order text with Utils.getTextByKey.
 */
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

import ru.dobrimir.driver.R;

import sedi.android.Application;
import sedi.android.async.AsyncAction;
import sedi.android.consts.ClientStatus;
import sedi.android.fabrics.BuildTypes;
import sedi.android.navigation.MapManager;
import sedi.android.net.transfer_object.MobileOrderInfo;
import sedi.android.orders.OrderManager;
import sedi.android.ui.ThemeSelector;
import sedi.android.utils.DialContact;
import sedi.android.utils.PhoneDialer;
import sedi.android.utils.Utils;
import sedi.android.utils.linq.QueryList;
import sedi.driverclient.SeDiDriverClient;
import sedi.driverclient.dialogs.ActiveOrderForm;

/**
 * The list is kept in mOrders as well as handed to ArrayAdapter, so rows are read from the same
 * QueryList the caller passed in.
 */
public class ActiveOrderAdapter extends ArrayAdapter<MobileOrderInfo> {
    public static final int LAYOUT = R.layout.item_order;
    private QueryList<MobileOrderInfo> mOrders;
    private Context mContext;

    public ActiveOrderAdapter(Context context, QueryList<MobileOrderInfo> orders) {
        super(context, LAYOUT, orders);
        mOrders = orders;
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a fresh row and a fresh holder, so convertView is never reused and
        // every view is found and themed again.
        ViewHolder viewHolder = new ViewHolder();
        MobileOrderInfo order = mOrders.get(position);
        convertView = LayoutInflater.from(getContext()).inflate(LAYOUT, parent, false);
        initViewHolder(viewHolder, convertView);

        // Order ids are compared with ==; only the row whose id equals OrderManager's current
        // order id gets the highlight color, and all other rows get the theme background.
        viewHolder.llBackground.setBackgroundColor(order.getOrderId() == OrderManager.getInstance().getCurrentOrderId() ?
                ThemeSelector.getActiveOrderHighlightColor(mContext) : ThemeSelector.getBackgroundColor());
        viewHolder.tvDateTime.setText(getDateTime(order));
        viewHolder.tvRefuseOrder.setText(convertView.getResources().getString(R.string.RefuseOrder));
        viewHolder.tvId.setText(getIdInfo(order));

        String userName = getCustomerName(order);
        viewHolder.tvUserName.setText(userName);
        // An empty customer name hides the name view, so it takes no space in the row.
        viewHolder.tvUserName.setVisibility(userName.isEmpty() ? View.GONE : View.VISIBLE);

        String callToText = getDialButtonText(order);
        viewHolder.tvCallTo.setText(callToText);
        // getDialButtonText returns "" when the order has neither phone, which hides the call
        // button; dial would do nothing in that case anyway.
        viewHolder.btnCall.setVisibility(callToText.isEmpty() ? View.GONE : View.VISIBLE);
        viewHolder.btnCall.setOnClickListener((view) -> dial(order));
        viewHolder.btnRefuseOrder.setOnClickListener((view) -> refuseFromOrder(mContext, order));
        viewHolder.mIbtnStartNavi.setOnClickListener((view -> startNaviSystem(order)));
        // The tag is the order, which the main screen's context menu for orderLayout reads.
        convertView.setTag(order);

        SeDiDriverClient.Instance.registerForContextMenu(convertView);

        // On LiveTaxi builds tapping a row does nothing, and the order form is reached only
        // through the context menu; on other builds a tap opens ActiveOrderForm for that order.
        if (!Application.isBuildType(BuildTypes.LiveTaxi)) {
            convertView.setOnClickListener(v -> {
                ActiveOrderForm orderForm = new ActiveOrderForm(mContext, order);
                orderForm.show();
            });
        }

        return convertView;
    }

    /**
     * The refusal goes straight to cancelOrderWithFine through AsyncAction.run, with no
     * confirmation step; the lambda returns null because only the call's effect is needed.
     */
    private void refuseFromOrder(Context context, MobileOrderInfo order) {
       AsyncAction.run(()->{
            OrderManager.getInstance().cancelOrderWithFine(context, order.getOrderId());
            return null;
        });
    }

    /**
     * Navigation uses the live status only for the order that is current in OrderManager; any
     * other order is routed as if the driver were Free.
     */
    private void startNaviSystem(MobileOrderInfo mobileOrderInfo) {
        ClientStatus status = ClientStatus.Free;
        if (OrderManager.getInstance().getCurrentOrderId() == mobileOrderInfo.getOrderId()) {
            status = OrderManager.getInstance().getCurrentStatus();
        }
        MapManager.getInstance().runNavigation(getContext(), status, mobileOrderInfo.GetRoute());
    }

    /**
     * With a dispatcher phone the driver picks from a list built by order.getPhones; with only a
     * customer phone the call starts at once. The two ifs are exclusive, because the second one
     * needs the dispatcher phone to be absent.
     */
    private void dial(MobileOrderInfo order) {
        if (order.hasDispatchersPhone()) {
            ArrayAdapter<DialContact> dialog = new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, order.getPhones(mContext));
            new AlertDialog.Builder(mContext)
                    .setAdapter(dialog, (dialogInterface, i) -> {
                        DialContact dialContact = dialog.getItem(i);
                        // A Customer entry is dialled by order id through PhoneDialer, not by its
                        // number; any other entry is dialled by its own number, with the order's
                        // PBX flag.
                        if (dialContact.getType().equals(DialContact.Type.Customer)) {
                            PhoneDialer.GetInstance().callToOrderCustomer(mContext, order.OrderId);
                        } else {
                            PhoneDialer.GetInstance().callToNumber(mContext, order.isUsePbxForDial(), dialContact.getPhone());
                        }
                        dialogInterface.dismiss();
                    })
                    .setPositiveButton(R.string.Close, null)
                    .create().show();
        }
        if (order.hasCustomerPhone() && !order.hasDispatchersPhone()) {
            PhoneDialer.GetInstance().callToOrderCustomer(mContext, order.OrderId);
        }
    }

    /**
     * Checks the dispatcher phone first, so an order with both phones shows the dispatcher text,
     * which matches the list dialog that dial opens.
     */
    private String getDialButtonText(MobileOrderInfo order) {
        if (order.hasDispatchersPhone()) {
            return mContext.getString(R.string.CallToDispecher);
        } else if (order.hasCustomerPhone()) {
            return mContext.getString(R.string.CallToCustomer);
        }
        return "";
    }

    /**
     * Joins address, cost with holding, owner and description, in that order; each part ends with
     * "; " when present, and the whole string is parsed as HTML so the bold address keeps its
     * markup.
     */
    private Spanned getOrderInfo(MobileOrderInfo order) {
        String address = getAddress(order);
        String costAndHolding = getCostAndHolding(order);
        String orderOwnerInfo = getOrderOwner(order.GetOrderText());
        String orderDescription = getOrderDescriprion(order.GetOrderText());
        String orderInfo = address + costAndHolding + orderOwnerInfo + orderDescription;
        return Html.fromHtml(orderInfo);
    }

    /**
     * Joins the values under keys 7 and 13 with "; " only when both are present; for example "a"
     * and "b" give "a; b", and "" and "b" give "b".
     */
    private String getOrderDescriprion(String text) {
        String description = Utils.getTextByKey(text, 7);
        String matchingZone = Utils.getTextByKey(text, 13);

        String orderDescription = "";
        if (!description.isEmpty()) {
            orderDescription += description;
        }
        if (!matchingZone.isEmpty()) {
            if (!orderDescription.isEmpty()) {
                orderDescription += "; ";
            }
            orderDescription += matchingZone;
        }
        orderDescription = orderDescription.trim();
        return orderDescription;
    }

    private String getAddress(MobileOrderInfo order) {
        // The value under key 5 is wrapped in strong tags; it is wrapped even when that value is
        // empty.
        String fromAddress = String.format("<strong>%1$s</strong>", Utils.getTextByKey(order.GetOrderText(), 5));
        String points = Utils.getTextByKey(order.GetOrderText(), 6);
        if (TextUtils.isEmpty(points)) {
            return fromAddress + "; ";
        }
        // Example: key 5 "A" and key 6 "B->C" give "<strong>A</strong> →B →C; ", because each "->"
        // becomes " →".
        return String.format("%1$s →%2$s; ", fromAddress, points.replace("->", " →"));
    }

    private String getCostAndHolding(MobileOrderInfo order) {
        // The cost is cut to an int, and only a positive cost is shown; for example 350.7 with
        // holding "10" gives "350(10); ", cost 0 with holding "10" gives "10; ", and with neither
        // the result is "".
        int cost = (int) order.getCost();
        String holding = Utils.getTextByKey(order.GetOrderText(), 9);
        String costAndHolding = "";
        if (cost > 0) {
            costAndHolding += cost;
        }
        if (!holding.isEmpty()) {
            if (!costAndHolding.isEmpty()) {
                costAndHolding = costAndHolding.concat("(" + holding + ")");
            } else {
                costAndHolding = costAndHolding.concat(holding);
            }
        }
        if (!costAndHolding.isEmpty()) {
            costAndHolding = costAndHolding.concat("; ");
        }
        return costAndHolding;
    }

    private String getOrderOwner(String text) {
        String orderOwner = Utils.getTextByKey(text, 11);
        return orderOwner.concat(orderOwner.isEmpty() ? "" : "; ");
    }

    private String getIdInfo(MobileOrderInfo order) {
        // LiveTaxi builds use "№", others "#"; for example order 123 gives "# 123".
        String sharp = Application.isBuildType(BuildTypes.LiveTaxi) ? "№" : "#";
        return String.format("%1$s %2$d", sharp, order.OrderId);
    }

    private void initViewHolder(ViewHolder holder, View convertView) {
        holder.llBackground = convertView.findViewById(R.id.orderLayout);
        holder.tvDateTime = convertView.findViewById(R.id.tvDateTime);
        holder.tvId = convertView.findViewById(R.id.tvId);
        holder.tvUserName = convertView.findViewById(R.id.tvUserName);
        holder.btnCall = convertView.findViewById(R.id.btnCall);
        holder.tvCallTo = convertView.findViewById(R.id.tv_call_to);
        holder.mIbtnStartNavi = convertView.findViewById(R.id.btnStartNavi);
        holder.btnRefuseOrder = convertView.findViewById(R.id.btnRefuseOrder);
        holder.tvRefuseOrder = convertView.findViewById(R.id.tvRefuseOrder);

        //apply theming ->
        //color
        int textColor = ThemeSelector.getTextColor();
        holder.tvDateTime.setTextColor(textColor);
        holder.mIbtnStartNavi.setTextColor(textColor);
        holder.tvRefuseOrder.setTextColor(textColor);
        holder.tvCallTo.setTextColor(textColor);

        //size
        int textSize = ThemeSelector.getTextSize();
        holder.tvDateTime.setTextSize(textSize);
        holder.mIbtnStartNavi.setTextSize(textSize);
        holder.tvRefuseOrder.setTextSize(textSize);
        holder.tvCallTo.setTextSize(textSize);
        holder.tvUserName.setTextSize(textSize);
        holder.tvId.setTextSize(textSize);
    }

    private Spanned getDateTime(MobileOrderInfo order) {
        // The date is shown bold as day.month, with the hour and minute on the next line.
        return Html.fromHtml("<strong>" + order.getStartTime().toString("dd.MM") + "</strong>" + "<br/>" + order.getStartTime().toString("HH:mm"));
    }

    private String getCustomerName(MobileOrderInfo order) {
        return Utils.getTextByKey(order.GetOrderText(), 2);
    }

    static class ViewHolder {
        LinearLayout llBackground;
        TextView tvDateTime;
        TextView tvId;
        TextView tvUserName;
        TextView tvCallTo;
        Button mIbtnStartNavi;
        ConstraintLayout btnCall;
        ConstraintLayout btnRefuseOrder;
        TextView tvRefuseOrder;
    }
}
