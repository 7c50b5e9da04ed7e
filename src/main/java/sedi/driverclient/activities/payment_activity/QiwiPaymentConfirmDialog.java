/*
 * Confirmation dialog for Qiwi payments that shows the sum, currency and system name and asks for
 * the payer's phone, prefilled from the QIWI_WALLET_PAYMENT_PHONE preference. The constructor sets
 * the layout, binds the views and fills them, so everything is ready before show(). Confirm checks
 * the phone against a plus sign followed by 9 to 15 digits, saves it back to the same preference,
 * calls the listener and dismisses; Cancel only dismisses.
 */
package sedi.driverclient.activities.payment_activity;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import ru.dobrimir.driver.R;

import sedi.android.http_server_client.tansfer_objects.PaymentSystem;
import sedi.android.ui.AlertMessage;
import sedi.android.utils.Validator;
import sedi.configuration.Prefs;

public class QiwiPaymentConfirmDialog extends AppCompatDialog {
    private static final int LAYOUT_RES_ID = R.layout.dialog_payment_phone_confirm;
    @BindView(R.id.et_phone_number)
    EditText et_phone_number;
    @BindView(R.id.tv_message)
    TextView tv_message;

    /**
     * Optional; if it is never set, confirming still saves the phone and closes the dialog but
     * nothing is paid.
     */
    private OnButtonClickListener mClickListener;

    public QiwiPaymentConfirmDialog(Context parentContext, double paymentSum, PaymentSystem paymentSystem) {
        super(parentContext, R.style.MyAlertDialog);
        setContentView(LAYOUT_RES_ID);
        setTitle(R.string.confirmation);
        // Binding must come after setContentView, because init() writes to the bound views right
        // after.
        ButterKnife.bind(this);
        init(paymentSum, paymentSystem);
    }

    public void setClickListener(OnButtonClickListener clickListener) {
        mClickListener = clickListener;
    }

    private void init(double paymentSum, PaymentSystem paymentSystem) {
        String currency = Prefs.getString("CURRENCY");
        // The sum is passed with its fraction here, so 25.75 appears as such rather than cut to a
        // whole number.
        String message = getContext().getString(R.string.pay_confirm_with_phone_format, paymentSum, currency, paymentSystem.getPaymentSystem().getName());
        tv_message.setText(message);
        String phone = Prefs.getString("QIWI_WALLET_PAYMENT_PHONE");
        et_phone_number.setText(phone);
        // Places the cursor after the prefilled number so typing continues at its end.
        et_phone_number.setSelection(phone.length());
    }

    private boolean isValidPhoneNumber(String number) {
        // Accepts only "+" followed by 9 to 15 digits: "+123456789" passes, while a number without
        // the plus sign or with spaces fails.
        final String complexRegex = "^[+][0-9]{9,15}$";
        return Validator.valid(complexRegex, number);
    }

    @OnClick(R.id.btn_confirm)
    public void onConfirmClick() {
        String phoneNumber = et_phone_number.getText().toString();
        if (!isValidPhoneNumber(phoneNumber)) {
            AlertMessage.show(getContext(), R.string.IncorrerctPhoneNumber);
            return;
        }
        // The phone is saved before the listener runs, so the next dialog is prefilled with it
        // whatever the payment's outcome.
        Prefs.setValue("QIWI_WALLET_PAYMENT_PHONE", phoneNumber);
        notifyListener(phoneNumber);
        dismiss();
    }

    @OnClick(R.id.btn_cancel)
    public void onCancelClick() {
        dismiss();
    }

    private void notifyListener(String phoneNumber) {
        if (mClickListener != null) {
            mClickListener.onPositiveClick(phoneNumber);
        }
    }

    public interface OnButtonClickListener {
        void onPositiveClick(String phoneNumber);
    }
}
