/*
 * Shows one exchange order in a full-screen dialog and lets the driver take it, bid on it, offer a
 * percent, or close it. The constructor binds views and decides whether the window floats above
 * other apps. It then calls init, which fills every section, starts the timers and registers a
 * local receiver that closes the form when its order is removed elsewhere. Button handlers hand
 * the chosen action to SeDiDriverClient.Instance or open a follow-up dialog, and most of them end
 * in dismiss. dismiss stops both timers, unbinds the views and unregisters the receiver. For a
 * hidden offer an auto-close countdown runs, and when it expires it goes through the same path as
 * pressing Close.
 */
package sedi.driverclient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;

import ru.dobrimir.driver.R;

import sedi.android.Application;
import sedi.android.bourse.BourseOrderInfo;
import sedi.android.bourse.BourseOrderType;
import sedi.android.bourse.DistanceToOrder;
import sedi.android.fabrics.BuildTypes;
import sedi.android.net.transfer_object.HideFields;
import sedi.android.net.transfer_object.OrderType;
import sedi.android.orders.OrdersOfferManager;
import sedi.android.ui.ThemeSelector;
import sedi.android.ui.adapters.AddressAdapter;
import sedi.android.utils.AppPermissionHelper;
import sedi.android.utils.BourseManager;
import sedi.android.utils.DateHelper;
import sedi.android.utils.LogUtil;
import sedi.android.utils.Utils;
import sedi.android.utils.linq.QueryList;
import sedi.configuration.Prefs;
import sedi.driverclient.activities.TimeFilingCarDialog;

/**
 * Offer forms differ from plain ones in three ways: Close refuses the order, the window may use
 * the system alert type, and a countdown can run.
 */
public class OrderForm extends AppCompatDialog {
    private static final int LAYOUT = R.layout.dialog_order_form;

    @BindView(R.id.pbCancel)
    ProgressBar pbCancel;

    @BindView(R.id.llBackground)
    LinearLayout llBackground;

    @BindView(R.id.tvId)
    TextView tvId;

    @BindView(R.id.tvType)
    TextView tvType;

    @BindView(R.id.tvTime)
    TextView tvTime;

    @BindView(R.id.tvDistanceToOrder)
    TextView tvDistanceToOrder;

    @BindView(R.id.tvDistanceByOrder)
    TextView tvDistanceByOrder;

    @BindView(R.id.tvTimeToOrder)
    TextView tvTimeToOrder;

    @BindView(R.id.tvComment)
    TextView tvComment;

    @BindView(R.id.llComment)
    LinearLayout llComment;

    @BindView(R.id.llAddress)
    LinearLayout llAddress;

    @BindView(R.id.view_group_bonus_information)
    LinearLayout llBonusInformationForm;

    @BindView(R.id.llInfo)
    LinearLayout llInfo;

    @BindView(R.id.tvOwner)
    TextView tvOwner;

    @BindView(R.id.tvPaymentType)
    TextView tvPaymentType;

    @BindView(R.id.tvCost)
    TextView tvCost;

    @BindView(R.id.btnTake)
    Button btnTake;

    @BindView(R.id.btnRate)
    Button btnRate;

    @BindView(R.id.btnGreenRate)
    Button btnGreenRate;

    @BindView(R.id.btnClose)
    Button btnClose;

    RadioGroup mRadioGroup;

    RadioButton mRadioButtonIncreaseBankValue, mRadioButtonIncreaseSeDiValue;

    /**
     * Starts false and is flipped by the two radio buttons: the one labelled with
     * getAvailableBonus sets it true, the other sets it false. Both take paths pass it to
     * setBonusToOrder.
     */
    public boolean bonusToBalance = false;

    private Unbinder mUnbinder;

    private Context mContext;

    private BourseOrderInfo mOrderInfo;

    /**
     * True only through the three-argument constructor.
     */
    private boolean mIsOffer;

    /**
     * Combined with mIsOffer, and with AUTOADD_ON_LIST off, this enables the auto-close countdown
     * in updateProgressBar.
     */
    private boolean mIsHideOffer;

