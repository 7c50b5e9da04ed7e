/*
 * Binds exchange orders to list rows and filters which of them the list shows. `getView` reuses a
 * row's holder from its tag, colors the row by the order's state and fills the time and route. It
 * then fills either a compact number and extra-text layout (LiveTaxi build) or a payment, distance
 * and cost layout, followed by the motivation line and the auction panel. The filter picks visible
 * orders from the original list, optionally capped at 15, sorts them and swaps in the list that
 * `getCount`, `getItem` and `getView` read. A distance still unknown is fetched asynchronously,
 * and the list is refreshed through `BourseManager` once it arrives.
 */
package sedi.android.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Locale;

import ru.dobrimir.driver.R;

import sedi.android.Application;
import sedi.android.bourse.BourseOrderInfo;
import sedi.android.bourse.DistanceToOrder;
import sedi.android.bourse.SortOrderManager;
import sedi.android.fabrics.BuildTypes;
import sedi.android.net.transfer_object.HideFields;
import sedi.android.net.transfer_object.OrderType;
import sedi.android.ui.ThemeSelector;
import sedi.android.utils.BourseManager;
import sedi.android.utils.DateHelper;
import sedi.android.utils.DisplayFilters;
import sedi.android.utils.LogUtil;
import sedi.android.utils.Utils;
import sedi.android.utils.linq.QueryList;
import sedi.configuration.Prefs;
import sedi.driverclient.AuctionBetForm;
import sedi.driverclient.OrderForm;
import sedi.driverclient.SeDiDriverClient;

public class BourseAdapter extends ArrayAdapter<BourseOrderInfo> {
    private Context mContext;
    /**
     * The caller's list, kept as the source that every filter pass selects from.
     */
    private QueryList<BourseOrderInfo> mOriginalOrderInfos;
    /**
     * What the list actually shows; it starts as the same instance as the original and is replaced
     * by a sorted copy each time filter results are published.
     */
    private QueryList<BourseOrderInfo> mFiltredOrderInfos;
    private Filter mFilter;

    public BourseAdapter(Context context, QueryList<BourseOrderInfo> processedOrderInfos) {
        super(context, R.layout.item_bourse, processedOrderInfos);
        mContext = context;
        mOriginalOrderInfos = processedOrderInfos;
        mFiltredOrderInfos = mOriginalOrderInfos;
    }

    /**
     * Counts and items come from the filtered list, not the list handed to the superclass, so
     * positions refer to the filtered order.
     */
    @Override
    public int getCount() {
        return mFiltredOrderInfos.size();
    }

    @Override
    public BourseOrderInfo getItem(int position) {
        return mFiltredOrderInfos.get(position);
    }

    @Override
    public View getView(int orderId, View orderView, final ViewGroup parent) {
        final BourseOrderInfo order = mFiltredOrderInfos.get(orderId);

        // A recycled row passed in is reused; only a missing view is inflated.
        if(orderView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            orderView = inflater.inflate(R.layout.item_bourse, parent, false);
        }
        // The tag is an array whose first slot is the holder and second the bound order; a view
        // with no tag gets a new holder built from its children.
        ViewHolder holder = (ViewHolder) (orderView.getTag() != null
                ? ((Object[]) orderView.getTag())[0]
                : null);

        if(holder == null) {
            holder = new ViewHolder();
            initViewHolder(holder, orderView, order);
        }

        // The tag is rewritten on every bind so its second slot always points to the order now
        // shown in this row.
        orderView.setTag(new Object[]{holder, order});
        updateColors(holder, order);

        // The order is handed this row's chronometer on each bind, since a recycled row may have
        // served another order before.
        order.SetAuctionChronometer(holder.chronometer);
        holder.tvDateTime.setText(getDateTime(order));
        // A green time badge marks orders with a minimum allowed green percent set; -1 means none
        // and gives the blue badge.
        holder.tvDateTime.setBackgroundResource(order.GetMinAllowedPercentForGreenOrder() == -1
                ? R.drawable.blue_datetime_inking
                : R.drawable.green_datetime_inking);

        holder.tvAddress.setText(getRouteAddress(order));

        // The LiveTaxi build uses the compact layout with order number and extra text; every other
        // build shows payment type, distance and cost.
        if (Application.isBuildType(BuildTypes.LiveTaxi))
            setSwitzerlandFormatInfo(holder, order);
        else
            setRussianFormatInfo(holder, order);

        updateMotivationMessage(holder, order);

        updateAuctionInfo(holder, order);

        // Tapping opens the order form, touches are passed to the client's touch handling, and the
        // row joins the client's context menu.
        orderView.setOnClickListener(v -> new OrderForm(mContext, order).show());
        orderView.setOnTouchListener((v, event) -> SeDiDriverClient.Instance.onTouchEvent(event));
        SeDiDriverClient.Instance.registerForContextMenu(orderView);
        return orderView;
    }

