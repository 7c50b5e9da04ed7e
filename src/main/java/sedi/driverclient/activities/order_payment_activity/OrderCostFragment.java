/*
 * Shows the final cost of the current order for the driver to confirm or edit, then completes the
 * order with it. newInstance stores cost, bonus and payment manner as arguments, and onCreate
 * reads them together with the current order. onViewCreated then runs init, setData and
 * updateMessage in that order to show the cashless split, the bonus choice, the cost field and any
 * coupon notice. Pressing Pay checks the typed cost against the order's change permission and a
 * size limit. compliteOrder then saves the bonus choice, works out why the cost changed and hands
 * the data to OrderManager; when that finishes, the activity closes and a local broadcast asks the
 * taximeter form to dismiss.
 */
package sedi.driverclient.activities.order_payment_activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.joda.time.DateTime;

import ru.dobrimir.driver.R;

import sedi.android.Application;
import sedi.android.fabrics.BuildTypes;
import sedi.android.net.transfer_object.MobileOrderInfo;
import sedi.android.net.transfer_object.PaymentManner;
import sedi.android.net.transfer_object.ReasonChangeCost;
import sedi.android.orders.CostChangePermission;
import sedi.android.orders.OrderManager;
import sedi.android.taximeter.v2.TaximeterService2;
import sedi.android.ui.AlertMessage;
import sedi.android.ui.MessageBox;
import sedi.android.ui.ToastHelper;
import sedi.android.ui.UserChoiseListener;
import sedi.android.utils.LogUtil;
import sedi.android.utils.Utils;
import sedi.configuration.Prefs;

public class OrderCostFragment extends Fragment {

    /**
     * Argument keys. newInstance writes the bonus under the literal "BONUS", which is the same
     * value as ALL_CLIENT_BONUS.
     */
    private static final String COST = "COST";
    private static final String ALL_CLIENT_BONUS = "BONUS";
    private static final String PAYMENT_MANNER = "PAYMENT_MANNER";

    /**
     * The client's whole bonus, used only to show how much remains after this order's bonus is
     * taken.
     */
    private double mAllClientBonus;
    /**
     * The cost the fragment was opened with. The Pay checks and the change reason compare the
     * typed cost against it.
     */
    private double mOriginalCost;

    private EventHandler eventHandler = new EventHandler();
    private View mView;
    private EditText etCost;
    private TextView tvMessage;
    private TextView etCurrency;
    private PaymentManner mPaymentManner;

    private MobileOrderInfo mOrder;
    private Button btnDetail;
    /**
     * Static, so every instance shares it. onCreate lowers it to 250 on LiveTaxi builds; otherwise
     * it stays 30000.
     */
    private static int MAX_COST = 30000;
    private LinearLayout llResultInfo;
    LinearLayout llCashlessInformationForm;
    LinearLayout llBonusInformationForm;
    private TextView tvWillTaken, tvResultInfo;
    RadioGroup mRadioGroup;
    RadioButton mRadioButtonIncreaseBankValue;
    RadioButton mRadioButtonIncreaseSeDiValue;
    /**
     * Mirrors the radio choice and is stored under KEY_BONUS_USER_CHOISED. True checks the
     * bank-account button, false the balance one.
     */
    public boolean bonusToBalance = false;


    public static Fragment newInstance(double cost, double bonus,
                                       PaymentManner paymentManner) {
        OrderCostFragment fragment = new OrderCostFragment();
        Bundle args = new Bundle();
        args.putDouble(COST, cost);
        args.putDouble("BONUS", bonus);
        args.putString(PAYMENT_MANNER, paymentManner.name());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mAllClientBonus = getArguments().getDouble(ALL_CLIENT_BONUS, 0);
            // The cost is formatted and parsed back, so mOriginalCost holds the same formatted
            // value that setData writes into the field outside LiveTaxi builds.
            mOriginalCost = Double.parseDouble(Utils.toStringWithFormat(getArguments()
                    .getDouble(COST, 0)));
            // A missing argument falls back to Cash. The stored name must match a PaymentManner
            // constant, or valueOf throws.
            mPaymentManner = PaymentManner.valueOf(getArguments().getString(PAYMENT_MANNER, PaymentManner
                    .Cash.name()));
        }

