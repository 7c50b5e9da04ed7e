/*
 * A dialog that takes an order offer, checks it and, once the user confirms, sends it to the
 * server with MakeOrderOffer. The flag isShowDriverCostPart decides both the caption and whether
 * the number is checked as a money amount or as a percent. Input goes from the button click
 * through basic checks, then a confirmation alert, then the money or percent check, then the
 * server call. Only a successful reply marks the order as staked, runs the optional callback and
 * dismisses the dialog, which also unbinds the views.
 */
package sedi.driverclient;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import ru.dobrimir.driver.R;

import sedi.android.Application;
import sedi.android.async.AsyncAction;
import sedi.android.async.IAction;
import sedi.android.bourse.BourseOrderInfo;
import sedi.android.net.remote_command.ServerProxy;
import sedi.android.ui.ThemeSelector;
import sedi.android.ui.ToastHelper;
import sedi.android.utils.BourseManager;

class OfferPercentForm extends AppCompatDialog {

    @BindView(R.id.bourseCostEdit) EditText etCost;
    @BindView(R.id.OrderIDCaption) TextView tvMessage;
    private final Unbinder mUnbinder;
    private BourseOrderInfo mOrderInfo;
    private Context mContext;
    private IAction mAction;
    private boolean mUnbound;


    OfferPercentForm(Context context, BourseOrderInfo orderInfo, IAction action) {
        super(context, R.style.MyAlertDialog);
        mOrderInfo = orderInfo;
        mContext = context;

        mAction = action;

        // The contents of this dialog is defined in this layout file.
        setContentView(R.layout.dialog_borsecostform);
        setTitle(R.string.InputNewRate);

        // Binding must come after setContentView, because the binding looks up its views in the
        // window's decor view.
        mUnbinder = ButterKnife.bind(this);

        // The same flag picks the check at confirmation, so the caption always matches how the
        // number is judged.
        int id = mOrderInfo.isShowDriverCostPart()
            ? R.string.SetOfferCost
            : R.string.SetOfferPersent;
        tvMessage.setText(id);

        tvMessage.setTextSize(ThemeSelector.getTextSize());
    }

    @OnClick(R.id.SetCostButton)
    public void onSetCostClick(){
        String offer = etCost.getText().toString();

        // An empty field and a value of zero or less are rejected here, before any confirmation;
        // the dialog stays open so the user can edit.
        if (offer.isEmpty()) {
            String Caption = mContext.getString(R.string.empty_field_format, mContext.getString(R.string.Cost));
            showAlertMessage(Caption);
        } else {
            int val = Integer.parseInt(offer);
            if (val <= 0) {
                showAlertMessage(mContext.getString(R.string.incorrect_value_message));
                etCost.selectAll();
            } else {
                showConfirmationDialog(val);
            }
        }
    }

    private void showConfirmationDialog(final int cost) {
        // The alert is built and shown on the main thread through AsyncAction.
        AsyncAction.runInMainThread(() -> {
            new AlertDialog.Builder(mContext)
                    .setMessage(mContext.getString(R.string.msg_SetPercentToOrder))
                    .setPositiveButton(R.string.Ok, (dialog, which) -> {
                        if (mOrderInfo.isShowDriverCostPart()) {
                            setOfferValue(cost);
                        } else {
                            setOfferPercent(cost);
                        }
                    })
                    .setNegativeButton(R.string.Cancel, null)
                    .create().show();
        });
    }

    private void showAlertMessage(final String message) {
        AsyncAction.runInMainThread(() -> {
            new AlertDialog.Builder(mContext).setMessage(message)
                    .setPositiveButton(R.string.Ok, null)
                    .create().show();
        });
    }

    /**
     * For money amounts there is only a lower bound: with a minimum of 50, an offer of 40 gets an
     * alert and 60 is sent.
     */
    private void setOfferValue(int offer) {
        if (mOrderInfo.GetMinAllowedPercentForGreenOrder() <= offer) {
            setOffer(offer);
        } else {
            showAlertMessage(String.format(mContext.getString(R.string.RateCriteriaMoneyFormat), mOrderInfo.GetMinAllowedPercentForGreenOrder()));
        }
    }

    /**
     * Percents must be between 1 and 99 and at least the minimum: with a minimum of 10, offers of
     * 5 and 100 get an alert, while 50 is sent.
     */
    private void setOfferPercent(int offer) {
        if ((offer <= 0 || offer >= 100)
                || mOrderInfo.GetMinAllowedPercentForGreenOrder() > offer) {
            showAlertMessage(String.format(Application.getInstance().getString(R.string.RateCriteriaPercentFormat), mOrderInfo.GetMinAllowedPercentForGreenOrder()));
        } else {
            setOffer(offer);
        }
    }

    private void setOffer(int offer) {
        // The callback gets either an error or a result; on error only a toast is shown and the
        // dialog stays open for another try.
        ServerProxy.GetInstance().MakeOrderOffer((error, result) -> {
            if (error != null) {
                ToastHelper.showError(170, error);
            } else {
                ToastHelper.showShort(mContext.getString(R.string.RateAccepted));
                // The order is looked up again in BourseManager by id, and that shared entry is
                // the one flagged as staked.
                BourseManager.getInstance().getOrderById(mOrderInfo.getOrderId()).SetStakedGreenOrder(true);
                if (mAction != null) {
                    mAction.action(null);
                }
                dismiss();
            }
        }, mOrderInfo.getOrderId(), offer);
    }

    @Override
    public void dismiss() {
        // Unbinding a second time throws IllegalStateException, so views are unbound only on the
        // first dismiss.
        if (!mUnbound) {
            mUnbound = true;
            mUnbinder.unbind();
        }
        super.dismiss();
    }
}