    /**
     * Hides both icons and the distance line. The bonus line shows only for a positive available
     * bonus, and the third line shows the message text at key 2 or is hidden when that text is
     * empty.
     */
    private void setSwitzerlandFormatInfo(ViewHolder holder, BourseOrderInfo order) {
        holder.ivAuction.setVisibility(View.GONE);
        holder.ivBourse.setVisibility(View.GONE);
        holder.tvInfo2.setVisibility(View.GONE);

        if (order.getAvailableBonus() > 0.0d)
            holder.tvBonusInfos.setVisibility(View.VISIBLE);
        else
            holder.tvBonusInfos.setVisibility(View.GONE);

        holder.tvInfo1.setText("№ " + order.getDisplayedOrderId());
        String extraInfo = Utils.getTextByKey(order.getOfferOrderMessage(), 2);
        holder.tvInfo3.setText(extraInfo);
        holder.tvInfo3.setVisibility(extraInfo.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * The distance and cost lines are hidden when their text is empty, e.g. an order with no cost,
     * no calculated cost and no withholding hides the cost line.
     */
    private void setRussianFormatInfo(ViewHolder holder, BourseOrderInfo order) {
        updateImages(holder, order);

        String distance = getDistance(order);
        holder.tvInfo2.setText(distance);
        holder.tvInfo2.setVisibility(distance.isEmpty() ? View.GONE : View.VISIBLE);

        Spanned costInfo = getCost(order);
        holder.tvInfo3.setText(costInfo);
        holder.tvInfo3.setVisibility(costInfo.toString().isEmpty() ? View.GONE : View.VISIBLE);

        holder.tvInfo1.setText(getPaymentType(order));
    }

    private void updateAuctionInfo(ViewHolder holder, BourseOrderInfo order) {
        // Hidden when the auction preference is set, or when the driver is not taking part and the
        // order is not an auction. Otherwise the chronometer text is cleared and the bet button
        // opens the bet form for this order.
        if (Prefs.getBool("IGNORE_AUCTION") ||
                (!order.IsTakingPart() && !order.IsAuction())) {
            holder.llAuctionLayout.setVisibility(View.GONE);
        } else {
            holder.tvAuctionInfo.setText(order.GetOrderProperties());
            holder.chronometer.setText("");
            holder.btnBet.setOnClickListener(v -> new AuctionBetForm(mContext, order).show());
            holder.llAuctionLayout.setVisibility(View.VISIBLE);
        }
    }

    private void updateMotivationMessage(ViewHolder holder, BourseOrderInfo order) {
        // No motivation line while the driver takes part or the order is an auction.
        if (order.IsTakingPart() || order.IsAuction()) {
            holder.tvMotivation.setVisibility(View.GONE);
        } else {
            String motivationString = null;
            // Bet-only text appears only when auctions are not ignored and the order is an
            // exchange order with a start withholding, e.g. withholding 50 gives the BetOnly text
            // followed by 50. Failing that, a positive green percent gives the green-order hint;
            // with neither, the string stays null and the line is hidden.
            boolean canSeeOnlyBet =
                    Prefs.getBool("IGNORE_AUCTION") ||
                            !(order.isBourseOrder() && order.StartAuctionWithholding != null);
            if (!canSeeOnlyBet)
                motivationString = String.format("%s %s", mContext.getString(R.string.BetOnly), order.StartAuctionWithholding);
            else if (order.MinAllowedPercentForGreenOrder > 0)
                motivationString = mContext.getString(R.string.CanBetGreenOrder);

            boolean emptyMotivationString = TextUtils.isEmpty(motivationString);
            if (!emptyMotivationString)
                holder.tvMotivation.setText(motivationString);

            holder.tvMotivation.setVisibility(emptyMotivationString ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Own offers get a light green background and taking-part orders a light red one, both forcing
     * black text for contrast. Driver-group orders use a dark or light blue depending on night
     * mode, and the rest use the theme list color with the theme text color.
     */
    private void updateColors(ViewHolder holder, BourseOrderInfo order) {
        boolean needImprovedContrast = false;

        if (order.IsYourOffer()) {
            needImprovedContrast = true;
            holder.llBackground.setBackgroundColor(Color.rgb(188, 253, 161));
        } else if (order.IsTakingPart()) {
            needImprovedContrast = true;
            holder.llBackground.setBackgroundColor(Color.rgb(255, 133, 141));
        } else if (order.isFromDriverGroup()) {
            holder.llBackground.setBackgroundColor(SeDiDriverClient.Instance.NightMode()
                    ? Color.rgb(0, 46, 66)
                    : Color.rgb(199, 235, 243));
        } else {
            holder.llBackground.setBackgroundColor(ThemeSelector.GetBourseListViewColor());
        }

        int textColor = needImprovedContrast
                ? Color.BLACK
                : ThemeSelector.getTextColor();

        holder.tvDateTime.setTextColor(textColor);
        holder.tvAddress.setTextColor(textColor);
        holder.tvAuctionInfo.setTextColor(textColor);
        holder.chronometer.setTextColor(textColor);
        holder.tvMotivation.setTextColor(textColor);
    }

    /**
     * Returns the cash or cashless short label; the cashless one is wrapped in a red font tag.
     * From API 24 the two-argument `fromHtml` with the legacy flag is used, since the one-argument
     * form is deprecated there.
     */
    private Spanned getPaymentType(BourseOrderInfo order) {
        boolean nonCash = order.IsCashlessOrder();
        int payTypeStringId = nonCash ? R.string.NonCashShort : R.string.CashShort;
        String payText = mContext.getString(payTypeStringId);

        if (nonCash)
            payText = String.format("<font color='#e57373'>%s</font>", payText);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            return Html.fromHtml(payText, Html.FROM_HTML_MODE_LEGACY);
        else
            return Html.fromHtml(payText);
    }

    /**
     * A non-zero fixed cost is shown in bold; otherwise the calculated cost, if positive, is shown
     * bold after an approx sign. Withholding text follows in brackets when a cost precedes it, or
     * stands alone, e.g. a zero cost with a positive calculated cost and a withholding gives
     * approx sign, bold calculated cost, then the withholding in brackets.
     */
    private Spanned getCost(BourseOrderInfo order) {
        StringBuilder costInfoBuilder = new StringBuilder();

        if (order.getCost() != 0) {
            costInfoBuilder.append(String.format("<strong>%s</strong>", Utils.toStringWithFormat(order.getCost())));
        } else {
            String approxSymbol;
            // Round-trips the approx sign through UTF-8; if the charset were unsupported, a tilde
            // is used instead and the error logged.
            try {
                byte[] utf8Bytes = "≈".getBytes("UTF-8");
                approxSymbol = new String(utf8Bytes, "UTF-8");
            } catch (UnsupportedEncodingException ex) {
                approxSymbol = "~";
                LogUtil.log(2, ex.getMessage());
            }

            if (order.getCost() == 0 && order.getCalculatedCost() > 0.0) {
                costInfoBuilder.append(String.format(Locale.ENGLISH, approxSymbol +
                                "<strong> %s</strong>",
                        Utils.toStringWithFormat(order.getCalculatedCost())));
            }
        }
        if (order.getTakeWithholding().length() > 0) {
            costInfoBuilder.append(String.format(costInfoBuilder.length() > 0 ? "(%s)" : "%s", order.getTakeWithholding()));
        }

        return Html.fromHtml(costInfoBuilder.toString());
    }

    private String getDistance(BourseOrderInfo order) {
        StringBuilder distanceInfoBuilder = new StringBuilder();

        DistanceToOrder distanceToOrder = order.getDistanceToOrder();
        double distanceToOrderKilometers = distanceToOrder.getDistance();
        if (distanceToOrderKilometers > 0) {
            if (!distanceToOrder.isRoadDistance())
                distanceInfoBuilder.append("≈");
            String format = distanceToOrder.getDistance() > 1 ? "%.0f" : "%.1f";
            distanceInfoBuilder.append(String.format(Locale.ENGLISH, format, distanceToOrder.getDistance()));
        } else {
            // With no distance known yet, a placeholder is shown and an asynchronous lookup is
            // started.
            distanceInfoBuilder.append("≈...");
            updateDistance(order);
        }

        double routeLenghtKilometers = order.getRouteLenght();
        // Route length is left out when the route is a hidden field or its length is not positive.
        if (!order.containsHideField(HideFields.OrderRoute) && routeLenghtKilometers > 0.0) {
            String format = routeLenghtKilometers > 1 ? "%.0f" : "%.1f";
            if (distanceInfoBuilder.length() > 0)
                distanceInfoBuilder.append("+");
            distanceInfoBuilder.append(String.format(Locale.ENGLISH, format, routeLenghtKilometers));
        }

        if (distanceInfoBuilder.length() > 0)
            distanceInfoBuilder.append(mContext.getString(R.string.Km));
        return distanceInfoBuilder.toString();
    }

    /**
     * Asks the order to compute its distance through the routing service. A non-positive result
     * sends another request; a positive one refreshes the list so `getView` shows the new value.
     */
    private void updateDistance(BourseOrderInfo order) {
        order.updateDistance(BourseManager.getInstance().getOsmr(), distanceKilometers -> {
            if (distanceKilometers <= 0)
                updateDistance(order);
            else
                BourseManager.getInstance().notifyAdapter();
        });
    }

    /**
     * The start address (message key 5) is bold. The destination (key 6) follows after an arrow
     * only when the route is not hidden and the destination is non-empty, with each "->" inside it
     * turned into an arrow.
     */
    private Spanned getRouteAddress(BourseOrderInfo order) {
        String startPoint = String.format("<strong>%1$s</strong>",
                Utils.getTextByKey(order.getOfferOrderMessage(), 5));
        String endPoint = Utils.getTextByKey(order.getOfferOrderMessage(), 6);
        if (!order.containsHideField(HideFields.OrderRoute) && !endPoint.isEmpty()) {
            endPoint = endPoint.replace("->", " →");
            return Html.fromHtml(String.format("%1$s →%2$s", startPoint, endPoint));
        } else {
            return Html.fromHtml(startPoint);
        }
    }

    /**
     * The auction icon shows for exchange or auction orders, green when a minimum green percent is
     * set. The exchange icon follows the same green rule but is hidden for auctions.
     */
    private void updateImages(ViewHolder holder, BourseOrderInfo order) {
        if (order.isBourseOrder() || order.IsAuction()) {
            holder.ivAuction.setImageResource(order.GetMinAllowedPercentForGreenOrder() == -1
                    ? R.drawable.ic_auction
                    : R.drawable.ic_green_auction);
            holder.ivAuction.setVisibility(View.VISIBLE);
        } else {
            holder.ivAuction.setVisibility(View.GONE);
        }
        holder.ivBourse.setImageResource(order.GetMinAllowedPercentForGreenOrder() == -1
                ? R.drawable.ic_cadis
                : R.drawable.ic_green_cadis);
        holder.ivBourse.setVisibility(order.IsAuction() ? View.GONE : View.VISIBLE);
    }

    /**
     * Shows the date in bold only for orders not dated today, then a line break and the time. Rush
     * orders add a further line with the short rush label, e.g. a rush order for today gives the
     * time above the rush label.
     */
    private Spanned getDateTime(BourseOrderInfo order) {
        StringBuilder sbDateTime = new StringBuilder();
        if (!DateHelper.isToday(order.GetOrderTime())) {
            sbDateTime.append("<strong>");
            sbDateTime.append(order.GetOrderTime().toString("dd.MM"));
            sbDateTime.append("</strong>");
        }
        if (sbDateTime.length() > 0) {
            sbDateTime.append("<br/>");
        }

        sbDateTime.append(order.GetOrderTime().toString("HH:mm"));

        if (order.getOrderType().equals(OrderType.Rush)) {
            if (sbDateTime.length() > 0) {
                sbDateTime.append("<br/>");
            }
            sbDateTime.append(mContext.getString(R.string.OrderRushShort));
        }
        return Html.fromHtml(sbDateTime.toString());
    }

    /**
     * Finds the row's child views once per new holder and applies the theme text size to the text
     * fields, so a size change reaches only rows whose holder is created afterwards.
     */
    private void initViewHolder(ViewHolder holder, View convertView, BourseOrderInfo order) {
        holder.llBackground = convertView.findViewById(R.id.boli_rlBackground);
        holder.llAuctionLayout = convertView.findViewById(R.id.llAuctionLayout);
        holder.btnBet = convertView.findViewById(R.id.btnBet);
        holder.tvDateTime = convertView.findViewById(R.id.tvDateTime);
        holder.tvAddress = convertView.findViewById(R.id.tvAddress);
        holder.tvInfo1 = convertView.findViewById(R.id.tvInfo1);
        holder.tvInfo2 = convertView.findViewById(R.id.tvInfo2);
        holder.tvInfo3 = convertView.findViewById(R.id.tvInfo3);
        holder.tvMotivation = convertView.findViewById(R.id.tvMotivation);
        holder.tvAuctionInfo = convertView.findViewById(R.id.tvAuctionInfo);
        holder.chronometer = convertView.findViewById(R.id.chronometer);
        holder.tvBonusInfos = convertView.findViewById(R.id.tv_bonus_information);

        holder.ivBourse = convertView.findViewById(R.id.ivBourse);
        holder.ivAuction = convertView.findViewById(R.id.ivAuction);

        int textSize = ThemeSelector.getTextSize();

        holder.tvDateTime.setTextSize(textSize);
        holder.tvAddress.setTextSize(textSize);
        holder.tvInfo2.setTextSize(textSize);
        holder.tvInfo3.setTextSize(textSize);
        holder.tvAuctionInfo.setTextSize(textSize);
        holder.chronometer.setTextSize(textSize);
        holder.tvInfo1.setTextSize(textSize);
        holder.tvMotivation.setTextSize(textSize);
    }

    @Override
    public Filter getFilter() {
        // The filter is created on first request and the same instance is returned afterwards.
        if (mFilter == null) {
            mFilter = new Filter() {

                @Override
                protected FilterResults performFiltering(CharSequence charSequence) {
                    FilterResults filterResults = new FilterResults();
                    DisplayFilters displayFilters = BourseManager.getInstance().getDisplayFilters();

                    QueryList<BourseOrderInfo> filteredResult = new QueryList<>();
                    if (displayFilters.isOnlyBest()) {
                        // Orders from the driver's group come first, the rest fill up to 15 by best condition
                        QueryList<BourseOrderInfo> unqueuedData = mOriginalOrderInfos.Where(BourseOrderInfo::isVisibilityOrder);
                        filteredResult.addAll(unqueuedData.Where(BourseOrderInfo::isFromDriverGroup).getTop(15));
                        if (filteredResult.size() < 15) {
                            filteredResult.addAll(unqueuedData.Where(info -> !info.isFromDriverGroup())
                                    .OrderByDescending(BourseOrderInfo::getBestConditionValue)
                                    .getTop(15 - filteredResult.size()));
                        }
                    } else {
                        // Without the best-only setting every visible order is kept, with no cap.
                        filteredResult = mOriginalOrderInfos.Where(BourseOrderInfo::isVisibilityOrder);
                    }

                    filterResults.values = filteredResult;
                    filterResults.count = filteredResult.size();

                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence c, FilterResults filterResults) {
                    // Results are copied into a new list, sorted by the shared order sort and
                    // published; a null result leaves the shown list unchanged.
                    if (filterResults != null && filterResults.values != null) {
                        mFiltredOrderInfos = new QueryList<>((List<BourseOrderInfo>) filterResults.values);
                        SortOrderManager.Sort(mFiltredOrderInfos);
                        notifyDataSetChanged();
                    }
                }
            };
        }
        return mFilter;
    }

    /**
     * Cached child views of one row, stored in the row tag next to the bound order.
     */
    static class ViewHolder {
        RelativeLayout llBackground;
        TextView tvDateTime;
        TextView tvAddress;
        TextView tvInfo1;
        TextView tvInfo2;
        TextView tvInfo3;
        TextView tvMotivation;
        TextView tvAuctionInfo;
        TextView tvBonusInfos;
        Chronometer chronometer;
        LinearLayout llAuctionLayout;
        Button btnBet;

        ImageView ivBourse;
        ImageView ivAuction;
    }
}