        MAX_COST = Application.isBuildType(BuildTypes.LiveTaxi) ? 250 : MAX_COST;
        // init, setData, updateMessage and the Pay handler all dereference this order, so a
        // current order must exist when the fragment is created.
        mOrder = OrderManager.getInstance().getCurrentOrder();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Assumes the host is OrderCompleteActivity; any other host fails this cast.
        ActionBar actionBar = ((OrderCompleteActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) actionBar.setTitle(R.string.CompleteOrder);
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The instance is kept across configuration changes, so fields such as mOrder and
        // bonusToBalance survive rotation instead of being read again.
        setRetainInstance(true);
        return inflater.inflate(R.layout.fragment_order_cost, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mView = view;
        init();
        setData();
        updateMessage();
    }

    private void init() {
        etCost = (EditText) mView.findViewById(R.id.etCost);
        tvMessage = (TextView) mView.findViewById(R.id.tvMessage);
        etCurrency = mView.findViewById(R.id.etCurrency);
        if (Application.isBuildType(BuildTypes.LiveTaxi))
            etCurrency.setVisibility(View.VISIBLE);
        else
            etCurrency.setVisibility(View.GONE);

        SharedPreferences prefsBonus = getActivity().getSharedPreferences("KEY_BONUS_USER_CHOISED", Context.MODE_PRIVATE);
        // The last saved bonus choice preselects the radio button below. It defaults to false, the
        // balance option.
        bonusToBalance = prefsBonus.getBoolean("KEY_BONUS_USER_CHOISED", false);
        // The split is shown only for a non-cashless order with a surcharge. The client pays cost
        // minus surcharge and the company owes the surcharge; cost 500 with surcharge 100 shows
        // 400 and 100.
        if ((mOrder.getCashlessSurcharge() > 0) && !mOrder.isCashlessOrder()) {
            llCashlessInformationForm = mView.findViewById(R.id.ll_view_cashless_info);
            llCashlessInformationForm.setVisibility(View.VISIBLE);
            String currency = Prefs.getString("CURRENCY");
            double cost_from_client = mOrder.getCost() - mOrder.getCashlessSurcharge();
            double company_debt = mOrder.getCashlessSurcharge();
            TextView textView = llCashlessInformationForm.findViewById(R.id.tv_cashless_take_from_client);
            textView.setText(Utils.toStringWithFormat(cost_from_client) + currency);
            textView = llCashlessInformationForm.findViewById(R.id.tv_cashless_from_company);
            textView.setText(Utils.toStringWithFormat(company_debt) + currency);
        } else {
            llCashlessInformationForm = mView.findViewById(R.id.ll_view_cashless_info);
            llCashlessInformationForm.setVisibility(View.GONE);
        }
        // The bonus panel is built only on LiveTaxi builds with bonus available; otherwise
        // mRadioGroup and both radio fields stay null.
        if (mOrder.getAvailableBonus() > 0 && Application.isBuildType(BuildTypes.LiveTaxi)) {
            llBonusInformationForm = mView.findViewById(R.id.view_group_bonus_information);
            llBonusInformationForm.setVisibility(View.VISIBLE);
            mRadioGroup = mView.findViewById(R.id.radioGroup);
            mRadioButtonIncreaseBankValue = mView.findViewById(R.id.rbIncreaseBankAcount);
            mRadioButtonIncreaseSeDiValue = mView.findViewById(R.id.rbIncreaseSeDiBalance);

            if (bonusToBalance) {
                mRadioButtonIncreaseBankValue.setChecked(true);
            } else {
                mRadioButtonIncreaseSeDiValue.setChecked(true);
            }

            mRadioButtonIncreaseBankValue.setText(String.format(this.getContext().getString(R.string.increase_my_bank_account), mOrder.getAvailableBonus()));
            mRadioButtonIncreaseSeDiValue.setText(String.format(this.getContext().getString(R.string.increase_my_balance), mOrder.getBonusToBalance()));

            // Each tap updates the flag and saves it at once, so the choice persists even if the
            // order is not completed.
            mRadioButtonIncreaseBankValue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bonusToBalance = true;
                    saveChangeResult();
                }
            });
            mRadioButtonIncreaseSeDiValue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bonusToBalance = false;
                    saveChangeResult();
                }
            });

            llResultInfo = mView.findViewById(R.id.ll_result_info);
            llResultInfo.setVisibility(View.VISIBLE);
            tvWillTaken = mView.findViewById(R.id.tv_will_taken);
            tvWillTaken.setText(String.format(this.getContext().getString(R.string.will_taken_by_bonuses), mOrder.getAvailableBonus()));
            tvResultInfo = mView.findViewById(R.id.tv_result_info);

            // Remaining client bonus after this order, clamped at 0: a total of 100 with 30
            // available shows 70, while a total of 20 shows 0.
            double tempResult = mAllClientBonus - mOrder.getAvailableBonus();
            if ((mAllClientBonus - mOrder.getAvailableBonus() < 0)) {
                tvResultInfo.setText(String.format(this.getContext().getString(R.string.Result_text), 0f));
            } else
                tvResultInfo.setText(String.format(this.getContext().getString(R.string.Result_text), tempResult));
        }

        mView.findViewById(R.id.btnPay).setOnClickListener(eventHandler);
        btnDetail = (Button) mView.findViewById(R.id.btnDetail);
        btnDetail.setOnClickListener(eventHandler);
    }

    /**
     * apply writes the choice in the background. The same file and key are read in init and
     * written again by compliteOrder.
     */
    private void saveChangeResult() {
        SharedPreferences prefsBonus = getActivity().getSharedPreferences("KEY_BONUS_USER_CHOISED", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor;
        editor = prefsBonus.edit();
        editor.putBoolean("KEY_BONUS_USER_CHOISED", bonusToBalance);
        editor.apply();
    }

    private void setData() {
        double cost = mOriginalCost;
        if (isTaxiLiveApp()) {
            // On LiveTaxi builds the shown cost is whatever the taximeter derives from the
            // original, so the field can differ from mOriginalCost.
            cost = TaximeterService2.getDifferenceLastSum(cost);
        }

        etCost.setText(Utils.toStringWithFormat(cost));
        // Deny locks the field. Otherwise, selecting all on focus lets the first keystroke replace
        // the whole prefilled cost.
        if (mOrder.CostChangePermission == CostChangePermission.Deny) etCost.setEnabled(false);
        else etCost.setSelectAllOnFocus(true);

        // The Detail button appears only when the taximeter has travel details to show.
        btnDetail.setVisibility(TextUtils.isEmpty(TaximeterService2.GetTravelDetails(getActivity())) ? View.GONE : View.VISIBLE);
    }

    private void updateMessage() {
        if (mOrder.getCouponDiscount() > 0) {
            // The fractional part of the cost is dropped before the coupon is subtracted, and the
            // result is clamped at 0. A cost of 350.7 with coupon 100 shows 250, and coupon 400
            // shows 0.
            int discountedCost = (int) mOriginalCost - mOrder.getCouponDiscount();
            String message = String.format(Application.getInstance().getString(R.string.OrderCostFormat),
                    mOriginalCost, mOrder.getCouponDiscount(), (discountedCost < 0 ? 0 : discountedCost));
            tvMessage.setText(message);
            tvMessage.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.red));
            tvMessage.setTextColor(ContextCompat.getColor(getContext(), R.color.WhiteColor));
            tvMessage.setVisibility(View.VISIBLE);
        }
    }

    public boolean isTaxiLiveApp() {
        return Application.isBuildType(BuildTypes.LiveTaxi);
    }

    /**
     * Shared listener for Pay and Detail, told apart by view id.
     */
    private class EventHandler implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btnPay) {
                try {
                    String costStr = etCost.getText().toString();
                    // An empty field becomes 0 and is rejected below, and a comma is accepted as
                    // the decimal separator ("12,5" → 12.5). Non-numeric text throws, and an
                    // error toast is shown.
                    double cost = Double.parseDouble(TextUtils.isEmpty(costStr) ? "0" : costStr
                            .replace(",", "."));

                    if (cost <= 0) {
                        showErrorToast(getString(R.string.msg_WrongOrderCost));
                        return;
                    }

                    // With AllowToIncrease the driver may only raise the cost: an original of 300
                    // with 250 typed is refused with a message.
                    if (mOrder.CostChangePermission == CostChangePermission.AllowToIncrease
                            && mOriginalCost > cost) {
                        MessageBox.show(getString(R.string.RateOnlyMore), null);
                        return;
                    }

                    //Если стоимость заказа превышает максимальную сумму или более чем втрое больше исходной, просим подтверждение.
                    if (mOriginalCost > 0 && (cost >= MAX_COST || (cost / 3.0) > mOriginalCost)) {
                        // Reached when the original cost is positive and the typed cost is at
                        // least MAX_COST or more than three times the original. Example: original
                        // 100 and typed 350, since 350 / 3 ≈ 116.7 > 100. Completion then runs
                        // only from the dialog's OK button; with an original of 0 this check is
                        // skipped.
                        String messageBoxText = getString(R.string.large_order_cost_message);
                        MessageBox.show(messageBoxText, null,
                                new UserChoiseListener() {
                                    @Override
                                    public void OnOkClick() {
                                        compliteOrder(mPaymentManner, cost);
                                    }
                                }, true, new int[]{R.string.Ok, R.string.Cancel});
                        return;
                    }
                    compliteOrder(mPaymentManner, cost);
                } catch (NumberFormatException e) {
                    LogUtil.log(e);
                    showErrorToast(getString(R.string.msg_WrongOrderCost));
                } catch (Exception e) {
                    LogUtil.log(e);
                }
            }

            // A separate check rather than an else, since the handler serves both buttons.
            if (v.getId() == R.id.btnDetail) {
                AlertMessage.show(getActivity(), TaximeterService2.GetTravelDetails(getActivity()));
            }
        }
    }

    private void compliteOrder(PaymentManner paymentManner, double cost) {

        // commit writes the choice synchronously, before the order data is built and sent.
        SharedPreferences prefsBonus = getActivity().getSharedPreferences("KEY_BONUS_USER_CHOISED", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor;
        editor = prefsBonus.edit();
        editor.putBoolean("KEY_BONUS_USER_CHOISED", bonusToBalance);
        editor.commit();

        try {
            // On LiveTaxi builds with the taximeter running, the typed amount is added as an
            // advance payment, and the total advance sum becomes the cost sent.
            if (isTaxiLiveApp() && TaximeterService2.IsWorked()) {
                TaximeterService2.addAdvancePayment(cost);
                cost = TaximeterService2.getAdvancePaymentSum();
            }
            // The reason is Driver when the cost differs from the original and None otherwise.
            // Taximeter overrides both whenever the cost equals the taximeter's cost: original
            // 300, typed 320 and taximeter 320 give Taximeter.
            ReasonChangeCost CostChangeReasonApp = mOriginalCost != cost ? ReasonChangeCost.Driver :
                    ReasonChangeCost.None;
            CostChangeReasonApp = cost == TaximeterService2.GetCost() ? ReasonChangeCost.Taximeter : CostChangeReasonApp;
            String travelDetail = TaximeterService2.GetTravelDetails(getActivity());
            // Start and stop times are appended only when the taximeter has a start time; the stop
            // time is taken as the current moment.
            if (TaximeterService2.getStartTime() != null){
                travelDetail += " Start time:" + TaximeterService2.getStartTime().toString("dd.MM.yyyy HH:mm:ss") + "\n";
                travelDetail += " Stop time:" + DateTime.now().toString("dd.MM.yyyy HH:mm:ss") + "\n";
            }
            // The minutes are passed on as an int below, so any fraction is truncated.
            double totalMinutes = TaximeterService2.getTotalMinutes();

            CompliteOrderData compliteOrderData = new CompliteOrderData(mOrder.OrderId, cost, paymentManner,
                    CostChangeReasonApp, travelDetail);
            OrderManager.getInstance().compliteOrder(getActivity(), compliteOrderData, (compliteOrder ->{
                // The callback may run after the fragment is detached, so the activity is finished
                // only if it is still attached. The broadcast is sent either way.
                if (getActivity() != null) {
                    getActivity().finish();
                }
                sendDismissTaximeterFormBroadcast();
            }), TaximeterService2.getTotalDistance(), (int)totalMinutes);
        } catch (Exception e){
            LogUtil.log(e);
        }
    }

    private void sendDismissTaximeterFormBroadcast() {
        // A local broadcast, so it reaches only receivers registered inside this app for
        // DISMISS_TAXIMETER_FORM.
        Intent intent = new Intent("DISMISS_TAXIMETER_FORM");
        LocalBroadcastManager.getInstance(Application.getInstance()).sendBroadcast(intent);
    }

    private void showErrorToast(String msg) {
        ToastHelper.showShort(msg);
    }

}
