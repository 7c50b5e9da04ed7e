/*
 * Lets the driver accept an order by picking an estimated arrival time from eight fixed buttons,
 * from 3 to 30 minutes. The constructor sets the static isShowing flag and
 * OrdersOfferManager.inProcess and wires the buttons. A click maps its button to minutes and sends
 * the confirmation: external orders go through ConfirmExternalOrderNew with the full id, and other
 * orders through ConfirmOrder. On an Ok result the order is removed from BourseManager. takeOrder
 * clears both flags and dismisses right after sending, so the server reply is handled in callbacks
 * after the dialog is gone.
 */
package sedi.driverclient.activities;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AppCompatDialog;

import ru.dobrimir.driver.R;

import sedi.android.async.ProgressDialogHelper;
import sedi.android.bourse.BourseOrderInfo;
import sedi.android.net.remote_command.ServerProxy;
import sedi.android.net.transfer_object.OrderConfirmationResult;
import sedi.android.orders.OrdersOfferManager;
import sedi.android.ui.AlertMessage;
import sedi.android.ui.MessageBox;
import sedi.android.ui.ToastHelper;
import sedi.android.utils.BourseManager;
import sedi.driverclient.SeDiDriverClient;

public class TimeFilingCarDialog extends AppCompatDialog implements View.OnClickListener {

    /**
     * Static, so it is shared by every instance; it is true from a valid construction until
     * takeOrder or onStop resets it.
     */
    public static boolean isShowing = false;
    Context mContext;
    private final BourseOrderInfo mOrder;

    public TimeFilingCarDialog(Context context, BourseOrderInfo order)  {
        super(context, R.style.NoTitleDialog);
        setContentView(R.layout.dialog_approximate_arrival_time);
        mContext = context;
        mOrder = order;
        // With a null order an alert is shown, neither flag is set and the buttons get no
        // listeners.
        if (mOrder == null) {
            AlertMessage.show(context, R.string.OrderNotFound);
            return;
        }
        isShowing = true;
        OrdersOfferManager.inProcess = true;
        initUiElements();
    }

    private void initUiElements() {
        findViewById(R.id.btnThree).setOnClickListener(this);
        findViewById(R.id.btnFive).setOnClickListener(this);
        findViewById(R.id.btnSeven).setOnClickListener(this);
        findViewById(R.id.btnTen).setOnClickListener(this);
        findViewById(R.id.btnFifteen).setOnClickListener(this);
        findViewById(R.id.btnTwenty).setOnClickListener(this);
        findViewById(R.id.btnTwentyFive).setOnClickListener(this);
        findViewById(R.id.btnThirty).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // For example, tapping btnTen sends 10; the default of 0 applies only to a view that is
        // not one of the eight buttons.
        int arrivalTime;
        switch (v.getId()) {
            case R.id.btnThree:
                arrivalTime = 3;
                break;
            case R.id.btnFive:
                arrivalTime = 5;
                break;
            case R.id.btnSeven:
                arrivalTime = 7;
                break;
            case R.id.btnTen:
                arrivalTime = 10;
                break;
            case R.id.btnFifteen:
                arrivalTime = 15;
                break;
            case R.id.btnTwenty:
                arrivalTime = 20;
                break;
            case R.id.btnTwentyFive:
                arrivalTime = 25;
                break;
            case R.id.btnThirty:
                arrivalTime = 30;
                break;
            default:
                arrivalTime = 0;
        }
        takeOrder(arrivalTime);
    }

    /**
     * The requests are asynchronous, so the flags are reset and the dialog is dismissed before the
     * server answers.
     */
    private void takeOrder(int time) {
        if (mOrder.isExternalOrder()) {
            takeExternalOrder(time);
        } else {
            takeGeneralOrder(time);
        }
        OrdersOfferManager.inProcess = false;
        isShowing = false;
        this.dismiss();
    }

    public void takeGeneralOrder(int arrivalTime) {
        try {
            final int orderId = mOrder.getOrderId();

            ProgressDialogHelper.show(mContext, R.string.SendQuery);
            // The progress dialog is hidden first on every path. An error shows a message box and
            // stops there. An Ok result removes the order with the false flag. Every non-error
            // result, Ok or not, goes to handleOrderResult.
            ServerProxy.GetInstance().ConfirmOrder(orderId, arrivalTime, (error, result) -> {
                ProgressDialogHelper.hide();
                try {
                    if (error != null) {
                        sedi.android.ui.MessageBox.show(error.getMessage(), null);
                        return;
                    }
                    if (result.Result == OrderConfirmationResult.Ok)
                        BourseManager.getInstance().removeOrder(orderId, false);
                    SeDiDriverClient.Instance.handleOrderResult(result);
                } catch (Exception ex) {
                    ToastHelper.showError(258, ex);
                }
            });
        } catch (Exception ex) {
            // Catches failures raised while sending; failures inside the callback are reported
            // separately with code 258.
            ToastHelper.ShowError(259, ex.getMessage());
        }
    }

    public void takeExternalOrder(int arrivalTime) {
        ProgressDialogHelper.show(mContext);
        try {
            // The order is confirmed by its full id but removed by its short id with the true
            // flag; unlike the general path, the result is not passed to handleOrderResult.
            ServerProxy.GetInstance().ConfirmExternalOrderNew(mOrder.getFullOrderId(), arrivalTime, (error, result) -> {
                ProgressDialogHelper.hide();
                if (error != null) {
                    MessageBox.show(error.getMessage(), null);
                    return;
                }
                if (result.Result == OrderConfirmationResult.Ok)
                    BourseManager.getInstance().removeOrder(mOrder.getOrderId(), true);
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only isShowing is cleared here; inProcess is reset only by takeOrder.
        isShowing=false;
    }
}
