/*
 * Lists payment bills inside a dialog, each row showing system, sum and payee, with a cancel
 * button. Pressing cancel shows a progress dialog and asks ServerProxy to cancel that bill by id.
 * The callback hides the progress, reports errors, runs the caller's action and closes the dialog
 * that owns the adapter.
 */
package sedi.android.ui.adapters;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import ru.dobrimir.driver.R;

import sedi.android.async.IAction;
import sedi.android.async.ProgressDialogHelper;
import sedi.android.net.remote_command.IRemoteCallback;
import sedi.android.net.remote_command.ServerProxy;
import sedi.android.ui.AlertMessage;
import sedi.driverclient.activities.payment_activity.PaymentBillInfoForMobile;

public class BillCanceledAdapter extends ArrayAdapter<PaymentBillInfoForMobile> {
    public static final int LAYOUT = R.layout.listitem_bill_canceled;
    private final Dialog mDialog;
    private IAction onCancelBillAction;
    private Context mContext;
    private PaymentBillInfoForMobile[] mBills;

    /**
     * The dialog supplies the context and is dismissed after a finished cancel, so the adapter
     * must live inside that dialog.
     */
    public BillCanceledAdapter(Dialog dialog, IAction onCancelBill, PaymentBillInfoForMobile[] bills) {
        super(dialog.getContext(), LAYOUT, bills);
        mContext = dialog.getContext();
        mDialog = dialog;
        mBills = bills;
        onCancelBillAction = onCancelBill;
    }

    @Override
    public View getView(int position, final View convertView, ViewGroup parent) {
        final Holder holder;
        final PaymentBillInfoForMobile bill = mBills[position];
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view;
        if (convertView == null) {
            view = inflater.inflate(R.layout.listitem_bill_canceled, parent, false);
            holder = new Holder();
            holder.tvBillDetain = view.findViewById(R.id.tvBillDetain);
            holder.tvPayeeDetail = view.findViewById(R.id.tvPayeeDetail);
            holder.btnCancel = view.findViewById(R.id.btnCancel);

            // The tag holds the holder and the bill of the row's first bind; on reuse only the
            // holder is read back, and the bill always comes from mBills[position].
            view.setTag(new Object[] {holder, bill});
        }
        else {
            view = convertView;
            Object[] objs = (Object[]) view.getTag();
            holder = (Holder) objs[0];
        }

        holder.tvBillDetain.setText(String.format(mContext.getString(R.string.system_sum_format), bill.getPaymentSystem(), bill.getPaymentSum()));
        holder.tvPayeeDetail.setText(String.format(mContext.getString(R.string.receiver_account_format), bill.getPayeeName(), bill.getPayeePurse()));
        // The listener is set on every bind, so a reused row cancels the bill at its current
        // position.
        holder.btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancelBill(bill.getPaymentBillId());
            }
        });
        return view;
    }

    private void cancelBill(int billId) {
        ProgressDialogHelper.show(mContext);
        try {
            ServerProxy.GetInstance().CancelQiwiWalletBill(billId, new IRemoteCallback<Boolean>() {
                @Override
                public void Callback(Exception e, Boolean result) throws Exception {
                    ProgressDialogHelper.hide();

                    // On an error the dialog stays open and the cancel action does not run.
                    if (e != null) {
                        AlertMessage.show(mContext, e.getMessage());
                        return;
                    }

                    // A false result shows an alert but still runs the action and dismisses the
                    // dialog, the same as a success.
                    if (!result) {
                        AlertMessage.show(mContext, mContext.getString(R.string.cancellation_not_successful_message));
                    }

                    if (onCancelBillAction != null) {
                        onCancelBillAction.action(null);
                    }

                    mDialog.dismiss();
                }
            });
        }
        catch(Exception e){
            e.printStackTrace();
            ProgressDialogHelper.hide();
            AlertMessage.show(mContext, e.getMessage());
        }
    }

    static class Holder {
        private TextView tvBillDetain;
        private TextView tvPayeeDetail;
        private Button btnCancel;
    }
}
