/*
 * Feeds bourse orders into a swipeable RecyclerView list and draws each one as a row. The adapter
 * keeps two lists: the full list given to the constructor, and a filtered list that every count,
 * id, bind and swipe call reads. The Filter from getFilter rebuilds the filtered list from the
 * visible orders, optionally keeping only a best subset, then sorts it and notifies the view.
 * Holder fills one row per order with colors, date, route, one of two info layouts chosen by build
 * type, a motivation line and auction controls. Swiping a row asks the server to hide the order
 * and marks it invisible through BourseManager.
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
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Locale;

import org.joda.time.LocalDateTime;

import ru.dobrimir.driver.R;

import sedi.android.Application;
import sedi.android.bourse.BourseOrderInfo;
import sedi.android.bourse.DistanceToOrder;
import sedi.android.bourse.OrderProviderType;
import sedi.android.bourse.SortOrderManager;
import sedi.android.error_journal.ErrorJournal;
import sedi.android.fabrics.BuildTypes;
import sedi.android.net.remote_command.ServerProxy;
import sedi.android.net.transfer_object.HideFields;
import sedi.android.net.transfer_object.OrderType;
import sedi.android.objects.Driver;
import sedi.android.ui.ThemeSelector;
import sedi.android.ui.adapters.recyclerview_slide_adapter.SwipeAdapter;
import sedi.android.ui.adapters.recyclerview_slide_adapter.SwipeConfiguration;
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

public class RVBourseAdapter extends SwipeAdapter {
    /**
     * Full order list from the caller. The filter reads from it but never reassigns it.
     */
    private QueryList<BourseOrderInfo> mOriginalOrderInfos;
    /**
     * List the RecyclerView actually shows. It starts as the same object as the original list and
     * is replaced by a new sorted QueryList each time the filter publishes results.
     */
    private QueryList<BourseOrderInfo> mFiltredOrderInfos;
    /**
     * Created lazily by getFilter and reused on later calls.
     */
    private Filter mFilter;

    public RVBourseAdapter(QueryList<BourseOrderInfo> orderInfos) {
        mOriginalOrderInfos = orderInfos;
        mFiltredOrderInfos = mOriginalOrderInfos;
    }

    @Override
    public RecyclerView.ViewHolder onCreateSwipeViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_bourse, parent, true);
        return new Holder(row);
    }

    /**
     * Positions index the filtered list, so they agree with getItemCount.
     */
    @Override
    public void onBindSwipeViewHolder(RecyclerView.ViewHolder holder,
                                      int position) {
        ((Holder)holder).attach(mFiltredOrderInfos.get(position));
    }


    @Override
    public int getItemCount() {
        return mFiltredOrderInfos.size();
    }

    @Override
    public long getItemId(int position) {
        // Uses the order id as the row id, so an id belongs to an order rather than to a position.
        return mFiltredOrderInfos.get(position).getOrderId();
    }

    @Override
    public SwipeConfiguration onCreateSwipeConfiguration(Context context, int position) {
        int backgroundColor = ThemeSelector.getBackgroundColor();
        int textColor = ThemeSelector.getTextColor();

        // Both swipe directions get the same theme colors and the same undo text, so a left swipe
        // and a right swipe hide an order the same way, and each can be undone.
        return new SwipeConfiguration.Builder(context)
                .setUndoable(true)
                .setLeftBackgroundColor(backgroundColor)
                .setRightBackgroundColor(backgroundColor)
                .setLeftDescriptionTextColor(textColor)
                .setRightDescriptionTextColor(textColor)
                .setLeftUndoDescription(R.string.order_is_hide)
                .setRightUndoDescription(R.string.order_is_hide)
                .setLeftUndoable(true)
                .setRightUndoable(true)
                .build();
    }

    @Override
    public void onSwipe(int position, int direction) {
        // position indexes the filtered list, and a null entry is ignored.
        BourseOrderInfo orderInfo = mFiltredOrderInfos.get(position);
        if (orderInfo == null)
            return;
        // A failed server call is only logged. The local hide below still runs, so the row is
        // hidden on this device even when the request fails.
        try {
            ServerProxy.GetInstance().HideOrderFromList(Driver.me().getDriverId(), orderInfo.getOrderId());
        } catch (Exception e) {
            ErrorJournal.getInstance().addException("RVBourseAdapter -> onSwipe()", e);
        }
        BourseManager.getInstance().setVisibilityOrderById(orderInfo.getOrderId(), false);
    }

    /**
     * Holds the views of one row, bound once in the constructor, and refills them from a
     * BourseOrderInfo on each attach. The same holder is reused for different orders, so each
     * attach step must reset whatever an earlier order changed.
     */
    class Holder extends RecyclerView.ViewHolder {
        /**
         * Returned by ButterKnife.bind and released only in finalize.
         */
        private final Unbinder mUnbinder;

        @BindView(R.id.boli_rlBackground) RelativeLayout llBackground;
        @BindView(R.id.llAuctionLayout) LinearLayout llAuctionLayout;
        @BindView(R.id.tvDateTime) TextView tvDateTime;
        @BindView(R.id.tvAddress) TextView tvAddress;
        @BindView(R.id.tvInfo1) TextView tvInfo1;
        @BindView(R.id.tvInfo2) TextView tvInfo2;
        @BindView(R.id.tvInfo3) TextView tvInfo3;
        @BindView(R.id.ivAuction) ImageView ivAuction;
        @BindView(R.id.ivBourse) ImageView ivBourse;
        @BindView(R.id.tvMotivation) TextView tvMotivation;
        @BindView(R.id.tvAuctionInfo) TextView tvAuctionInfo;
        @BindView(butterknife.R.id.chronometer) Chronometer chronometer;
        @BindView(R.id.btnBet) Button btnBet;
        @BindView(R.id.btnShowDetail) Button btnShowDetail;
        @BindView(R.id.tv_bonus_information) TextView tvBonusInfos;
        @BindView(R.id.line) LinearLayout llLine;

        private final View mView;

        public Holder(View view) {
            super(view);
            mView = view;
            // Must run before updateViewsColor, which reads the bound fields.
            mUnbinder = ButterKnife.bind(this, view);

            updateViewsColor();
        }

        /**
         * Sets only the theme text size, once per holder. Text colors are set per order in
         * updateColors. tvAuctionInfo is resized here, but tvBonusInfos and the buttons are not.
         */
        private void updateViewsColor() {
            int textSize = ThemeSelector.getTextSize();
            tvDateTime.setTextSize(textSize);
            tvAddress.setTextSize(textSize);
            tvInfo2.setTextSize(textSize);
            tvInfo3.setTextSize(textSize);
            tvAuctionInfo.setTextSize(textSize);
            chronometer.setTextSize(textSize);
            tvInfo1.setTextSize(textSize);
            tvMotivation.setTextSize(textSize);
        }

        public void attach(BourseOrderInfo info){
            Context context = mView.getContext();
            // Colors come first, then content. The chronometer view is handed to the order object
            // here.
            updateColors(info);
            info.SetAuctionChronometer(chronometer);

            tvDateTime.setText(getDateTime(context, info));
            // A value of -1 selects the blue date badge and any other value selects the green one.
            // The same -1 test picks the auction and bourse icons in updateImages.
            tvDateTime.setBackgroundResource(info.GetMinAllowedPercentForGreenOrder() == -1 ?
                    R.drawable.blue_datetime_inking : R.drawable.green_datetime_inking);

            tvAddress.setText(getRouteAddress(info));

            // LiveTaxi builds show the order number and a description. All other builds show
            // distance, cost and payment type.
            if (Application.isBuildType(BuildTypes.LiveTaxi))
                setSwitzerlandFormatInfo(info);
            else setRussianFormatInfo(context, info);

            updateMotivationMessage(context, info);
            updateAuctionInfo(context, info);

            {
                btnShowDetail.setTag(info);
                // The lambda captures this info, so the button opens the form for the order most
                // recently attached to this holder.
                btnShowDetail.setOnClickListener(v1 -> new OrderForm(context, info).show());
                SeDiDriverClient.Instance.registerForContextMenu(btnShowDetail);
            }
        }

        private void updateColors(BourseOrderInfo info) {
            {//набираем цвет заднего фона ячейки
                // The divider is reset to grey on every bind, and only the driver-client branch
                // turns it white, so a recycled row does not keep a white line.
                llLine.setBackgroundColor(Color.parseColor("#aaaaaa"));
                boolean usualBackground = false;
                int backgroundColor;
                // Your own offer (green) takes priority over taking part (red). Only orders in
                // neither state get a theme-dependent background.
                if (info.IsYourOffer()) {
                    backgroundColor = Color.rgb(188, 253, 161);
                } else if (info.IsTakingPart()) {
                    backgroundColor = Color.rgb(255, 133, 141);
                } else {
                    if (info.isFromDriverGroup()) {
                        backgroundColor = SeDiDriverClient.Instance.NightMode() ? Color.rgb(0, 46, 66) : Color.rgb(199, 235, 243);
                    } else {
                        if (info.getProviderType() == OrderProviderType.DriverClient) {
                            backgroundColor = Color.BLACK;
                            llLine.setBackgroundColor(Color.WHITE);
                        } else {
                            backgroundColor = ThemeSelector.GetBourseListViewColor();
                        }
                    }
                    // Every background from the else branch counts as usual, including the black
                    // driver-client one. Text on these rows uses the theme text color, while the
                    // green and red rows use black.
                    usualBackground = true;
                }
                llBackground.setBackgroundColor(backgroundColor);

                //набираем цвет текста, подходящий под цвет фона (на светлом фоне отображаем тёмным)
                int textColor = usualBackground ? ThemeSelector.getTextColor() : Color.BLACK;
                tvDateTime.setTextColor(textColor);
                tvAddress.setTextColor(textColor);
                tvAuctionInfo.setTextColor(textColor);
                chronometer.setTextColor(textColor);
                tvMotivation.setTextColor(textColor);
            }
        }

        private Spanned getDateTime(Context context, BourseOrderInfo info) {
            StringBuilder str = new StringBuilder();

            // For an order not dated today the text is the bold day and month, a line break, then
            // HH:mm. For today it is only HH:mm.
            LocalDateTime time = info.GetOrderTime().toLocalDateTime();
            if (!DateHelper.isToday(time)) {
                str.append("<strong>").append(time.toString("dd.MM")).append("</strong>");
            }
            // True only when the date was added, so the time goes on the line below it.
            if (str.length() > 0) {
                str.append("<br/>");
            }
            str.append(time.toString("HH:mm"));

            if (info.getOrderType().equals(OrderType.Rush)) {
                // str already holds the time at this point, so the short rush label always goes on
                // a new line.
                if (str.length() > 0) {
                    str.append("<br/>");
                }

                String rush = context.getString(R.string.OrderRushShort);
                str.append(rush);
            }

            return Html.fromHtml(str.toString());
        }

        private Spanned getRouteAddress(BourseOrderInfo info){
            // The texts under keys 5 and 6 of the offer message are used as the route start and
            // end, and the start is always bold.
            String rawRouteStartPoint = Utils.getTextByKey(info.getOfferOrderMessage(), 5);
            String routeStartPoint = String.format("<strong>%1$s</strong>", rawRouteStartPoint);
            String rawRouteEndPoint = Utils.getTextByKey(info.getOfferOrderMessage(), 6);

            // A hidden route field, or an empty end text, reduces the row to the bold start point
            // alone.
            boolean hasEmptyRoute = info.containsHideField(HideFields.OrderRoute) || rawRouteEndPoint.isEmpty();

            // Otherwise each -> in the end text becomes an arrow. For example, start A with end
            // B->C shows as bold A, an arrow, B, an arrow, C.
            if (hasEmptyRoute)
                return Html.fromHtml(routeStartPoint);
            else
                return Html.fromHtml(String.format("%1$s \u2192%2$s",
                        routeStartPoint, rawRouteEndPoint.replace("->", " \u2192")));

        }

        /**
         * Hides both icons and tvInfo2. The bonus line is shown only for a positive bonus. tvInfo3
         * holds the key-2 text and is hidden when that text is empty.
         */
        private void setSwitzerlandFormatInfo(BourseOrderInfo info) {
            ivAuction.setVisibility(View.GONE);
            ivBourse.setVisibility(View.GONE);
            tvInfo2.setVisibility(View.GONE);

            if(info.getAvailableBonus() > 0)
                tvBonusInfos.setVisibility(View.VISIBLE);
            else tvBonusInfos.setVisibility(View.GONE);

            tvInfo1.setText("\u2116 " + info.getDisplayedOrderId());
            String description = Utils.getTextByKey(info.getOfferOrderMessage(), 2);
            tvInfo3.setText(description);
            tvInfo3.setVisibility(description.isEmpty() ? View.GONE : View.VISIBLE);
        }

        /**
         * updateImages sets icon visibility again for this layout. tvBonusInfos is not touched
         * here, so it keeps its layout state.
         */
        private void setRussianFormatInfo(Context context, BourseOrderInfo info) {
            updateImages(info);
            String distances = getDistance(context, info);
            tvInfo2.setText(distances);
            tvInfo2.setVisibility(distances.isEmpty() ? View.GONE : View.VISIBLE);

            Spanned costs = getCost(info);
            tvInfo3.setText(costs);
            // Hidden when neither a cost nor a withholding value produced any text.
            tvInfo3.setVisibility(costs.toString().isEmpty() ? View.GONE : View.VISIBLE);

            tvInfo1.setText(getPaymentType(context, info));
        }

        private void updateAuctionInfo(Context context, BourseOrderInfo info) {
            // The IGNORE_AUCTION preference hides the auction block for every order. Otherwise the
            // block shows while the driver takes part or the order is an auction.
            boolean show = !Prefs.getBool("IGNORE_AUCTION") && (info.IsTakingPart() || info.IsAuction());

            if (!show) {
                llAuctionLayout.setVisibility(View.GONE);
            } else {
                tvAuctionInfo.setText(info.GetOrderProperties());
                // The listener is replaced on each bind, so the bet form always opens for the
                // current order.
                btnBet.setOnClickListener(v -> new AuctionBetForm(context, info).show());
                llAuctionLayout.setVisibility(View.VISIBLE);
            }
        }

        private void updateMotivationMessage(Context context, BourseOrderInfo info) {
            // Auction rows and rows the driver takes part in show the auction block instead, so
            // their motivation line is hidden.
            if ((info.IsTakingPart() || info.IsAuction())) {
                tvMotivation.setVisibility(View.GONE);
                return;
            }

            String motivationText = null;

            // Betting is blocked only when auctions are not ignored, the order is a bourse order
            // and StartAuctionWithholding is set. In that case the text is BetOnly followed by
            // that value. Failing that, a positive MinAllowedPercentForGreenOrder gives the
            // green-order hint. With neither, the line is hidden.
            boolean canBet = Prefs.getBool("IGNORE_AUCTION") || !info.isBourseOrder() || info.StartAuctionWithholding == null;
            if (!canBet){
                motivationText = String.format("%s %s", context.getString(R.string.BetOnly), info.StartAuctionWithholding);
            }
            else if (info.MinAllowedPercentForGreenOrder > 0)
                motivationText = context.getString(R.string.CanBetGreenOrder);

            boolean show = !TextUtils.isEmpty(motivationText);
            if (show)
                tvMotivation.setText(motivationText);
            tvMotivation.setVisibility(show ? View.VISIBLE : View.GONE);

        }

        private void updateImages(BourseOrderInfo info){
            // The auction icon is shown for bourse or auction orders, in its green variant unless
            // the percent is -1. The bourse icon is hidden only for auctions.
            if (!info.isBourseOrder() && !info.IsAuction())
                ivAuction.setVisibility(View.GONE);
            else {
                ivAuction.setImageResource(info.GetMinAllowedPercentForGreenOrder() == -1 ?
                        R.drawable.ic_auction:
                        R.drawable.ic_green_auction);
                ivAuction.setVisibility(View.VISIBLE);
            }

            ivBourse.setImageResource(info.GetMinAllowedPercentForGreenOrder() == -1 ?
                    R.drawable.ic_cadis:
                    R.drawable.ic_green_cadis);
            ivBourse.setVisibility(info.IsAuction() ? View.GONE : View.VISIBLE);
        }

        /**
         * Joins the distance to the start point and the route length with a plus sign, then adds
         * the Km string. For example, a straight-line distance of 0.8 and a route of 12.6 give
         * ≈0.8+13 followed by Km.
         */
        private String getDistance(Context context, BourseOrderInfo info) {
            StringBuilder str = new StringBuilder();

            {//заполняем строку расстоянием до точки начала заказа
                DistanceToOrder distanceToOrder = info.getDistanceToOrder();
                double distanceToStartOrderPoint = distanceToOrder.getDistance();
                // Zero or less means no distance is known yet. A placeholder is shown and a lookup
                // is started, and the route part still follows.
                if (distanceToStartOrderPoint > 0) {

                    if(!distanceToOrder.isRoadDistance())
                        str.append("\u2248");

                    double distance = distanceToOrder.getDistance();
                    // Values above 1 are rounded to whole numbers and values up to 1 keep one
                    // decimal. Locale.ENGLISH forces a dot as the decimal separator.
                    String format = distance > 1 ? "%.0f" : "%.1f";
                    str.append(String.format(Locale.ENGLISH, format, distance));
                }
                else {
                    str.append("\u2248...");
                    updateDistance(info);
                }
            }

            {//заполняем длиной маршрута заказа
                double distanceFromTo = info.getRouteLenght();
                // The route length is left out when the route is hidden, so the row then shows
                // only the distance to the start point.
                if (!info.containsHideField(HideFields.OrderRoute) && distanceFromTo > 0) {
                    String format = distanceFromTo > 1 ? "%.0f" : "%.1f";
                    if (str.length() > 0)
                        str.append("+");
                    str.append(String.format(Locale.ENGLISH, format, distanceFromTo));
                }
            }

            if (str.length() > 0)
                str.append(context.getString(R.string.Km));

            return str.toString();
        }

        /**
         * Asks the order to recompute its distance with the router from BourseManager. A
         * non-positive result starts another request. A positive one asks BourseManager to notify
         * the adapter while holding the adapter's monitor.
         */
        private void updateDistance(BourseOrderInfo info) {
            info.updateDistance(BourseManager.getInstance().getOsmr(), distance -> {
                if (distance <= 0)
                    updateDistance(info);
                else {
                    synchronized (RVBourseAdapter.this) {
                        BourseManager.getInstance().notifyAdapter();
                    }
                }
            });
        }

        /**
         * Shows the fixed cost in bold. If the fixed cost is zero, it shows the calculated cost
         * with an approximate sign instead, and nothing if that is not positive. A non-empty
         * take-withholding value is added in parentheses, or on its own when no cost text was
         * written.
         */
        private Spanned getCost(BourseOrderInfo info) {
            StringBuilder str = new StringBuilder();
            if (info.getCost() != 0) {
                str.append(String.format("<strong>%s</strong>", Utils.toStringWithFormat(info.getCost())));
            } else {
                String aboutSymbol;
                try {
                    byte[] utf8Bytes = "\u2248".getBytes("UTF-8");
                    aboutSymbol = new String(utf8Bytes, "UTF-8");
                }
                catch (UnsupportedEncodingException ex){
                    LogUtil.log(2, ex.getMessage());
                    aboutSymbol = "~";
                }

                if (info.getCost() == 0 && info.getCalculatedCost() > 0)
                    str.append(String.format(Locale.ENGLISH, aboutSymbol + "<strong> %s</strong>", Utils.toStringWithFormat(info.getCalculatedCost())));
            }

            if (info.getTakeWithholding().length() > 0)
                str.append(String.format(str.length() > 0 ? "(%s)" : "%s", info.getTakeWithholding()));

            return Html.fromHtml(str.toString());
        }

        private Spanned getPaymentType(Context context, BourseOrderInfo info) {
            // Cashless orders get the short non-cash label wrapped in a colored font tag. Cash
            // orders get the plain cash label.
            boolean isCashlessOrder = info.IsCashlessOrder();
            int stringResources = isCashlessOrder ? R.string.NonCashShort : R.string.CashShort;
            String orderPaymentType = context.getString(stringResources);
            if (isCashlessOrder)
                orderPaymentType = String.format("<font color='#e57373'>%s</font>", orderPaymentType);

            // The flagged fromHtml overload exists only from Android N onward, so older devices
            // use the one-argument form.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? Html.fromHtml(orderPaymentType, Html.FROM_HTML_MODE_LEGACY)
                    : Html.fromHtml(orderPaymentType);
        }

        /**
         * The ButterKnife bindings are released only here, when the holder is finalized.
         */
        @Override
        protected void finalize() throws Throwable {
            mUnbinder.unbind();
            super.finalize();
        }
    }

    /**
     * Builds the filter on the first call and caches it in mFilter.
     */
    public Filter getFilter() {
        Filter filter = mFilter;
        if (filter == null) {
            filter = new Filter()
            {
                @Override
                protected FilterResults performFiltering(CharSequence prefix) {
                    FilterResults results = new FilterResults();
                    DisplayFilters filters = BourseManager.getInstance().getDisplayFilters();
                    final QueryList<BourseOrderInfo> bests = new QueryList<>();

                    // In only-best mode, visible driver-group orders are taken first through
                    // getTop(15). If that yields fewer than 15, other visible orders in descending
                    // best-condition value fill the remaining slots; for example, 4 group orders
                    // leave 11 slots.
                    if(filters.isOnlyBest()){
                        QueryList<BourseOrderInfo> onlyVisibilityOrders =
                                mOriginalOrderInfos.Where(BourseOrderInfo::isVisibilityOrder);

                        bests.addAll(onlyVisibilityOrders
                                .Where(BourseOrderInfo::isFromDriverGroup)
                                .getTop(15));

                        if(bests.size() < 15)
                            bests.addAll(onlyVisibilityOrders.Where(info -> !info.isFromDriverGroup())
                                    .OrderByDescending(BourseOrderInfo::getBestConditionValue)
                                    .getTop(15 - bests.size()));
                    }
                    else bests.addAll(mOriginalOrderInfos.Where(BourseOrderInfo::isVisibilityOrder));
                    results.values = bests;
                    results.count = bests.size();
                    return results;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Runs on the UI thread. The results are wrapped in a new QueryList and sorted
                    // with SortOrderManager before the whole list is redrawn, and the original
                    // list is not reassigned.
                    if(results != null && results.values != null){
                        mFiltredOrderInfos = new QueryList<>((List<BourseOrderInfo>) results.values);
                        SortOrderManager.Sort(mFiltredOrderInfos);
                        notifyDataSetChanged();
                    }
                }
            };

            mFilter = filter;
        }
        return filter;
    }
}
