/*
 * Confirms a phone number in two server round trips. The send button first requests a code for the
 * number, and once that request succeeds the same button submits the code the user typed.
 * mLastSendTime is the state that switches between the two steps. A successful confirmation passes
 * the phone to the completion callback and closes the dialog. Error codes and exceptions are shown
 * as alerts and leave the dialog open for another try.
 */
package sedi.driverclient.dialogs;

import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import ru.dobrimir.driver.R;

import sedi.android.async.IAction;
import sedi.android.async.MyAsyncTask.AsyncJob;
import sedi.android.http_server_client.HttpServerManager;
import sedi.android.http_server_client.tansfer_objects.ErrorResult;
import sedi.android.ui.AlertMessage;
import sedi.android.utils.Validator;

public class PhoneConfirmationDialog extends AppCompatDialog {

    public static final int LAYOUT = R.layout.dialog_phone_confirmation;
    private final Context mContext;
    private final Unbinder mUnbinder;

    @BindView(R.id.etPhone)
    EditText etPhone;
    @BindView(R.id.etCode)
    EditText etCode;

    private String mPhone;

    /**
     * This stays at zero until a code request succeeds, and only its sign is read, never the time
     * itself.
     */
    private long mLastSendTime;
    private IAction<String> mCompleteAction;

    public PhoneConfirmationDialog(Context context, String phone, IAction<String> complete) {
        super(context, R.style.MyAlertDialog);
        mCompleteAction = complete;
        mPhone = phone;
        mContext = context;

        setTitle(R.string.phone_confirmation);
        setContentView(LAYOUT);
        // Outside touches cannot dismiss the dialog, so it stays open until the number is
        // confirmed.
        setCanceledOnTouchOutside(false);
        mUnbinder = ButterKnife.bind(this);

        // A supplied phone is locked in the field, and the code is requested at once without a
        // tap.
        if (!TextUtils.isEmpty(mPhone)) {
            etPhone.setText(mPhone);
            etPhone.setEnabled(false);
            onSendBtnClick();
        }
    }



    // The first click requests an SMS code, later clicks confirm the entered code
    @OnClick(R.id.btnSend)
    public void onSendBtnClick() {
        // A failed or rejected request leaves this at zero, so the next tap asks for a code again
        // instead of confirming.
        if (mLastSendTime <= 0) {
            checkPhoneNumber();
        } else {
            confirmPhoneNumber();
        }
    }



    private void confirmPhoneNumber() {
        final String SMSKey = etCode.getText().toString();
        // Codes shorter than four characters are refused locally. For example, "123" shows an
        // alert and sends no request, while "1234" goes to the server.
        if (TextUtils.isEmpty(SMSKey) || SMSKey.length() < 4) {
            showAlertMessage(getContext().getString(R.string.IncorrectSmsKey));
            return;
        }

        new AsyncJob.Builder<ErrorResult.ErrorCodes>()
                .withProgress(getContext(), R.string.WaitingServerResponce)
                .doWork(() -> HttpServerManager.GetInstance().confirmPhoneNumber(SMSKey))
                .onSuccess(resultCode -> {

                    if (!resultCode.equals(ErrorResult.ErrorCodes.Ok)) {
                        showAlertMessage(ErrorResult.ErrorCodes.getMessage(getContext(), resultCode));
                        return;
                    }
                    // The callback is optional, and the dialog still closes when none was given.
                    if (mCompleteAction != null) {
                        mCompleteAction.action(mPhone);
                    }
                    dismiss();
                })
                .onFailure(e -> {
                    showAlertMessage(e.getMessage());
                }).buildAndExecute();
    }

    private void checkPhoneNumber() {
        // While the field is locked, mPhone keeps the value passed to the constructor.
        if (etPhone.isEnabled()) mPhone = etPhone.getText().toString();

        // The number must be a plus sign followed by 9 to 15 digits. "+123456789" passes, while
        // "+12345678" and "123456789" fail.
        if (!Validator.valid("^[+][0-9]{9,15}$", mPhone)) {
            showAlertMessage(getContext().getString(R.string.IncorrerctPhoneNumber));
            return;
        }

        new AsyncJob.Builder<ErrorResult.ErrorCodes>()
                .withProgress(getContext(), R.string.WaitingServerResponce)
                .doWork(() -> HttpServerManager.GetInstance().checkPhoneNumber(mPhone))
                .onSuccess(resultCode -> {

                    if (!resultCode.equals(ErrorResult.ErrorCodes.Ok)) {
                        showAlertMessage(ErrorResult.ErrorCodes.getMessage(getContext(), resultCode));
                        return;
                    }
                    mLastSendTime = System.currentTimeMillis();
                    Toast.makeText(getContext(), R.string.msg_MessageSendSuccess, Toast.LENGTH_SHORT).show();
                })
                .onFailure(e -> showAlertMessage(e.getMessage())).buildAndExecute();
    }

    private void showAlertMessage(String message) {
        AlertMessage.show(getContext(), message);
    }

    @Override
    public void dismiss() {
        // Unbinding nulls etPhone and etCode and removes the button listener, so nothing may use
        // those fields after dismissal.
        mUnbinder.unbind();
        super.dismiss();
    }
}