    /**
     * cdTimer is the auto-close countdown and may stay null. cdtTimeToOrder updates the time-left
     * label once a minute.
     */
    private CountDownTimer cdTimer, cdtTimeToOrder;

    /**
     * Created lazily so that registering and both unregistering paths use the same instance.
     */
    private BroadcastReceiver mRemoveReceiver;

    /**
     * Worked out once in the constructor and reused so the follow-up dialogs get the same window
     * type as this form.
     */
    private boolean isAlertDialog;

    private OrderForm(Context context, BourseOrderInfo orderInfo, boolean isOffer, boolean isHideOffer) {
        super(context, R.style.AppThemeNoActionBar);
        setContentView(LAYOUT);

        if (getWindow() != null) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Binding must follow setContentView, or the bound views would not be found.
        mUnbinder = ButterKnife.bind(this);

        mContext = context;
        mOrderInfo = orderInfo;
        mIsOffer = isOffer;
        mIsHideOffer = isHideOffer;

        // Must come after mIsOffer and mContext are assigned, because isAlertWindowTypeEnabled
        // reads both.
        isAlertDialog = isAlertWindowTypeEnabled();
        if (isAlertDialog && getWindow() != null) {
            // TYPE_SYSTEM_ALERT lets the form appear above other apps. It is only used after the
            // overlay permission check has passed.
            getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }

       // Touches on the detail scroll view are passed to this detector, which is built with a
       // reference to the form.
       final GestureDetector gestureListener = new GestureDetector(context, new MyGestureDetector(this));

        findViewById(R.id.svOrderDetail).setOnTouchListener((v, event) -> gestureListener.onTouchEvent(event));
        // The empty listener marks the view clickable, so it claims the whole touch sequence and
        // the detector keeps getting the later events of a gesture.
        findViewById(R.id.svOrderDetail).setOnClickListener(v -> { });

        // Runs last because it reads the order info and the bound views assigned above.
        init();
    }


    /**
     * Used for incoming offers: mIsOffer is true, and isHideOffer decides whether the countdown
     * may run.
     */
    public OrderForm(Context context, BourseOrderInfo orderInfo, boolean isHideOffer) {
        this(context, orderInfo, true, isHideOffer);
    }

    /**
     * Opens an order without an offer: no countdown, no alert window type, and Close only
     * dismisses.
     */
    public OrderForm(Context context, BourseOrderInfo orderInfo) {
        this(context, orderInfo, false, false);
    }

    /**
     * Returns true only when all of these hold: the form is an offer, the device is not excluded,
     * the preference is on, and the overlay permission is granted.
     */
    private boolean isAlertWindowTypeEnabled() {
        boolean result = false;
        if (mIsOffer
                && !AppPermissionHelper.isExcludeAlertWindowDevice()
                && Prefs.getBool("PROPERTY_SHOW_ORDER_ABOVE_OTHER_WINDOWS")) {
            result = AppPermissionHelper.systemAlertPermissionIsEnabled(mContext);
        }
        return result;
    }

