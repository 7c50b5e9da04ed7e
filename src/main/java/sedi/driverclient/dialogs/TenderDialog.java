/*
 * Shows a driver one auction order with its details, a suggested price and a countdown, and lets
 * the driver offer a fixed price for it. The constructor binds the views, reads the order's
 * correction percents, fills the text rows, starts a once-a-second countdown that closes the
 * dialog at zero, starts a route cost calculation through AsyncJob and listens for a local
 * broadcast that removes the auction. The cost field, the percent slider and the calculation
 * result all lead into updateDetailView. updateDetailView writes the cost back through
 * setCostInView and shows the distance and the per-km income after withholding. sendBet sends the
 * truncated price to the server, and dismiss zeroes the countdown, unregisters the receiver and
 * cancels a notification.
 */
package sedi.driverclient.dialogs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.Locale;

import org.osmdroid.bonuspack.routing.Road;

import ru.dobrimir.driver.R;

import sedi.android.async.MyAsyncTask.AsyncJob;
import sedi.android.async.ProgressDialogHelper;
import sedi.android.bourse.BourseOrderInfo;
import sedi.android.bourse.DistanceToOrder;
import sedi.android.bourse.TenderManager;
import sedi.android.net.remote_command.ServerProxy;
import sedi.android.net.transfer_object.AuctionOfferResult;
import sedi.android.net.transfer_object.AuctionUnit;
import sedi.android.net.transfer_object.DriverWithholdingWithInterval;
import sedi.android.orders.OrdersOfferManager;
import sedi.android.taximeter.v2.ITaximeter;
import sedi.android.ui.ThemeSelector;
import sedi.android.ui.ToastHelper;
import sedi.android.utils.DateHelper;
import sedi.android.utils.LogUtil;
import sedi.android.utils.Utils;
import sedi.android.views.PercentSeekBar;
import sedi.configuration.Prefs;
import sedi.driverclient.NotificationHelper;

public class TenderDialog extends AppCompatDialog {
    /**
     * Slider bounds in whole percent. Both stay 0 unless the order supplies non-zero values for
     * both, and minPercent is kept as a positive magnitude.
     */
    private int maxPercent;

    private int minPercent;

    @BindView(R.id.tvDate)
    TextView tvDate;
    @BindView(R.id.tvTime)
    TextView tvTime;
    @BindView(R.id.tvDistance)
    TextView tvDistance;
    @BindView(R.id.tvAddress)
    TextView tvAddress;
    @BindView(R.id.tvRoute)
    TextView tvRoute;
    @BindView(R.id.tvType)
    TextView tvType;
    @BindView(R.id.tvOwner)
    TextView tvOwner;
    @BindView(R.id.tvOtherInfo)
    TextView tvOtherInfo;

    @BindView(R.id.etCost)
    EditText etCost;

    @BindView(R.id.pb_calc_progress)
    ProgressBar pb_calc_progress;

    @BindView(R.id.tv_calc_detail)
    TextView tv_calc_detail;

    @BindView(R.id.recomended_price)
    TextView recomended_price;

    @BindView(R.id.tv_currency)
    TextView tv_currency;

    @BindView(R.id.btnSend)
    Button btnSend;

    @BindView(R.id.sb_select_percent)
    PercentSeekBar mSeekBar;

    @BindView(R.id.tv_max_percent)
    TextView mTextViewMaxPercent;

    @BindView(R.id.tv_min_percent)
    TextView mTextViewMinPercent;

    @BindView(R.id.ll_percents)
    LinearLayout mLinearLayout;

    @BindView(R.id.ll_persents_value)
    LinearLayout mLinearLayoutPersents;

    private BourseOrderInfo mOrderInfo;

    private final TenderManager manager;

    /**
     * Base cost that slider percents apply to. It is the order's own cost when that is non-zero,
     * otherwise the taximeter total once the calculation succeeds.
     */
    private double totalCostTemp;

    /**
     * Last price chosen by the slider, after tariff rounding; calculateValueByPercent also writes
     * it.
     */
    private double price;

    private int mTextSize = ThemeSelector.getTextSize();

    private String mCurrency;

    /**
     * Starts empty and is filled from the order the first time updateDetailView finds a non-null
     * array there; after that the order's array is not read again.
     */
    private DriverWithholdingWithInterval[] withholdingIntervals = new DriverWithholdingWithInterval[0];

