/*
 * Shows one order's details in a full-screen dialog and keeps its status control current while the
 * dialog is open. The constructor sets the layout, binds the views, fills them from the order, and
 * then subscribes two local broadcast receivers: one repaints the status control, the other closes
 * the dialog. Tapping the status control either opens the driver status form, when the order
 * manager's current order id matches this order, or asks whether to make this order current
 * through the server proxy. dismiss cancels the countdown and unregisters both receivers.
 */
package sedi.driverclient.dialogs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.Arrays;
import java.util.Locale;

import org.joda.time.DateTime;

import ru.dobrimir.driver.R;

import sedi.android.consts.ClientStatus;
import sedi.android.consts.DriverStatus;
import sedi.android.geo_location.LocationService;
import sedi.android.gps.MobileLocation;
import sedi.android.navigation.MapManager;
import sedi.android.net.remote_command.ServerProxy;
import sedi.android.net.transfer_object.MobileOrderInfo;
import sedi.android.net.transfer_object.OrderType;
import sedi.android.objects.Driver;
import sedi.android.orders.OrderManager;
import sedi.android.ui.ThemeSelector;
import sedi.android.ui.adapters.AddressAdapter;
import sedi.android.utils.DateHelper;
import sedi.android.utils.DialContact;
import sedi.android.utils.GeoTools;
import sedi.android.utils.LogUtil;
import sedi.android.utils.PhoneDialer;
import sedi.android.utils.Units;
import sedi.android.utils.Utils;
import sedi.android.utils.linq.QueryList;
import sedi.configuration.Prefs;
import sedi.driverclient.DriverStatusForm;

public class ActiveOrderForm extends AppCompatDialog {

    private static final int LAYOUT = R.layout.dialog_active_order;

    @BindView(R.id.llAddress) LinearLayout llAddress;
    @BindView(R.id.llComment) LinearLayout llComment;
    @BindView(R.id.llInfo) LinearLayout llInfo;
    @BindView(R.id.llBackground) LinearLayout llBackground;
    @BindView(R.id.tvType) TextView tvType;
    @BindView(R.id.tvId) TextView tvId;
    @BindView(R.id.tvTime) TextView tvTime;
    @BindView(R.id.tvTimeToOrder) TextView tvTimeToOrder;
    @BindView(R.id.tvComment) TextView tvComment;
    @BindView(R.id.tvPaymentType) TextView tvPaymentType;
    @BindView(R.id.tvCost) TextView tvCost;
    @BindView(R.id.rlStatus) RelativeLayout rlStatus;
    @BindView(R.id.tvDistanceByOrder) TextView tvDistanceByOrder;
    @BindView(R.id.tvDistanceToOrder) TextView tvDistanceToOrder;
    @BindView(R.id.tvStatus) TextView tvStatus;
    @BindView(R.id.ivStatus) ImageView ivStatus;
    @BindView(R.id.view_group_bonus_information) LinearLayout llBonusInformationForm;

    RadioButton mRadioButtonIncreaseBankValue;
    RadioButton mRadioButtonIncreaseSeDiValue;
    RadioGroup mRadioGroup;

    /**
     * Assigned in the constructor before initViews, which reads it in almost every step.
     */
    private MobileOrderInfo orderInfo;
    private CountDownTimer cdtTimeToOrder;
    /**
     * Built lazily by getAddresses and reused by getFirstAddress, so the order text is split only
     * once per dialog.
     */
    private QueryList<String> orderAddresses;
    /**
     * Written by getDistanceToOrder and read later by setDistanceToOrderVisibility; it stays 0
     * when there is no valid location, which hides the distance view.
     */
    private double distanceToOrder;

    public static boolean bonusToBalance = true;