    private void init() {
        // Stays registered until dismiss or showConfirmationDialog unregisters it.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(getReceiver(), new IntentFilter("REMOVE_ORDER_ACTION"));

        runTimerToOrder();

        SpannableString text = new SpannableString(getOrderTime());
        // Shows the displayed id. The removal receiver compares against getOrderId instead.
        tvId.setText("№:" + mOrderInfo.getDisplayedOrderId());
        tvType.setText(getOrderType());
        tvTime.setText(text);
        updateDistanceViews();
        String comment = getComment();
        tvComment.setText(comment);
        // getComment returns a trimmed string, so an order with none of the three keyed values
        // hides the whole comment row.
        llComment.setVisibility(comment.isEmpty() ? View.GONE : View.VISIBLE);
        // The info block is hidden for the LiveTaxi build. The bonus block below is shown only for
        // that build.
        llInfo.setVisibility(Application.isBuildType(BuildTypes.LiveTaxi) ? View.GONE : View.VISIBLE);

        // These radio views are not bound by ButterKnife, so they are looked up here and only when
        // the bonus block is shown.
        if (mOrderInfo.getAvailableBonus() > 0 && Application.isBuildType(BuildTypes.LiveTaxi)){
            llBonusInformationForm.setVisibility(View.VISIBLE);
            mRadioGroup = (RadioGroup)findViewById(R.id.radioGroup);
            mRadioButtonIncreaseBankValue = (RadioButton) findViewById(R.id.rbIncreaseBankAcount);
            mRadioButtonIncreaseSeDiValue = (RadioButton) findViewById(R.id.rbIncreaseSeDiBalance);
            // The default selection and bonusToBalance are set together so that both agree before
            // any click.
            mRadioButtonIncreaseSeDiValue.setChecked(true);
            bonusToBalance = false;
            mRadioButtonIncreaseBankValue.setText(String.format(getContext().getString(R.string.increase_my_bank_account), mOrderInfo.getAvailableBonus()));
            mRadioButtonIncreaseSeDiValue.setText(String.format(getContext().getString(R.string.increase_my_balance), mOrderInfo.getBonusToBalance()));

            mRadioButtonIncreaseBankValue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    bonusToBalance = true;
                }
            });

            mRadioButtonIncreaseSeDiValue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    bonusToBalance = false;
                }
            });
        } else {
            llBonusInformationForm.setVisibility(View.GONE);
        }
        tvOwner.setText(getOwnerInfo());
        tvPaymentType.setText(getPaymentType());
        final Spanned cost = getCost();
        tvCost.setText(cost);
        // INVISIBLE rather than GONE keeps the space of the cost row when there is nothing to
        // show.
        tvCost.setVisibility(cost.length() > 0 ? View.VISIBLE : View.INVISIBLE);

        updateProgressBar();
        updateAddressList();
        updateColorAndSize();
        updateButtons();
    }

    /**
     * Fills the distance-to-order and route-length labels. Any exception is logged and leaves the
     * labels as far as they had been set.
     */
    private void updateDistanceViews() {
        try {
            final DistanceToOrder distanceToOrder = mOrderInfo.getDistanceToOrder();
            if (distanceToOrder.getDistance() > 0) {
                String format = "";
                if (!distanceToOrder.isRoadDistance()) {
                    format += "≈";
                }
                // Values above 1 get no decimals and others get one, e.g. 3.46 shows "3", 0.46
                // shows "0.5", and exactly 1.0 shows "1.0". A non-road distance gets a "≈" prefix,
                // e.g. "≈0.5".
                format += distanceToOrder.getDistance() > 1 ? "%.0f" : "%.1f";
                String distanceString = String.format(
                        Locale.ENGLISH,
                        format,
                        distanceToOrder.getDistance());
                tvDistanceToOrder.setText(mContext.getString(R.string.distance_to_order_format, distanceString));
            } else {
                /// Вычисление расстояния до заявки
                tvDistanceToOrder.setText(mContext.getString(R.string.distance_to_order_format, "..."));
                // Until a positive distance exists, "..." is shown. When the length arrives, the
                // callback re-enters this method, which then formats the new value.
                mOrderInfo.updateDistance(BourseManager.getInstance().getOsmr(), lenght -> {
                    try {
                        updateDistanceViews();
                    } catch (Exception e) {
                        LogUtil.log(e);
                    }
                });
            }
            // The route length follows the same rounding rule, and the route label is hidden
            // unless the length is positive.
            double lenght = mOrderInfo.getRouteLenght();
            if (lenght > 0) {
                String distanceString = String.format(Locale.ENGLISH, (lenght > 1 ? "%.0f" : "%.1f"), lenght);
                String distanceByOrder = mContext.getString(R.string.distance_by_order_format, distanceString);
                tvDistanceByOrder.setText(distanceByOrder);
            }
            tvDistanceByOrder.setVisibility(lenght > 0 ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            LogUtil.log(e);
        }
    }

    private BroadcastReceiver getReceiver() {
        if (mRemoveReceiver == null) {
            mRemoveReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // An intent without an ID extra yields -1, so it only matches an order whose
                    // id is -1.
                    if (intent != null && mOrderInfo.getOrderId() == intent.getIntExtra("ID", -1)) {
                        dismiss();
                    }
                }
            };
        }
        return mRemoveReceiver;
    }

    /**
     * Both times are converted the same way before subtracting. A past order time is clamped to 0,
     * so the timer finishes at once without ticking and the label keeps its layout text.
     */
    private void runTimerToOrder() {
        long diff = mOrderInfo.GetOrderTime().toLocalDateTime().toDateTime().getMillis()
                - DateTime.now().toLocalDateTime().toDateTime().getMillis();
        long minute = 1000L * 60;
        cdtTimeToOrder = new CountDownTimer(Math.max(diff, 0), minute) {
            @Override
            public void onTick(long l) {
                // Ticks come every minute, starting at once. For example l = 93,780,000 ms gives
                // 1563 % 60 = 3 minutes, 26 % 24 = 2 hours and 1 day, so the day format is used.
                long minutes = (l / minute) % 60;
                long hours = (l / (1000 * 60 * 60)) % 24;
                long days = l / (1000 * 60 * 60 * 24);

                String textTime = days > 0
                        ? mContext.getString(R.string.order_time_left_with_day_format, days, hours, minutes)
                        : mContext.getString(R.string.order_time_left_format, hours, minutes);

                tvTimeToOrder.setText(textTime);
            }

            @Override
            public void onFinish() {

            }
        }.start();
    }

    /**
     * Example: COUNTDOWN_TIME_IN_SEC 15 sets the bar maximum to 15000, and it shrinks every 500 ms
     * until the timer ends.
     */
    private void updateProgressBar() {
        final boolean isAutoAddOnList = Prefs.getBool("AUTOADD_ON_LIST");
        if (mIsOffer && mIsHideOffer && !isAutoAddOnList) {
            int countdownIntervalInSec = Prefs.getInt("COUNTDOWN_TIME_IN_SEC");
            int countdownIntervalInMilSec = countdownIntervalInSec * 1000;
            pbCancel.setMax(countdownIntervalInMilSec);
            cdTimer = new CountDownTimer(countdownIntervalInMilSec, 500) {

                public void onTick(long millisUntilFinished) {
                    pbCancel.setProgress((int) millisUntilFinished);
                }

                public void onFinish() {
                    // Expiry simulates a Close tap, so an offer left unanswered is refused exactly
                    // as a manual close would be.
                    btnClose.performClick();
                }
            };
            cdTimer.start();
        } else {
            // Without a countdown the bar is shown empty: maximum 1, progress 0.
            pbCancel.setMax(1);
            pbCancel.setProgress(0);
        }
    }

    private void updateButtons() {
        btnTake.setOnClickListener(view -> onTakeButtonClick());
        // Take is shown only when the driver is neither taking part nor in an auction. Its label
        // is the take withholding, unless that field is hidden, in which case a generic label is
        // used.
        if (!mOrderInfo.IsTakingPart() && !mOrderInfo.IsAuction()) {
            String percentTake = mOrderInfo.getTakeWithholding();
            String text = mOrderInfo.containsHideField(HideFields.PercentageWithholding) ? mContext.getString(R.string.TakeOrder) : percentTake;

            btnTake.setText(text);
            btnTake.setTextSize(ThemeSelector.getButtonTextSize());
            btnTake.setVisibility(View.VISIBLE);
        } else {
            btnTake.setVisibility(View.GONE);
        }

        btnRate.setOnClickListener(view -> onRateButtonClick());
        // IGNORE_AUCTION hides the rate button regardless of order type.
        if (Prefs.getBool("IGNORE_AUCTION")){
            btnRate.setVisibility(View.GONE);
        }
        else if (mOrderInfo.isBourseOrder() || mOrderInfo.IsTakingPart() || mOrderInfo.IsAuction()) {
            btnRate.setText(TextUtils.isEmpty(mOrderInfo.StartAuctionWithholding) ? "" : mOrderInfo.StartAuctionWithholding);
            btnRate.setTextSize(ThemeSelector.getButtonTextSize());
            btnRate.setVisibility(View.VISIBLE);
        } else {
            btnRate.setVisibility(View.GONE);
        }

        btnGreenRate.setOnClickListener(view -> onGreenRateButtonClick());
        // Green rate appears when the minimum allowed percent is 0 or more and the order is not an
        // auction.
        if (mOrderInfo.GetMinAllowedPercentForGreenOrder() > -1 && !mOrderInfo.IsAuction()) {
            btnGreenRate.setVisibility(View.VISIBLE);
            btnGreenRate.setTextSize(ThemeSelector.getButtonTextSize());
        } else {
            btnGreenRate.setVisibility(View.GONE);
        }

        btnClose.setOnClickListener(view -> onCloseButtonClick());
        btnClose.setTextSize(ThemeSelector.getButtonTextSize());
    }

    /**
     * For an offer, this closes the last offer and refuses the order, then adds it to the bourse
     * list if that list does not already hold its id. For a non-offer form it only dismisses.
     */
    private void onCloseButtonClick() {
        if (mIsOffer) {
            OrdersOfferManager.CloseLastOffer();

            SeDiDriverClient.Instance.refuseGeneralOrder(mOrderInfo.getOrderId());

            if (!BourseManager.getInstance().containsOrderById(mOrderInfo.getOrderId())) {
                BourseManager.getInstance().addOrder(mOrderInfo, null);
            }
        }
        dismiss();
    }

    private void onTakeButtonClick() {
        // Rush orders with approximate arrival time enabled go to the arrival-time dialog instead
        // of a plain confirmation.
        boolean allowedToProcess =  SeDiDriverClient.UseApproximateArrivalTime && mOrderInfo.getOrderType().equals(OrderType.Rush);

        if (allowedToProcess) {
            startMainActivity();
            // The bonus choice is sent before the arrival-time dialog opens, because this form is
            // dismissed right after.
            SeDiDriverClient.Instance.setBonusToOrder(bonusToBalance);
            TimeFilingCarDialog filingCarDialog = new TimeFilingCarDialog(mContext, mOrderInfo);

            if (isAlertDialog && filingCarDialog.getWindow() != null) {
                filingCarDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }

            filingCarDialog.show();
            // inProcess is set true while the arrival-time dialog is open. The confirmation path
            // below clears it after taking the order.
            OrdersOfferManager.inProcess = true;
            dismiss();
        } else {
            // The confirmation stops the countdown and the removal receiver. Answering No leaves
            // this form open without either of them.
            showConfirmationDialog(R.string.GetOrderMessage, (DialogInterface di, int i) -> {
                startMainActivity();
                takeOrder();
                OrdersOfferManager.inProcess = false;
                dismiss();
            });
        }
    }

    private void startMainActivity() {
        // The main activity is only relaunched while the app is paused. FLAG_ACTIVITY_NEW_TASK is
        // needed when mContext is not an Activity.
        if (Application.PAUSE_NOW) {
            mContext.startActivity(new Intent(mContext, SeDiDriverClient.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    private void takeOrder() {
        SeDiDriverClient.Instance.setBonusToOrder(bonusToBalance);
        // External orders need the full id as well as the numeric one.
        if (mOrderInfo.isExternalOrder()) {
            SeDiDriverClient.Instance.takeExternalOrder(mOrderInfo.getOrderId(), mOrderInfo.getFullOrderId());
        } else {
            SeDiDriverClient.Instance.takeGeneralOrder(mOrderInfo.getOrderId());
        }
    }

    private void onGreenRateButtonClick() {
        new OfferPercentForm(mContext, mOrderInfo, null).show();
        dismiss();
    }

    private void onRateButtonClick() {
        // A plain bourse order that is not yet an auction needs confirmation to start one. Any
        // other case opens the bet form directly.
        if (mOrderInfo.GetBourseOrderType() == BourseOrderType.BourseOrder && !mOrderInfo.IsAuction()) {
            showConfirmationDialog(R.string.start_auction_query_message, (DialogInterface di, int i) -> takeBourseOrder());
        } else {
            new AuctionBetForm(mContext, mOrderInfo).show();
            dismiss();
        }
    }

    private void takeBourseOrder() {
        startMainActivity();

        SeDiDriverClient.Instance.takeBourseOrder(getContext(), mOrderInfo.getOrderId());
        dismiss();
    }

    private void updateColorAndSize() {
        llBackground.setBackgroundColor(ThemeSelector.getBackgroundColor());
        tvId.setTextSize(ThemeSelector.getTextSize());
        tvId.setTextColor(ThemeSelector.getTextColor());
        tvType.setTextSize(ThemeSelector.getTextSize());
        tvType.setTextColor(ThemeSelector.getTextColor());
        // The time is drawn 5 units larger than the base size, and the distance labels 2 units
        // smaller. Only id, type and time receive the theme color.
        tvTime.setTextSize(ThemeSelector.getTextSize() + 5);
        tvTime.setTextColor(ThemeSelector.getTextColor());
        tvTimeToOrder.setTextSize(ThemeSelector.getTextSize());
        tvDistanceToOrder.setTextSize(ThemeSelector.getTextSize() - 2);
        tvDistanceByOrder.setTextSize(ThemeSelector.getTextSize() - 2);
        tvOwner.setTextSize(ThemeSelector.getTextSize());
        tvPaymentType.setTextSize(ThemeSelector.getTextSize());
        tvCost.setTextSize(ThemeSelector.getTextSize());
    }

    private void updateAddressList() {
        final AddressAdapter addressAdapter = new AddressAdapter(mContext, getAddresses());
        // Earlier rows are cleared first, and then each adapter row is inflated straight into the
        // layout instead of a list view.
        llAddress.removeAllViews();
        for (int i = 0; i < addressAdapter.getCount(); i++) {
            llAddress.addView(addressAdapter.getView(i, null, llAddress));
        }
    }

    private String getOrderType() {
        boolean isRush = mOrderInfo.getOrderType().equals(OrderType.Rush);
        return mContext.getString(isRush ? R.string.Rush : R.string.PremilinaryShort);
    }

    /**
     * A time today gives "<Today> HH:mm", and any other day gives "dd.MM.yyyy HH:mm". With
     * LANGUAGE "de", " Uhr" is appended, e.g. "12.03.2024 14:30 Uhr".
     */
    private String getOrderTime() {
        boolean isToday = DateHelper.isToday(mOrderInfo.GetOrderTime());
        String date = mOrderInfo.GetOrderTime().toString("dd.MM.yyyy HH:mm");

        if (isToday) {
            date = String.format("%1$s %2$s", mContext.getString(R.string.Today), mOrderInfo.GetOrderTime().toString("HH:mm"));
        }

        if (Prefs.getString("LANGUAGE").equals("de")) {
            date += " Uhr";
        }

        return date;
    }

    /**
     * Can run more than once: the unbinder is cleared after first use, unregistering is guarded by
     * try/catch, and the base dismiss runs only while the form is showing.
     */
    @Override
    public void dismiss() {
        if (cdTimer != null) {
            cdTimer.cancel();
        }

        if (cdtTimeToOrder != null) {
            cdtTimeToOrder.cancel();
        }

        if (mUnbinder != null) {
            mUnbinder.unbind();
            mUnbinder = null;
        }

        try {
            BroadcastReceiver receiver = getReceiver();
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiver);
        } catch (Exception e) {
            LogUtil.log(e);
        }

        if (isShowing()) {
            super.dismiss();
        }
    }

    /**
     * Joins three values read by key from the offer message, each followed by "; ", and skips
     * empty ones. trim only drops the final space, so tariff "A" with phone "1" gives the Tariff_
     * label, then "A; 1;".
     */
    private String getComment() {
        String text = "";
        String tariff = Utils.getTextByKey(mOrderInfo.getOfferOrderMessage(), 10);
        String stop = Utils.getTextByKey(mOrderInfo.getOfferOrderMessage(), 7);
        String phone = Utils.getTextByKey(mOrderInfo.getOfferOrderMessage(), 13);

        if (!tariff.isEmpty()) {
            text += mContext.getString(R.string.Tariff_) + tariff + "; ";
        }
        if (!stop.isEmpty()) {
            text += (stop + "; ");
        }
        if (!phone.isEmpty()) {
            text += (phone + "; ");
        }

        text = text.trim();

        return text;
    }

    /**
     * Group orders put the owner into a format string. Other orders use the OrderFrom_ label
     * followed by a space and the owner.
     */
    private String getOwnerInfo() {
        String orderOwner = Utils.getTextByKey(mOrderInfo.getOfferOrderMessage(), 11);
        if (mOrderInfo.isFromDriverGroup()) {
            return mContext.getString(R.string.order_from_your_group, orderOwner);
        } else {
            return String.format("%s %s", mContext.getString(R.string.OrderFrom_), orderOwner);
        }
    }

    private Spanned getPaymentType() {
        boolean isNoncash = mOrderInfo.IsCashlessOrder();
        final int label = isNoncash ? R.string.NonCashShort : R.string.CashShort;
        String paymentType = mContext.getString(label);
        // Cashless payment is wrapped in a red font tag. The N+ branch calls the fromHtml overload
        // with an explicit legacy mode.
        if (isNoncash) {
            paymentType = String.format("<font color='#e57373'>%s</font>", paymentType);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(paymentType, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(paymentType);
        }
    }

    /**
     * A positive cost is shown bold. A zero cost with a positive calculated cost is shown as the
     * from label plus the bold value. The withholding is appended, in parentheses if anything
     * precedes it. Example: cost 0, calculated 250, withholding "10%" gives from, then bold 250,
     * then "(10%)".
     */
    private Spanned getCost() {
        String cost = "";
        if (mOrderInfo.getCost() > 0) {
            cost += String.format(Locale.ENGLISH, "<strong>%s</strong>", Utils.toStringWithFormat(mOrderInfo.getCost()));
        }
        if (mOrderInfo.getCost() == 0 && mOrderInfo.getCalculatedCost() > 0) {
            cost += String.format(Locale.ENGLISH, getContext().getString(R.string.from) + "<strong> %s</strong>", Utils.toStringWithFormat(mOrderInfo.getCalculatedCost()));
        }
        if (mOrderInfo.getTakeWithholding().length() > 0) {
            String format = "%s";
            if (!cost.isEmpty()) {
                format = "(" + format + ")";
            }
            cost += String.format(format, mOrderInfo.getTakeWithholding());
        }

        return Html.fromHtml(cost);
    }

    private QueryList<String> getAddresses() {
        final QueryList<String> addresses = new QueryList<>();
        // The first entry is always added, even when its keyed value is empty.
        addresses.add(Utils.getTextByKey(mOrderInfo.getOfferOrderMessage(), 5));
        String stops = Utils.getTextByKey(mOrderInfo.getOfferOrderMessage(), 6);

        if (!TextUtils.isEmpty(stops)) {
            try {
                // Stops are split on "->", so "A->B" adds two entries after the first address.
                final List<String> stopList = Arrays.asList(stops.split("->"));
                addresses.addAll(stopList);
            } catch (Exception e) {
                LogUtil.log(e);
            }
        }
        return addresses;
    }

    /**
     * @param message - ID сообщения (не сам текст)
     * @param listener - слушатель
     */
    private void showConfirmationDialog(int message, DialogInterface.OnClickListener listener) {
        // The countdown and the removal receiver are stopped first, so neither can close the form
        // while the question is open.
        if(cdTimer != null) {
            cdTimer.cancel();
        }

        try {
            BroadcastReceiver receiver = getReceiver();
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiver);
        } catch (Exception e) {
            LogUtil.log(e);
        }

        final AlertDialog builder = new AlertDialog.Builder(mContext, R.style.NoTitleDialog)
                .setMessage(message)
                .setPositiveButton(R.string.Yes, listener)
                .setNegativeButton(R.string.No, null)
                .create();

        // The confirmation gets the same window type as this form, so it can also appear above
        // other apps.
        if (isAlertDialog && builder.getWindow() != null) {
            builder.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }

        builder.show();
    }
}
