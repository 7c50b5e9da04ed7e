/*
 * Shows the taximeter dialog for the current trip: the running cost, time, distance and speed,
 * plus buttons to start, stop or reset the meter, change the driver status, add special services,
 * toggle client waiting and take an advance payment. showForm registers the form as a
 * TaximeterService2 listener and shows the dialog, and dismiss undoes both. Each
 * OnTaximeterCostChanged callback redraws every value and button on the main thread, using the
 * current order from OrderManager. A local broadcast with DISMISS_TAXIMETER_FORM_ACTION closes the
 * form. Button backgrounds come from the theme and are rebuilt per button from one cached
 * drawable.
 */
package sedi.driverclient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ru.dobrimir.driver.R;

import sedi.android.Application;
import sedi.android.async.AsyncAction;
import sedi.android.consts.ClientStatus;
import sedi.android.consts.DriverStatus;
import sedi.android.fabrics.BuildTypes;
import sedi.android.geo_location.LocationService;
import sedi.android.net.transfer_object.MobileOrderInfo;
import sedi.android.net.transfer_object.TaximeterMode;
import sedi.android.objects.Driver;
import sedi.android.orders.ChoiceServiceDialog;
import sedi.android.orders.OrderManager;
import sedi.android.orders.OrdersOfferManager;
import sedi.android.taximeter.TaximeterChangesListener;
import sedi.android.taximeter.v2.TaximeterService2;
import sedi.android.ui.AlertMessage;
import sedi.android.ui.MainViewManager;
import sedi.android.ui.ThemeSelector;
import sedi.android.ui.ToastHelper;
import sedi.android.ui.UserChoiseListener;
import sedi.android.utils.LogUtil;
import sedi.android.utils.Utils;
import sedi.configuration.Prefs;
import sedi.driverclient.activities.base_activity.BaseActivity;
import sedi.driverclient.activities.order_registration_activity.OrderRegistrationActivity;
import sedi.driverclient.services.BackgroundTaximeterWorker;

public class TaximeterForm extends AppCompatDialog implements View.OnClickListener, TaximeterChangesListener {
    private final LocalBroadcastManager mBroadcastManager;
    private RelativeLayout rlContentPanel;
    private LinearLayout llTopPanel;
    private LinearLayout llSideTaximeterInfo;
    private Button btnStart;
    private Button btnResetStop;
    private Button btnAdvancePayment;
    /**
     * Static, so it is shared by all instances; each new form rebinds it in initUi, and
     * UpdateStatusButton works on whichever form was built last.
     */
    private static Button btnDriverStatus;
    private Button btnSpecialService;
    private TextView tvTotalCost;
    private TextView tvCurrencyType;
    private TextView tvTimeInWay;
    private TextView tvSpeed;
    private TextView tvWay;
    private TextView tvDetails;
    private Button btnShowTaximeterInfoLayout;
    private Spinner spnrTaximeterStatus;
    private Context mContext;
    /**
     * Holds the drawable that getButtonBackgroundDrawable loaded most recently; updateUiColor and
     * UpdateStatusButton do nothing until it is non-null.
     */
    private Drawable buttonDrawable;
    private Button btnClientWaiting;
    /**
     * True while the side information panel is expanded; it keeps the show-info button hidden
     * during cost updates, and dismiss resets it to false.
     */
    private boolean mIsShowInfo;
    private LinearLayout mLinearLayoutCashlessInfo;
    private TextView tvCashlessFromClient;
    private TextView tvCashlessFromCompany;
    private TextView tvCashlessInfo1;
    private TextView tvCashlessInfo2;
    /**
     * Stays 0 until updateUiColor runs, and OnTaximeterCostChanged applies whatever value it holds
     * at that moment.
     */
    private int textColor;
    /**
     * Any component can send a local broadcast with this action to close an open form; the
     * receiver is registered in show and removed in dismiss.
     */
    public static final String DISMISS_TAXIMETER_FORM_ACTION = "DISMISS_TAXIMETER_FORM";
    private BroadcastReceiver dismissReciver;
    private LinearLayout mLinearLayoutAdditionalInfo;
    private ImageView mImageViewClose;
    private TextView mTextViewBonusInfo;

    /**
     * Static, so updateGpsIcon can reach the icon without a form reference; it points at the view
     * of the most recently built form.
     */
    public static ImageView gpsIconView;

