/*
 * Shows a full-width dialog that lists the given payment bills in a list view, with each row
 * handled by BillCanceledAdapter together with the cancel action from the fluent setter. The
 * adapter is built in show(), so the action must be set before the dialog is shown. The close
 * button dismisses the dialog through its click binding.
 */
package sedi.driverclient.dialogs;

import android.content.Context;
import android.view.WindowManager;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatDialog;

import butterknife.ButterKnife;
import butterknife.OnClick;

import ru.dobrimir.driver.R;

import sedi.android.async.IAction;
import sedi.android.ui.adapters.BillCanceledAdapter;
import sedi.driverclient.activities.payment_activity.PaymentBillInfoForMobile;

public class BillsCancelDialog extends AppCompatDialog {

    public static final int LAYOUT = R.layout.dialog_bills_cancel;

    private final PaymentBillInfoForMobile[] mPaymentBills;

    private IAction onCancelBillAction;

    public BillsCancelDialog(Context context, PaymentBillInfoForMobile[] paymentBills) {
        super(context);

        // Setting the window width to MATCH_PARENT makes the dialog span the screen width instead
        // of wrapping its content.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);

        mPaymentBills = paymentBills;
        setContentView(LAYOUT);
        ButterKnife.bind(this);
    }

    /**
     * Returns this so the call can be chained between construction and show().
     */
    public BillsCancelDialog setOnCancelPaymentListiner(IAction onCancelBillAction) {
        this.onCancelBillAction = onCancelBillAction;
        return this;
    }

    @Override
    public void show() {
        // The list is filled after super.show(). The adapter gets the action held at this moment,
        // so calling the setter after showing does not reach an adapter that already exists.
        super.show();

        ((ListView) findViewById(R.id.lvBills)).setAdapter(
                new BillCanceledAdapter(this, onCancelBillAction, mPaymentBills));
    }

    @OnClick(R.id.btnClose)
    public void onCloseClick() {
        dismiss();
    }
}