    /**
     * Listens for UPDATE_STATUS_ACTION and repaints the status text and icon from the order
     * manager's current state.
     */
    private BroadcastReceiver statusChangeReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            setStatusInButton();
        }
    };

    /**
     * Any REMOVE_ORDER_ACTION broadcast closes the dialog, with no check of which order was
     * removed; this dismiss also unregisters both receivers.
     */
    private BroadcastReceiver removeOrderReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            dismiss();
        }
    };

    /**
     * setContentView and ButterKnife.bind must run before initViews, because the bound view fields
     * are null until then; orderInfo is assigned before initViews for the same reason.
     */
    public ActiveOrderForm(Context context, MobileOrderInfo orderInfo) {
        super(context, R.style.AppThemeNoActionBar);
        setContentView(LAYOUT);
        ButterKnife.bind(this);
        setKeepScreenOnFlag();

        this.orderInfo = orderInfo;
        initViews();
        registerBroadcastReceivers();
    }

    private void setKeepScreenOnFlag() {
        if (getWindow() != null) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private void registerBroadcastReceivers() {
        final LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getContext());

        final IntentFilter statusIntentFilter = new IntentFilter("UPDATE_STATUS_ACTION");
        localBroadcastManager.registerReceiver(statusChangeReceiver, statusIntentFilter);

        final IntentFilter removeOrderIntentFilter = new IntentFilter(OrderManager.REMOVE_ORDER_ACTION);
        localBroadcastManager.registerReceiver(removeOrderReceiver, removeOrderIntentFilter);
    }

    private void initViews() {
        // The countdown runs only while the start time is still ahead; otherwise the countdown
        // view is removed from the layout.
        if (nowIsBeforeStartTime()) {
            runTimerToOrder();
        } else {
            hideTimerToOrder();
        }

        tvId.setText(getOrderId());
        tvType.setText(getOrderType());
        tvTime.setText(getOrderTime());
        tvComment.setText(getComment());
        llComment.setVisibility(getCommentVisibility());
        tvPaymentType.setText(getPaymentType());
        tvCost.setText(getCost());
        // When the order has a maximum cost, the cost shown earlier is replaced by a range. For
        // example, OrderCost 300 and OrderMaxCost 450 show "300 - 450".
        if (orderInfo.OrderMaxCost > 0) {
            tvCost.setText(Utils.toStringWithFormat(orderInfo.OrderCost) + " - "
                    + Utils.toStringWithFormat(orderInfo.OrderMaxCost));
        }
        // The bonus block is always hidden here.
        llBonusInformationForm.setVisibility(View.GONE);

        // Visibility is taken from the final cost text, so it must follow both setText calls
        // above; INVISIBLE keeps the cost's space in the layout even when it is empty.
        tvCost.setVisibility(getCostVisibility());
        setDistanceInView();
        setAddressesInView();
        setStatusInButton();
        updateColorAndSize();
    }

    private void setDistanceInView() {
        // setDistanceToOrder must run before setDistanceToOrderVisibility, because the visibility
        // reads the distanceToOrder field that the first call fills.
        setDistanceByOrder();
        setDistanceByOrderVisibility();
        setDistanceToOrder();
        setDistanceToOrderVisibility();
    }

    private void setDistanceToOrder() {
        final double distanceToOrder = getDistanceToOrder();
        // Without a valid location the text is left as it was, and the view is later hidden.
        if (distanceToOrder > 0) {
            tvDistanceToOrder.setText(getContext().getString(R.string.distance_to_order_format, getFormattedDistance(distanceToOrder)));
        }
    }

    private double getDistanceToOrder() {
        final MobileLocation currentLocation = getCurrentLocation();
        if (!currentLocation.isValidLocation()) {
            return 0;
        }
        // Measures in kilometres from the route's first point to the device position, so the route
        // must hold at least one point.
        distanceToOrder = GeoTools.calculateDistance (orderInfo.GetRoute()[0], currentLocation.getLatLong(), Units.Kilometers);
        return distanceToOrder;
    }

    private MobileLocation getCurrentLocation() {
        return LocationService.me().getLocation();
    }

    private void setDistanceToOrderVisibility() {
        tvDistanceToOrder.setVisibility(distanceToOrder > 0 ? View.VISIBLE : View.GONE);
    }

    private void setDistanceByOrderVisibility() {
        final boolean show = orderInfo.getDistance() > 0;
        tvDistanceByOrder.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void setDistanceByOrder() {
        final double distance = orderInfo.getDistance();
        if (distance > 0) {
            tvDistanceByOrder.setText(getContext().getString(R.string.distance_by_order_format, getFormattedDistance(distance)));
        }
    }

    private String getFormattedDistance(final double distance) {
        // Distances above 1 are rounded to whole units, and others keep one decimal: 12.4 gives
        // "12" and 0.75 gives "0.8". Locale.ENGLISH keeps a dot as the decimal separator on every
        // device locale.
        final String format = (distance > 1) ? "%.0f" : "%.1f";
        return String.format(Locale.ENGLISH, format, distance);
    }

    private int getCostVisibility() {
        return tvCost.getText().length() > 0 ? View.VISIBLE : View.INVISIBLE;
    }

    private String getOrderId() {
        return "\u2116:" + orderInfo.getOrderId();
    }

    /**
     * Three cases. If this is the current order, the text and icon show the manager's status. If
     * it is not current but isMakeActive is true, they show the stopped label with the unknown
     * icon. Otherwise the whole control is hidden.
     */
    private void setStatusInButton() {
        if (!isActiveOrder()) {
            if (!orderInfo.isMakeActive())
                rlStatus.setVisibility(View.GONE);
            else {
                setPauseButtonStatus();
            }
        } else {
            final ClientStatus status = OrderManager.getInstance().getCurrentStatus();
            // The same status gives a different label when the driver is of the evacuator type.
            tvStatus.setText(
                    DriverStatus.toString(status, Driver.me().isEvacuatorType())
            );

            ivStatus.setImageDrawable(getStatusDrawable(status));

        }
    }

    private void setPauseButtonStatus() {
        ivStatus.setImageDrawable(getStatusDrawable(null));
        tvStatus.setText(getContext().getString(R.string.stopped));
    }

    private Drawable getStatusDrawable(ClientStatus status) {
        // A null status selects the fallback icon that the stopped state uses.
        return status == null ?
                ContextCompat.getDrawable(getContext(), R.drawable.driverstatusunknown) :
                DriverStatus.getStatusImage(getContext(), status);
    }

    private boolean isActiveOrder() {
        return OrderManager.getInstance().getCurrentOrderId() == orderInfo.getOrderId();
    }

    private int getCommentVisibility() {
        return tvComment.getText().length() > 0 ? View.VISIBLE : View.GONE;
    }

    private void hideTimerToOrder() {
        tvTimeToOrder.setVisibility(View.GONE);
    }

    private boolean nowIsBeforeStartTime() {
        // Both instants are converted to local date-time and back in the default zone, so the
        // difference compares wall-clock readings and ignores the offsets stored in each value.
        final long timeToOrder = orderInfo.getStartTime().toLocalDateTime().toDateTime().getMillis() -
                DateTime.now().toLocalDateTime().toDateTime().getMillis();
        return timeToOrder > 0;
    }

    private void runTimerToOrder() {
        final long timeToOrder = orderInfo.getStartTime().toLocalDateTime().toDateTime().getMillis() -
                DateTime.now().toLocalDateTime().toDateTime().getMillis();
        // Ticks once a minute. For example, 90,061,000 ms left gives 1 day, 1 hour and 1 minute,
        // so the format with days is used; with less than a day left, only hours and minutes are
        // shown.
        cdtTimeToOrder = new CountDownTimer(Math.abs(timeToOrder), 60_000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                long minutes = (millisUntilFinished / (60_000L)) % 60;
                long hours = (millisUntilFinished / (60_000L * 60)) % 24;
                long days = millisUntilFinished / (60_000L * 60 * 24);
                String formatResult = days > 0 ?
                        getContext().getString(R.string.order_time_left_with_day_format, days, hours, minutes) :
                        getContext().getString(R.string.order_time_left_format, hours, minutes);
                tvTimeToOrder.setText(formatResult);
            }
            @Override
            public void onFinish() {

            }
        }.start();
    }

    private void updateColorAndSize() {
        llBackground.setBackgroundColor(ThemeSelector.getBackgroundColor());
        tvId.setTextSize(ThemeSelector.getTextSize());
        tvId.setTextColor(ThemeSelector.getTextColor());
        tvType.setTextSize(ThemeSelector.getTextSize());
        tvType.setTextColor(ThemeSelector.getTextColor());
        // The start time is drawn 5 units larger than the theme text size so that it stands out.
        tvTime.setTextSize(ThemeSelector.getTextSize() + 5);
        tvTime.setTextColor(ThemeSelector.getTextColor());
        tvTimeToOrder.setTextSize(ThemeSelector.getTextSize());
        tvComment.setTextSize(ThemeSelector.getTextSize());
        tvPaymentType.setTextSize(ThemeSelector.getTextSize());
        tvCost.setTextSize(ThemeSelector.getTextSize());
    }

    private void setAddressesInView() {
        // The adapter builds each row view, and the rows are added straight into the linear layout
        // instead of a list view; removeAllViews first keeps a repeated call from adding the rows
        // twice.
        final AddressAdapter adapter = new AddressAdapter(getContext(), getAddresses());
        llAddress.removeAllViews();
        for (int position = 0; position < adapter.getCount(); position++)
            llAddress.addView(adapter.getView(position, null, llAddress));
    }

    private String getOrderType() {
        // Any type other than Rush shows the preliminary label.
        final boolean isRush = orderInfo.getType().equals(OrderType.Rush);
        return getContext().getString(isRush ? R.string.Rush : R.string.PremilinaryShort);
    }

    private String getOrderTime() {
        DateTime startTime = orderInfo.getStartTime();
        final boolean isToday = DateHelper.isToday(startTime);
        // A start today at 14:05 shows the localized "Today" label followed by "14:05"; any other
        // date shows "dd.MM.yyyy HH:mm". When the language preference is "de", " Uhr" is appended
        // in both cases.
        String result = startTime.toString("dd.MM.yyyy HH:mm");
        if (isToday)
            result = String.format("%1$s %2$s", getContext().getString(R.string.Today), startTime.toString("HH:mm"));
        return isDeutschLocale() ? result + " Uhr" : result;
    }

    private boolean isDeutschLocale() {
        return Prefs.getString("LANGUAGE").equals("de");
    }

    @Override
    public void dismiss() {
        // Stops the countdown so that it no longer writes to the view after the dialog closes.
        if (cdtTimeToOrder != null) {
            cdtTimeToOrder.cancel();
        }
        // The isShowing check lets dismiss run when the dialog is not on screen, for example when
        // the remove broadcast arrives.
        if (isShowing())
            super.dismiss();
        unregisterReceiver();
    }

    private void unregisterReceiver() {
        // Any exception from unregistering is swallowed, so closing the dialog does not fail here.
        try {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(statusChangeReceiver);
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(removeOrderReceiver);
        } catch (Exception ignored) {  }
    }

    @OnClick(R.id.btnClose)
    public void onCloseBtnClick(){
        dismiss();
    }

    @OnClick(R.id.btnOpenMap)
    public void onOpenMapBtnClick(){
        runNavigation();
    }

    @OnClick(R.id.btnDial)
    public void onDialBtnClick(){
        showDialContactForm();
    }

    @OnClick(R.id.rlStatus)
    public void onStatusBtnClick(){
        if (isActiveOrder())
            showStatusForm();
        else showActivateOrderDialog();
    }

    private String getComment() {
        // Each non-empty field picked from the order text adds a part that ends in "; ", and trim
        // removes only the final space. For example, phone 555 and a first comment "gate" give
        // "<phone label>: 555; gate;". When every field is empty, the result is empty and the
        // comment block is hidden.
        String customerPhone = Utils.getTextByKey(orderInfo.GetOrderText(), 3);
        String tariff = Utils.getTextByKey(orderInfo.GetOrderText(), 10);
        String comment1 = Utils.getTextByKey(orderInfo.GetOrderText(), 7);
        String comment2 = Utils.getTextByKey(orderInfo.GetOrderText(), 13);
        String result = "";
        if (!customerPhone.isEmpty()) {
            result += String.format("%s: %s; ", getContext().getString(R.string.CustomerPhone), customerPhone);
        }
        if (!tariff.isEmpty()) {
            result += getContext().getString(R.string.Tariff_) + tariff + "; ";
        }
        if (!comment1.isEmpty()) {
            result += comment1 + "; ";
        }
        if (!comment2.isEmpty()) {
            result += comment2 + "; ";
        }
        return result.trim();
    }

    private Spanned getPaymentType() {
        final boolean cashlessOrder = orderInfo.isCashlessOrder();
        final int stringId = cashlessOrder ?
                R.string.NonCashShort : R.string.CashShort;
        String result = getContext().getString(stringId);
        if (cashlessOrder) {
            // red color
            result = String.format("<font color='#e57373'>%s</font>", result);
        }
        // Html.fromHtml with a flags argument exists only from API 24, so older devices use the
        // one-argument form.
        return Build.VERSION.SDK_INT >= 24 ? Html.fromHtml(result, 0) : Html.fromHtml(result);
    }

    private Spanned getCost(){
        String result = "";
        // A fixed cost of 300 gives a bold "300". A cost of 0 with a calculated cost of 250 gives
        // the "from" label followed by a bold "250". The key-9 text is added in parentheses after
        // either one, or alone when both are missing; with none of the three, the text is empty
        // and the cost view turns invisible.
        if (orderInfo.getCost() > 0){
            result += String.format(Locale.ENGLISH, "<strong>%s</strong>", Utils.toStringWithFormat(orderInfo.getCost()));
        }
        if (orderInfo.getCost() == 0 && orderInfo.getCalculatedCost() > 0){
            result += String.format(Locale.ENGLISH,getContext().getString(R.string.from)+"<strong> %s</strong>",
                    Utils.toStringWithFormat(orderInfo.getCalculatedCost()));
        }
        String text = Utils.getTextByKey(orderInfo.GetOrderText(), 9);
        if (text.length() > 0)
            result += String.format(!result.isEmpty() ? "(%s)" : "%s", text);
        return Html.fromHtml(result);
    }

    private QueryList<String> getAddresses(){
        // The key-5 entry is always added first, even when empty, and is followed by the key-6
        // stops split on "->"; for example, "A->B" adds "A" and "B".
        if (orderAddresses == null) {
            orderAddresses = new QueryList<>();
            orderAddresses.add(Utils.getTextByKey(orderInfo.GetOrderText(), 5));
            String stops = Utils.getTextByKey(orderInfo.GetOrderText(), 6);
            if (!TextUtils.isEmpty(stops)) {
                try {
                    final String[] arrayStops = stops.split("->");
                    orderAddresses.addAll(Arrays.asList(arrayStops));
                } catch (Exception e) {
                    LogUtil.log(e);
                }
            }
        }
        return orderAddresses;
    }

    private void runNavigation(){
        // An order that is not current is navigated with the Free status instead of the manager's
        // current one.
        ClientStatus status = ClientStatus.Free;
        if(currentOrderIsActive())
            status = OrderManager.getInstance().getCurrentStatus();
        MapManager.getInstance().runNavigation(getContext(),status,orderInfo.GetRoute());
    }

    private boolean currentOrderIsActive(){
        return orderInfo != null && orderInfo.getOrderId() == OrderManager.getInstance().getCurrentOrderId();
    }

    private void showDialContactForm() {
        final ArrayAdapter<DialContact> dialContactAdapter =
                new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1,
                        orderInfo.getPhones(getContext()));
        new AlertDialog.Builder(getContext())
                .setAdapter(dialContactAdapter, (di, i) -> {
                    final DialContact dialContact = dialContactAdapter.getItem(i);
                    if(dialContact.getType().equals(DialContact.Type.Customer))
                        PhoneDialer.GetInstance().callToOrderCustomer(getContext(), orderInfo.OrderId);
                    else PhoneDialer.GetInstance()
                            .callToNumber(getContext(), orderInfo.isUsePbxForDial(), dialContact.getPhone());
                    di.dismiss();
                })
                .setPositiveButton(R.string.Close, null)
                .create()
                .show();
    }

    private void showStatusForm() {
        new DriverStatusForm(getContext()).show();
    }

    private void showActivateOrderDialog() {
        String msg = generateActivateMessage();
        new AlertDialog.Builder(getContext())
                .setMessage(msg)
                .setPositiveButton(R.string.Yes, (di, i) -> {
                    // A failed request is only logged, and the user gets no notice in this dialog.
                    try {
                        ServerProxy.GetInstance().SetActiveOrderId(orderInfo.getOrderId());
                    } catch (Exception e) {
                        LogUtil.log(e);
                    }
                })
                .setNegativeButton(R.string.No, null)
                .create()
                .show();
    }

    private String generateActivateMessage() {
        String firstAddress = getFirstAddress();
        // The parentheses are added only around a non-empty address, so an empty address goes into
        // the message as is.
        if (!TextUtils.isEmpty(firstAddress)) {
            firstAddress = "(" + firstAddress + ")";
        }
        return getContext().getString(R.string.activate_order_query_format, orderInfo.getOrderId(), firstAddress);
    }

    private String getFirstAddress() {
        // getAddresses always adds the key-5 entry first, so index 0 is filled whenever the list
        // comes from that method.
        return getAddresses().tryGet(0);
    }
}