    public TaximeterForm() {
        // The dialog is themed with the running activity from SeDiDriverClient.Instance, so that
        // instance must exist before a form is created. setContentView has to come before initUi,
        // because every findViewById in initUi searches this layout.
        super(SeDiDriverClient.Instance, R.style.NoTitleDialogMedium);
        mIsShowInfo = false;
        setContentView(R.layout.taximeterform);
        mContext = SeDiDriverClient.Instance;
        mBroadcastManager = LocalBroadcastManager.getInstance(getContext());
        initUi();
    }

    /**
     * Sets the GPS icon image and makes it visible, posted to the activity's UI thread. It does
     * nothing if the activity instance or the icon view is null.
     */
    @Deprecated
    public static void updateGpsIcon(final int id) {
        if (SeDiDriverClient.Instance != null) {
            SeDiDriverClient.Instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (gpsIconView != null) {
                        gpsIconView.setImageResource(id);
                        gpsIconView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    private void initUi() {
        btnDriverStatus = (Button) findViewById(R.id.btnDriverStatus);
        btnDriverStatus.setOnClickListener(this);
        // At this point buttonDrawable has not been assigned yet, so UpdateStatusButton returns at
        // its first check and leaves the button text and icon unchanged.
        UpdateStatusButton(DriverStatus.getStatusImage(mContext, SeDiDriverClient.Instance.getDriverStatus()));
        mLinearLayoutCashlessInfo = (LinearLayout) findViewById(R.id.ll_view_cashless_info);
        tvCashlessFromClient = (TextView) mLinearLayoutCashlessInfo.findViewById(R.id.tv_cashless_take_from_client);
        tvCashlessFromCompany = (TextView) mLinearLayoutCashlessInfo.findViewById(R.id.tv_cashless_from_company);
        tvCashlessInfo1 = (TextView) mLinearLayoutCashlessInfo.findViewById(R.id.tv_cashless_info);
        tvCashlessInfo2 = (TextView) mLinearLayoutCashlessInfo.findViewById(R.id.tv_cashless_info2);
        gpsIconView = findViewById(R.id.gpsStateImage);
        // The GPS icon starts hidden; only updateGpsIcon makes it visible.
        gpsIconView.setVisibility(View.GONE);

        btnClientWaiting = findViewById(R.id.btnClientWaiting);
        btnClientWaiting.setOnClickListener(this);
        btnClientWaiting.setTextSize(ThemeSelector.getButtonTextSize());

        mImageViewClose = findViewById(R.id.iv_close);
        mImageViewClose.setOnClickListener(v -> onBackPressed());

        btnAdvancePayment = (Button) findViewById(R.id.btnAdvancePayment);
        btnAdvancePayment.setOnClickListener(this);

        btnSpecialService = (Button) findViewById(R.id.btnSpecialService);
        btnSpecialService.setOnClickListener(this);
        tvTotalCost = (TextView) findViewById(R.id.tvTotalCost);

        // The bonus line is only wired up in the LiveTaxi build. In every other build
        // mTextViewBonusInfo stays null, and OnTaximeterCostChanged and updateUiColor skip it.
        if (Application.isBuildType(BuildTypes.LiveTaxi)) {
            mTextViewBonusInfo = findViewById(R.id.tv_bonus_information);
            mTextViewBonusInfo.setVisibility(View.VISIBLE);
            // If the bonus_info resource is exactly the bare format placeholder, that placeholder
            // text is removed from the view's current text so the line doesn't show an unformatted
            // pattern.
            if (mContext.getResources().getString(R.string.bonus_info).equalsIgnoreCase("%.2f.")) {
                mTextViewBonusInfo.setText(mTextViewBonusInfo.getText().toString().replace("%.2f.", ""));
            }
        }

        tvTotalCost.setText("0");
        tvCurrencyType = (TextView) findViewById(R.id.tvCurrencyType);
        tvTimeInWay = (TextView) findViewById(R.id.tvTimeInWay);
        tvSpeed = (TextView) findViewById(R.id.tvSpeed);
        tvWay = (TextView) findViewById(R.id.tvWay);
        btnShowTaximeterInfoLayout = (Button) findViewById(R.id.btnShowInfo);
        btnShowTaximeterInfoLayout.setOnClickListener(this);
        llSideTaximeterInfo = (LinearLayout) findViewById(R.id.llTaximeterInfoLayout);

        tvDetails = (TextView) findViewById(R.id.tvTaximeterDetail);
        ImageButton ibtnHideInfo = (ImageButton) findViewById(R.id.ibtnHideSideInformation);
        ibtnHideInfo.setOnClickListener(this);

        btnStart = (Button) findViewById(R.id.btnStart);
        // Start and Stop/Reset use their own listeners rather than the shared onClick switch.
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStartPresed();
            }
        });

        btnResetStop = (Button) findViewById(R.id.btnResetStop);
        btnResetStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStopPresed();
            }
        });

        spnrTaximeterStatus = (Spinner) findViewById(R.id.spinnerTaximeterStatus);
        llTopPanel = (LinearLayout) findViewById(R.id.llTopPanel);
        rlContentPanel = (RelativeLayout) findViewById(R.id.rlContentPanel);
    }

    private void updateUiColor() {
        // Every restyle below depends on getButtonBackgroundDrawable having run at least once and
        // produced a drawable with a constant state; until then only textColor is updated.
        boolean is_night_mode = Prefs.getBool("NIGHT_MODE");
        textColor = ThemeSelector.getTextColor();
        if (buttonDrawable != null && buttonDrawable.getConstantState() != null) {
            if (llTopPanel != null) {
                int colorGray = Color.parseColor("#AAAAAA");
                // The top panel gets one of two fixed colors, chosen by the NIGHT_MODE preference.
                int color = is_night_mode ? Color.parseColor("#303030") : colorGray;
                llTopPanel.setBackgroundColor(color);
            }
            if (rlContentPanel != null) {
                rlContentPanel.setBackgroundColor(ThemeSelector.getBackgroundColor());
            }

            if (btnStart != null) {
                // Each button calls getButtonBackgroundDrawable separately, so each one gets its
                // own drawable instance instead of sharing a single one.
                btnStart.setBackgroundDrawable(getButtonBackgroundDrawable());
                btnStart.setTextColor(textColor);
                btnStart.setTextSize(ThemeSelector.getButtonTextSize());
            }
            if (btnDriverStatus != null) {
                btnDriverStatus.setBackgroundDrawable(getButtonBackgroundDrawable());
                btnDriverStatus.setTextColor(textColor);
                btnDriverStatus.setTextSize(ThemeSelector.getButtonTextSize());
            }
            if (btnResetStop != null) {
                btnResetStop.setBackgroundDrawable(getButtonBackgroundDrawable());
                btnResetStop.setTextColor(textColor);
                btnResetStop.setTextSize(ThemeSelector.getButtonTextSize());
            }
            if (btnAdvancePayment != null) {
                btnAdvancePayment.setBackgroundDrawable(getButtonBackgroundDrawable());
                btnAdvancePayment.setTextColor(textColor);
                btnAdvancePayment.setTextSize(ThemeSelector.getButtonTextSize());
            }
            if (btnSpecialService != null) {
                btnSpecialService.setBackgroundDrawable(getButtonBackgroundDrawable());
                btnSpecialService.setTextColor(textColor);
                btnSpecialService.setTextSize(ThemeSelector.getButtonTextSize());
            }
            if (btnShowTaximeterInfoLayout != null) {
                btnShowTaximeterInfoLayout.setBackgroundDrawable(getButtonBackgroundDrawable());
                btnShowTaximeterInfoLayout.setTextColor(textColor);
                btnShowTaximeterInfoLayout.setTextSize(ThemeSelector.getButtonTextSize());
            }
            if (tvCurrencyType != null) {
                tvCurrencyType.setTextColor(textColor);
            }
            if (tvCashlessInfo1 != null) {
                tvCashlessInfo1.setTextColor(textColor);
            }
            if (tvCashlessInfo2 != null) {
                tvCashlessInfo2.setTextColor(textColor);
            }
            if (mTextViewBonusInfo != null) {
                mTextViewBonusInfo.setTextColor(textColor);
            }
            if (tvTotalCost != null) {
                tvTotalCost.setTextColor(textColor);
            }
            if (tvSpeed != null) {
                tvSpeed.setTextColor(textColor);
            }
            if (tvTimeInWay != null) {
                tvTimeInWay.setTextColor(textColor);
            }
            if (tvWay != null) {
                tvWay.setTextColor(textColor);
            }
        }
    }

    private void onStartPresed() {
        //если пользователь начал работу по заказу, то просто запускаем таксиметр
        if (OrderManager.getInstance().getCurrentOrderId() > 0) {
            startTaximeterService();
            return;
        }
        // In forced-taximeter mode a free ride always has to be registered as an order first.
        // Otherwise the PROPERTY_SHOW_FORCED_TAXIMETER_ORDER_DIALOG preference decides between
        // asking the driver and starting a free meter straight away.
        if (TaximeterService2.isForcedTaximeter()) {
            getContext().startActivity(OrderRegistrationActivity.getIntent(getContext()));
        } else {
            boolean showRegistrationDialog = Prefs.getBool("PROPERTY_SHOW_FORCED_TAXIMETER_ORDER_DIALOG");

            if (showRegistrationDialog)
                showRegisterOrderDialog();
            else {
                startTaximeterService();
            }
        }
    }

    private void showRegisterOrderDialog() {
        // The OK choice, labelled Registration, opens order registration. The cancel choice,
        // labelled Run, starts the meter; startTaximeterService reads the order id again, and with
        // no current order the run is free.
        AlertMessage.show(
                mContext,
                mContext.getString(R.string.msg_RegistrationOrderQuestion),
                null,
                true,
                new UserChoiseListener() {
                    @Override
                    public void OnOkClick() {
                        super.OnOkClick();
                        getContext().startActivity(OrderRegistrationActivity.getIntent(getContext()));
                    }

                    @Override
                    public void onCancelClick() {
                        super.onCancelClick();
                        startTaximeterService();
                    }
                },
                new int[]{R.string.Registration, R.string.Run});
    }

    private void onStopPresed() {
        try {
            // 1 - taximeter is running, 2 - taximeter is stopped
            switch (TaximeterService2.GetTaximeterState()) {
                case 1:
                    // Stop reports back through a callback, so the label change, the toast and
                    // Save happen only after the service has stopped. Save comes last, so the
                    // saved state is the stopped one.
                    TaximeterService2.Stop(value -> {
                        btnResetStop.setText(Application.getInstance().getString(R.string.Reset));
                        ToastHelper.showLong(Application.getInstance().getString(R.string.TaximeterResetMessage));
                        TaximeterService2.Save();
                    });
                    break;
                case 2:
                    // After Reset the meter is idle again. The button goes back to Stop,
                    // updateStartButton shows Start again for a free ride, and any deferred order
                    // is reinitialised. State values other than 1 and 2 fall through with no
                    // effect.
                    TaximeterService2.Reset();
                    btnResetStop.setText(Application.getInstance().getString(R.string.Stop));
                    updateStartButton();
                    SeDiDriverClient.Instance.InitDeferredOrder();
                    break;
            }

        } catch (Exception e) {
            // The number is the error code this form passes to ToastHelper.showError, and it
            // differs per method.
            ToastHelper.showError(299, e);
        }
    }

    private void startTaximeterService() {
        try {
            int orderId = OrderManager.getInstance().getCurrentOrderId();
            // An id of zero or less means there is no order, so the run is metered as free; for
            // example, id 0 gives Start(true, 0).
            boolean isFree = orderId <= 0;
            TaximeterService2.Start(isFree, orderId);
            boolean IsShowSpayPrepay = Application.isBuildType(BuildTypes.LiveTaxi);
            // Only the LiveTaxi build shows the advance-payment button once the meter has started.
            btnAdvancePayment.setVisibility(IsShowSpayPrepay ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            LogUtil.log(2, e.getMessage());
            // Falls back to toString when the exception carries no message, so the toast never
            // shows the word null.
            ToastHelper.showLong(e.getMessage() != null ? e.getMessage() : e.toString());
        }
    }

    @Override
    public void dismiss() {
        // The receiver and the listener are removed before super.dismiss, so later broadcasts or
        // cost callbacks no longer reach this form's views. The side panel is collapsed so the
        // next showForm starts with it closed.
        unregisterDismissReceiver();
        TaximeterService2.removeListener(this);
        llSideTaximeterInfo.setVisibility(View.INVISIBLE);
        btnShowTaximeterInfoLayout.setVisibility(View.VISIBLE);
        mIsShowInfo = false;
        OrdersOfferManager.Pulse();
        super.dismiss();
    }

    private void unregisterDismissReceiver() {
        // Exceptions are logged and swallowed so that dismiss always goes on to remove the
        // listener and close the dialog.
        try {
            mBroadcastManager.unregisterReceiver(getDismissReceiver());
        } catch (Exception e) {
            LogUtil.log(e);
        }
    }

    public void showForm() {
        // The listener is added and every value is drawn before show, so the dialog first appears
        // with current figures. TaximeterService2.Load runs only when the background taximeter
        // worker reports it was stopped.
        TaximeterService2.addListener(this);
        OnTaximeterCostChanged();
        updateStartButton();
        if (tvCurrencyType != null)
            tvCurrencyType.setText(Prefs.getString("CURRENCY"));
        updateUiColor();
        show();
        if (BackgroundTaximeterWorker.Companion.getSWasStoped())
            TaximeterService2.Load();
    }

    @Override
    public void show() {
        super.show();
        // Registered on each show and paired with the unregister in dismiss; both use the same
        // receiver instance from getDismissReceiver.
        registerDismissReceiver();
    }

    private void registerDismissReceiver() {
        mBroadcastManager.registerReceiver(getDismissReceiver(), new IntentFilter(DISMISS_TAXIMETER_FORM_ACTION));
    }

    private BroadcastReceiver getDismissReceiver() {
        // Created lazily once per form, so unregisterReceiver receives the exact object that was
        // registered.
        if (dismissReciver == null)
            dismissReciver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    dismiss();
                }
            };
        return dismissReciver;
    }

    private void updateStartButton() {
        // With an order, Start appears only for manual turn-on mode while the client is not in a
        // work-now status and the meter is idle, and Stop/Reset stays hidden. Without an order, an
        // evacuator driver sees neither button. Any other driver sees Start while the meter is
        // idle and Stop/Reset while it runs.
        MobileOrderInfo order = OrderManager.getInstance().getCurrentOrder();
        if (order != null) {
            ClientStatus status = OrderManager.getInstance().getCurrentStatus();
            if (order.getControlTaximeter() == TaximeterMode.ManualTurnOn
                    && !ClientStatus.workNow(status)
                    && !TaximeterService2.IsWorked()) {
                btnStart.setVisibility(View.VISIBLE);
                btnResetStop.setVisibility(View.GONE);
            } else {
                btnStart.setVisibility(View.GONE);
                btnResetStop.setVisibility(View.GONE);
            }
        } else {
            if (Driver.me().isEvacuatorType()) {
                btnStart.setVisibility(View.GONE);
                btnResetStop.setVisibility(View.GONE);
            } else {
                btnStart.setVisibility(TaximeterService2.IsWorked() ? View.GONE : View.VISIBLE);
                btnResetStop.setVisibility(TaximeterService2.IsWorked() ? View.VISIBLE : View.GONE);
            }
        }

        // Advance payment needs both the LiveTaxi build and a running meter. Special services are
        // hidden with no order, or when the order forbids changing them.
        boolean IsShowSpayPrepay = Application.isBuildType(BuildTypes.LiveTaxi) && TaximeterService2.IsWorked();
        btnAdvancePayment.setVisibility(IsShowSpayPrepay ? View.VISIBLE : View.GONE);
        btnSpecialService.setVisibility(order == null || order.isForbidToChangeSpecialServices() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        super.setOnCancelListener(listener);
        // Every change of cancel listener also triggers OrdersOfferManager.Pulse, the same call
        // dismiss makes.
        OrdersOfferManager.Pulse();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAdvancePayment:
                new AdvanceCostDialog(mContext).show();
                break;
            case R.id.btnClientWaiting:
                // Waiting can only be toggled while the meter runs; a tap at any other time is
                // ignored and the button is not redrawn.
                if (!TaximeterService2.IsWorked()) break;
                TaximeterService2.setManualWaiting(!TaximeterService2.getIsManualWaiting());
                updateWaitButton();
                break;
            case R.id.btnDriverStatus:
                DriverStatusForm driverStatusForm = new DriverStatusForm(BaseActivity.Instance);
                driverStatusForm.Show();
                break;
            case R.id.btnShowInfo:
                Animation mRightIn;
                mIsShowInfo = true;
                // The panel slides in from the right, and the show button is made INVISIBLE rather
                // than GONE, so it keeps its place in the layout. Saved taximeter data is reloaded
                // when the background worker has stopped, the same way showForm does it.
                mRightIn = AnimationUtils.makeInAnimation(BaseActivity.Instance, false);
                llSideTaximeterInfo.startAnimation(mRightIn);
                llSideTaximeterInfo.setVisibility(View.VISIBLE);
                btnShowTaximeterInfoLayout.setVisibility(View.INVISIBLE);
                if (BackgroundTaximeterWorker.Companion.getSWasStoped())
                    TaximeterService2.Load();
                break;
            case R.id.ibtnHideSideInformation:
                Animation mRightOut;
                mIsShowInfo = false;
                // Hiding reverses the slide-in: the panel animates out and becomes INVISIBLE, and
                // the show button returns.
                mRightOut = AnimationUtils.makeOutAnimation(BaseActivity.Instance, true);
                llSideTaximeterInfo.startAnimation(mRightOut);
                llSideTaximeterInfo.setVisibility(View.INVISIBLE);
                btnShowTaximeterInfoLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.btnSpecialService:
                showServiceChoiceDialog();
                break;
            default:
                break;
        }
    }

    private void showServiceChoiceDialog() {
        MobileOrderInfo order = OrderManager.getInstance().getCurrentOrder();
        // Special services belong to an order, so with no current order nothing is shown.
        if (order == null)
            return;

        // The cost is recalculated both when a service is picked and when the dialog closes, so
        // the displayed total follows any change made in the dialog.
        new ChoiceServiceDialog(
                getContext(),
                order,
                TaximeterService2.getSpecialServices(),
                value -> MainViewManager.GetInstance().OnTaximeterCostChanged())
                .setOnDismissListener(dialogInterface -> MainViewManager.GetInstance().OnTaximeterCostChanged())
                .create().show();
    }

    private void updateWaitButton() {
        LogUtil.log(1, "ManualWaiting is:" + TaximeterService2.getIsManualWaiting());
        // Manual waiting swaps in a blinking background and starts it. The cast assumes that
        // drawable resource is an animation list. Turning waiting off restores the plain green
        // background.
        if (TaximeterService2.getIsManualWaiting()) {
            btnClientWaiting.setBackgroundResource(R.drawable.blinks_blue_action);
            AnimationDrawable frameAnimation = (AnimationDrawable) btnClientWaiting.getBackground();
            frameAnimation.start();
        } else
            btnClientWaiting.setBackgroundResource(R.drawable.button_green);

        btnClientWaiting.setText(Application.getInstance().getString(R.string.WaitingTaximter));
    }

    public void UpdateStatusButton(Drawable statusDrawable) {
        try {
            // Returns early until buttonDrawable has been loaded. After the text is set, a null
            // drawable stops here with only the text changed.
            if (btnDriverStatus == null || buttonDrawable == null) return;
            btnDriverStatus.setText(DriverStatus.toString(SeDiDriverClient.Instance.getDriverStatus(), Driver.me().isEvacuatorType()));
            if (statusDrawable == null) return;

            Drawable[] dr = btnDriverStatus.getCompoundDrawables();

            // The new status icon takes the bounds of the current left compound drawable and
            // replaces it. If the button has no left drawable, the icon is not applied.
            if (dr.length >= 3 && dr[0] != null) {
                statusDrawable.setBounds(dr[0].copyBounds());
                btnDriverStatus.setCompoundDrawables(statusDrawable, null, null, null);
                btnDriverStatus.setBackgroundDrawable(getButtonBackgroundDrawable());
                btnDriverStatus.setTextColor(ThemeSelector.getTextColor());
            }
        } catch (Exception e) {
            ToastHelper.showError(300, e);
        }
    }

    @Override
    public void OnTaximeterCostChanged() {
        // All view updates run through AsyncAction.runInMainThread, and any exception becomes an
        // error toast with code 296.
        AsyncAction.runInMainThread(() -> {
            try {
                double d;
                MobileOrderInfo order = OrderManager.getInstance().getCurrentOrder();
                // While the meter is idle and an order exists, the order's own cost is shown, for
                // example 500 for an order priced at 500. Otherwise the metered cost from
                // TaximeterService2.GetCost is shown.
                if (!TaximeterService2.IsWorked() && order != null) {
                    d = order.getCost();
                } else {
                    d = TaximeterService2.GetCost();
                }

                if (mTextViewBonusInfo != null)
                    if ((order != null) && order.getAvailableBonus() > 0) {
                        // The bonus figure is the amount going to balance unless SeDiDriverClient
                        // reports that bonus goes to the order, in which case the full available
                        // bonus is shown. Orders with no available bonus hide the line.
                        if (!SeDiDriverClient.Instance.getBonusToOrder()) {
                            mTextViewBonusInfo.setText(mContext.getString(R.string.bonus_info, order.getBonusToBalance()));
                        } else
                            mTextViewBonusInfo.setText(mContext.getString(R.string.bonus_info, order.getAvailableBonus()));
                        mTextViewBonusInfo.setVisibility(View.VISIBLE);
                    } else
                        mTextViewBonusInfo.setVisibility(View.GONE);

                // The split is shown only for a non-cashless order with a positive cashless
                // surcharge. For example, a cost of 300 with a surcharge of 50 shows 250 to take
                // from the client and 50 from the company.
                if ((order != null) && (order.getCashlessSurcharge() > 0) && !order.isCashlessOrder()) {
                    mLinearLayoutCashlessInfo.setVisibility(View.VISIBLE);

                    String currencyType = Prefs.getString("CURRENCY");
                    double cashlessFromClient = order.getCost() - order.getCashlessSurcharge();
                    double cashlessFromCompany = order.getCashlessSurcharge();
                    tvCashlessFromClient.setText(Utils.toStringWithFormat(cashlessFromClient) + currencyType);
                    tvCashlessFromCompany.setText(Utils.toStringWithFormat(cashlessFromCompany) + currencyType);
                } else {
                    mLinearLayoutCashlessInfo.setVisibility(View.GONE);
                }

                if (btnShowTaximeterInfoLayout != null) {
                    // The show-info button appears only while the meter runs and the side panel is
                    // collapsed.
                    btnShowTaximeterInfoLayout.setVisibility((TaximeterService2.IsWorked()) && !mIsShowInfo ? View.VISIBLE : View.GONE);
                    btnShowTaximeterInfoLayout.setBackgroundDrawable(getButtonBackgroundDrawable());
                    btnShowTaximeterInfoLayout.setTextColor(textColor);
                }

                String cost = Utils.toStringWithFormat(d);

                tvTotalCost.setText(cost);
                tvDetails.setText(TaximeterService2.GetTravelDetails(mContext));

                updateStartButton();
                updateWaitButton();
                // The speed is cut to a whole number by the int cast. Minutes are rounded to no
                // decimals, so 12.6 shows as 13, and distance keeps two decimals.
                int maxSpeed = (int) LocationService.me().getLocation().getSpeed();
                tvSpeed.setText(String.format("%d %s", maxSpeed, Application.getInstance().getString(R.string.KmH)));
                tvTimeInWay.setText(String.format("%.0f %s", TaximeterService2.getTotalMinutes(), Application.getInstance().getString(R.string.Min)));
                tvWay.setText(String.format("%.2f %s", TaximeterService2.getTotalDistance(), Application.getInstance().getString(R.string.Km)));
                // The status spinner's background is green while the meter runs and red otherwise.
                spnrTaximeterStatus.setBackgroundColor(TaximeterService2.IsWorked() ? Color.rgb(0, 155, 0) : Color.rgb(155, 0, 0));
            } catch (Exception e) {
                ToastHelper.showError(296, e);
            }
        });
    }

    private Drawable getButtonBackgroundDrawable() {
        Boolean is_night_mode = Prefs.getBool("NIGHT_MODE");
        // The drawable is reloaded from the theme on every call and cached in buttonDrawable. Each
        // caller then gets a fresh instance built from the constant state, so views don't share
        // one drawable's bounds or state; without a constant state the loaded drawable itself is
        // returned.
        buttonDrawable = ContextCompat.getDrawable(mContext, ThemeSelector.getButtonColor(is_night_mode));

        return (buttonDrawable != null && buttonDrawable.getConstantState() != null) ? buttonDrawable.getConstantState().newDrawable() : buttonDrawable;
    }
}