    /**
     * Re-evaluates the per-km detail as the driver types. setCostInView detaches this watcher
     * around its own setText, so writing the value back does not re-enter this listener.
     */
    private final TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (mOrderInfo != null) {
                // An empty field, or one that is not a number yet, counts as 0. This refreshes only
                // the per-km detail; the slider is left as it is.
                double costTemp;
                try {
                    costTemp = Double.parseDouble(s.length() > 0 ? s.toString() : "0");
                } catch (NumberFormatException e) {
                    costTemp = 0;
                }
                updateDetailView(mOrderInfo, costTemp);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Closes the dialog when a local broadcast carries this auction's id; an intent without the
     * extra reads as -1.
     */
    private BroadcastReceiver mDismissReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            int IDTemp = intent.getIntExtra("ID", -1);
            if (IDTemp == mOrderInfo.GetAuctionID()) {
                dismiss();
            }
        }
    };

    /**
     * Seconds left in the auction, counted down by startOfferButtonTimer. dismiss zeroes it so
     * that a pending tick does not reschedule itself.
     */
    private int mSecondToFinish;

    public TenderDialog(Context ctx, BourseOrderInfo orderInfo) {
        super(ctx, R.style.MyAlertDialog);

        setContentView(R.layout.dialog_customer_auction);
        setCanceledOnTouchOutside(false);
        ButterKnife.bind(this);
        // Percents are taken only as a pair; if either is 0, both stay 0 and the percent row is
        // hidden below. A negative minimum such as -15 becomes 15 and is shown as "-15%".
        if (orderInfo.getMaxCorrectionPercent() != 0 && orderInfo.getMinCorrectionPercent() != 0) {
            maxPercent = orderInfo.getMaxCorrectionPercent();
            minPercent = orderInfo.getMinCorrectionPercent();
        }
        if (minPercent < 0) {
            minPercent = minPercent * -1;
        }
        if (minPercent == 0 && maxPercent == 0) {
            mLinearLayout.setVisibility(View.GONE);
        }
        mSeekBar.setMaxPercent(maxPercent);
        mSeekBar.setMinPercent(minPercent);
        mSeekBar.setThumbOffset(0);
        mTextViewMaxPercent.setText("+" + String.format("%s%%", String.valueOf(maxPercent)));
        mTextViewMinPercent.setText("-" + String.format("%s%%", String.valueOf(minPercent)));

        // Each slider move turns the slider percent into a price over totalCostTemp, rounds it by
        // the tariff and shows it as the driver's own price. The null check skips any event fired
        // before mOrderInfo is assigned further down.
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(final SeekBar seekBar, int progress, boolean fromUser) {
                if (mOrderInfo != null) {
                    recomended_price.setText(R.string.my_price);
                    price = calculateValueByPercent(mSeekBar.getPercent());
                    price = manager.getTaximeter().GetRountedCostByTarrif(price);
                    updateDetailView(mOrderInfo, price);
                }
            }

            @Override
            public void onStartTrackingTouch(final SeekBar seekBar) {
                // While dragging, the percent labels are hidden and the bar gets 30 px of top
                // padding; releasing the thumb restores both.
                mSeekBar.setWasTouched(true);
                mLinearLayoutPersents.setVisibility(View.GONE);
                mSeekBar.setPadding(0, 30, 0, 0);
            }

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
                mSeekBar.setWasTouched(false);
                mLinearLayoutPersents.setVisibility(View.VISIBLE);
                mSeekBar.setPadding(0, 0, 0, 0);
            }
        });

        // mOrderInfo and manager must be set before buildMessageLayout, the timer and
        // calculateOrderCost, because all of them read these fields.
        mOrderInfo = orderInfo;
        mSecondToFinish = mOrderInfo.getSecondToFinishAuction();
        manager = new TenderManager(mOrderInfo);

        mCurrency = Prefs.getString("CURRENCY").toUpperCase();

        // The keyboard's Done action submits the offer the same way the send button does.
        etCost.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                sendBet();
                return true;
            }
            return false;
        });

        setTitle(getContext().getString(R.string.request) + "#" + mOrderInfo.GetAuctionID());
        buildMessageLayout();

        startOfferButtonTimer();

        // A non-zero cost from the order becomes the base price and is kept after the calculation
        // finishes.
        if (orderInfo.getCost() != 0) {
            totalCostTemp = orderInfo.getCost();
        }
        calculateOrderCost(orderInfo);

        registerDismissReceiver();
    }

    /**
     * Maps a slider percent onto totalCostTemp. With a base of 500, +10 gives 500 + 500 * 10 / 100
     * = 550 and -10 gives 450. A positive value above maxPercent is reduced by one first. The
     * result is also stored in price.
     */
    private double calculateValueByPercent(int percent) {

        if (percent > 0) {
            percent = percent <= maxPercent ? percent : percent - 1;
            price = totalCostTemp + totalCostTemp * percent / 100;
        } else if (percent < 0) {
            percent = percent <= minPercent ? percent : percent + 1;
            price = totalCostTemp + totalCostTemp * percent / 100;
        } else {
            price = totalCostTemp;
        }
        return price;
    }

    /**
     * Listens for the local REMOVE_AUCTION_ACTION broadcast; dismiss performs the matching
     * unregister.
     */
    private void registerDismissReceiver() {
        IntentFilter intentFilter = new IntentFilter("REMOVE_AUCTION_ACTION");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mDismissReceiver, intentFilter);
    }

    private void unregisterDismissReceiver() {
        if (mDismissReceiver != null) {
            // Any failure to unregister is only logged, so dismiss still completes.
            try {
                LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mDismissReceiver);
            } catch (Exception e) {
                LogUtil.log(e);
            }
        }
    }

    private void startOfferButtonTimer() {
        // The first tick runs at once and later ticks follow one second apart. Each tick redraws
        // the button and then counts down, and once the count reaches 0 the dialog closes.
        // Starting at 3, the button shows 3, 2 and 1, and the third tick closes the dialog.
        final Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                btnSend.setText(getOfferButtonText());
                --mSecondToFinish;
                if (mSecondToFinish > 0)
                    handler.postDelayed(this, 1000);
                else
                    dismiss();
            }
        });
    }

    /**
     * Builds the send label with unpadded minutes and seconds. 125 seconds gives " (2:5)" and 60
     * gives " (1:)"; at 0 or below only the plain label is returned.
     */
    private String getOfferButtonText() {
        StringBuilder sb = new StringBuilder(getContext().getString(R.string.offer_price_short));
        if (mSecondToFinish > 0) {
            sb.append(" (");
            int numberPart = mSecondToFinish / 60;
            if (numberPart > 0) {
                sb.append(numberPart).append(":");
            }
            numberPart = mSecondToFinish % 60;
            if (numberPart > 0) {
                sb.append(numberPart);
            }
            sb.append(")");
        }
        return sb.toString();
    }

    /**
     * doWork gets the road for the order and computes a taximeter from it. Success and failure
     * both reveal the slider and the detail line in place of the progress bar.
     */
    private void calculateOrderCost(final BourseOrderInfo order) {
        new AsyncJob.Builder<ITaximeter>()
                .onPreExecute(() -> {
                    pb_calc_progress.setVisibility(View.VISIBLE);
                    tv_calc_detail.setVisibility(View.GONE);
                })
                .doWork(() -> {
                    Road road = manager.getRoadBetweenPoints(getContext());
                    return manager.calculateOrderCost(road);
                })
                .onSuccess(taximeter -> {
                    mSeekBar.setEnabled(true);
                    pb_calc_progress.setVisibility(View.GONE);
                    tv_calc_detail.setVisibility(View.VISIBLE);
                    mLinearLayout.setVisibility(View.VISIBLE);
                    mSeekBar.setVisibility(View.VISIBLE);
                    double total = taximeter.GetRoundedTotalCost();
                    // The order's own cost wins; the calculated total is used only while the base
                    // is still 0.
                    if (totalCostTemp == 0) totalCostTemp = total;
                    updateDetailView(order, totalCostTemp);

                })
                .onFailure(e -> {
                    mSeekBar.setEnabled(true);
                    pb_calc_progress.setVisibility(View.GONE);
                    tv_calc_detail.setVisibility(View.VISIBLE);
                    mLinearLayout.setVisibility(View.VISIBLE);
                    mSeekBar.setVisibility(View.VISIBLE);
                    // updateDetailView returns early when the manager has no taximeter, so the
                    // explicit setCostInView(0) still empties the field and hides the slider.
                    updateDetailView(order, 0);
                    setCostInView(0);
                }).build().execute();
    }

    /**
     * Writes cost into the field and shows the distance and the per-km income left after
     * withholding. It does nothing while the manager has no taximeter. For example, cost 600,
     * withholding 100 and distance 10 give 50 per km.
     */
    private void updateDetailView(BourseOrderInfo order, double cost) {
        ITaximeter taximeter = manager.getTaximeter();
        if (taximeter == null) return;
        setCostInView(cost);

        if (order.getDriverWithholdingWithIntervals() != null && this.withholdingIntervals.length < 1)
            this.withholdingIntervals = order.getDriverWithholdingWithIntervals();

        double withholding = 0;

        // The first interval whose range contains the cost decides the withholding; with no match
        // the withholding stays 0.
        for (DriverWithholdingWithInterval withholdingWithInterval : withholdingIntervals) {
            if(withholdingWithInterval.isCostInRange(cost)) {
                withholding = withholdingWithInterval.getFullWithholdingForCost(cost);
                break;
            }
        }

        double kmPrice, totalDistance = taximeter.GetTotalDistance();
        // A zero distance and any negative result both show as 0 per km.
        if (totalDistance != 0.0) {
            kmPrice = (cost - withholding) / totalDistance;
        } else {
            kmPrice = 0;
        }
        if (kmPrice <= 0)
            kmPrice = 0;
        String detail = getContext().getString(R.string.tender_detail_format,
                totalDistance,
                Utils.Round(kmPrice, 0),
                mCurrency);
        tv_calc_detail.setText(detail);
        tv_calc_detail.setTextSize(mTextSize);
    }

    /**
     * Writes cost to the field with the text watcher detached, so the write does not trigger
     * updateDetailView again. A cost of 0 or less leaves the field empty and hides the slider. The
     * percent row follows whether any percent bound is set, and the cursor moves to the end of the
     * text.
     */
    private void setCostInView(double cost) {
        etCost.removeTextChangedListener(textWatcher);
        etCost.setText(cost <= 0 ? "" : Utils.toStringWithFormat(cost));
        etCost.addTextChangedListener(textWatcher);
        mSeekBar.setEnabled(true);
        mSeekBar.setVisibility(cost <= 0 ? View.GONE : View.VISIBLE);
        if (minPercent != 0 || maxPercent != 0) {
            mLinearLayout.setVisibility(View.VISIBLE);
        } else {
            mLinearLayout.setVisibility(View.GONE);
        }
        etCost.setSelection(etCost.length());
    }

    /**
     * Fills the order rows from the order's offer message and order fields. Each row goes through
     * setFormattedInfoInView, which hides the row when its value is blank. The method ends with
     * the slider hidden and an empty cost field until the calculation returns.
     */
    private void buildMessageLayout() {

        // The date row uses the first space-separated token of the keyed text, with semicolons
        // removed. It uses the localized word for today instead when DateHelper reports that date
        // as today.
        String date = Utils.getTextByKey(mOrderInfo.getOfferOrderMessage(), 4).replace(";", "");

        String[] arr = date.split(" ");

        String date1 =
                DateHelper.isToday(Utils.getTextByKey(mOrderInfo.getOfferOrderMessage(), 4)) ? getContext().getString(R.string.Today) : arr[0];


        String distanceStr = "";
        String distanceToRoute = "";
        setFormattedInfoInView(tvDate, R.string.GivingDate_, date1);
        setFormattedInfoInView(tvTime, R.string.GivingTime_, mOrderInfo.GetOrderTime().toString("HH:mm"));

        // Distance wording is chosen in this order: pickup distance plus route length, for example
        // "≈2.5+12.0км"; otherwise pickup distance alone, prefixed with ≈ unless it is a road
        // distance; otherwise route length alone. If none of these applies, the row is hidden.
        if (mOrderInfo.getRouteLenght() > 0 && mOrderInfo.getDistanceToOrder().getDistance() > 0) {
            distanceToRoute = getContext().getString(R.string.DistanceToOrderAndRoute_);
            distanceStr += String.format(Locale.ENGLISH, "≈%.1f", mOrderInfo.getDistanceToOrder().getDistance());
            distanceStr += String.format(Locale.ENGLISH, "+%.1fкм", mOrderInfo.getRouteLenght());
        }

        if (mOrderInfo.getDistanceToOrder().getDistance() > 0 && distanceStr.length() <= 0) {
            distanceToRoute = getContext().getString(R.string.DistanceToOrder);
            DistanceToOrder d2o = mOrderInfo.getDistanceToOrder();
            String distance2user = "%.1fкм";
            distanceStr += String.format(d2o.isRoadDistance() ? distance2user : "≈" + distance2user, d2o.getDistance());
        }

        if (mOrderInfo.getRouteLenght() > 0 && distanceStr.length() <= 0) {
            distanceToRoute = getContext().getString(R.string.route_lenght);
            distanceStr += String.format(Locale.ENGLISH, "%.1fкм", mOrderInfo.getRouteLenght());
        }
        setFormattedInfoInView(tvDistance, distanceToRoute, distanceStr);

        String adress = Utils.getTextByKey(mOrderInfo.getOfferOrderMessage(), 5);
        setFormattedInfoInView(tvAddress, R.string.GivingAddress_, adress);

        // Arrows written as "->" in the route text become a single arrow character.
        String aRoute = Utils.getTextByKey(mOrderInfo.getOfferOrderMessage(), 6).replace("->", "→");
        setFormattedInfoInView(tvRoute, R.string.Route_, aRoute);

        String type = mOrderInfo.IsCashlessOrder() ? getContext().getString(R.string.NonCashShort) : getContext().getString(R.string.CashShort);
        setFormattedInfoInView(tvType, R.string.Order_, type);

        // The owner text has that prefix and every colon stripped.
        String oFrom = Utils.getTextByKey(mOrderInfo.getOfferOrderMessage(), 11).replace("Заказ от", "").replace(":", "");
        setFormattedInfoInView(tvOwner, R.string.OrderFrom_, oFrom);

        String info1 = Utils.getTextByKey(mOrderInfo.getOfferOrderMessage(), 7);
        String info2 = Utils.getTextByKey(mOrderInfo.getOfferOrderMessage(), 13);
        setFormattedInfoInView(tvOtherInfo, R.string.OtherInfo_, info1 + " " + info2);
        recomended_price.setTextSize(mTextSize);
        tv_currency.setTextSize(mTextSize);
        tv_currency.setText(mCurrency);
        // setCostInView below sets the final visibility of the percent row from the percent
        // bounds.
        mLinearLayout.setVisibility(View.GONE);
        mSeekBar.setVisibility(View.GONE);
        setCostInView(0);
    }

    /**
     * Shows the label in the theme's blue and the value in bold via HTML; a blank value hides the
     * whole row. data must not be null, since it is trimmed.
     */
    private void setFormattedInfoInView(TextView textView, String message, String data) {
        if (TextUtils.isEmpty(data.trim())) {
            textView.setVisibility(View.GONE);
            return;
        }
        int color = ContextCompat.getColor(getContext(), R.color.blue);
        textView.setText(Html.fromHtml(String.format("<font color='%1$s'>%2$s</font> <b>%3$s</b>", color, message, data)));
        textView.setTextSize(mTextSize);
    }

    private void setFormattedInfoInView(TextView textView, int message, String data) {
        setFormattedInfoInView(textView, getContext().getString(message), data);
    }

    //region Actions
    @OnClick(R.id.btnSend)
    public void onClickSend() {
        sendBet();
    }

    /**
     * An empty field, text that is not a number or a cost of 0 or less shows an error. The text is
     * truncated to whole units, so "549.9" is sent as 549, as a fixed sum.
     */
    private void sendBet() {
        if (etCost.getText().length() <= 0) {
            showErrorDialog(getContext().getString(R.string.empty_value_message));
            return;
        }

        int cost;
        try {
            cost = (int) Double.parseDouble(etCost.getText().toString());
        } catch (NumberFormatException e) {
            cost = 0;
        }
        if (cost <= 0) {
            showErrorDialog(getContext().getString(R.string.incorrect_value_message));
            return;
        }

        // The progress dialog stays up until the server replies. The callback hides it, shows any
        // error, and closes the dialog only when the offer is accepted or accepted as the best;
        // other results keep the dialog open for another price. An exception thrown while sending
        // is shown as a toast.
        try {
            ProgressDialogHelper.show(getContext(), getContext().getString(R.string.SendQuery), false);
            ServerProxy.GetInstance().MakeAuctionOfferNew(mOrderInfo.GetAuctionID(), cost, AuctionUnit.FixedSum, mOrderInfo.GetExternalOrderType(), (ex, result) -> {
                ProgressDialogHelper.hide();
                if (ex != null) {
                    showErrorDialog(ex.getMessage());
                    return;
                }
                if (result.equals(AuctionOfferResult.Accepted)
                        || result.equals(AuctionOfferResult.AcceptedAsTheBest)) {
                    dismiss();
                }
            });
        } catch (Exception e) {
            ToastHelper.ShowError(200, e.getMessage());
        }
    }

    private void showErrorDialog(String message) {
        new AlertDialog.Builder(getContext()).setMessage(message).setPositiveButton(R.string.Ok, null).create().show();
    }


    @OnClick(R.id.btnClose)
    public void onClickClose() {
        // The auction is recorded as ignored with OrdersOfferManager before the dialog closes.
        OrdersOfferManager.AddIgnoredAuctionId(mOrderInfo.GetAuctionID());
        dismiss();
    }

    //endregion

    @Override
    public void dismiss() {
        // The timer, the broadcast, acceptance and the close button all end here. Zeroing the
        // counter stops the timer from rescheduling, the receiver is unregistered and the
        // notification with id 4 is cancelled.
        mSecondToFinish = 0;
        unregisterDismissReceiver();
        NotificationHelper.getInstance().cancelNotification(4);
        super.dismiss();
    }
}
