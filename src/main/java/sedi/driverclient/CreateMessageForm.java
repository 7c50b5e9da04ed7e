/*
 * Dialog for composing a text message sent to a list of receivers and, optionally, to a role
 * through ServerProxy.SendMessageForRoule. send validates the text, sends it to each receiver and
 * then to the role, and closes. callSpeech places the text field on SeDiDriverClient before
 * starting speech recognition; a static helper sends one message without the dialog.
 */
package sedi.driverclient;

import android.content.Context;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.dobrimir.driver.R;

import sedi.android.media.SpeechRecognitionHelper;
import sedi.android.messaging.MessageReceiver;
import sedi.android.messaging.UserRoleType;
import sedi.android.net.remote_command.ServerProxy;
import sedi.android.ui.AlertMessage;
import sedi.android.ui.ThemeSelector;
import sedi.android.ui.ToastHelper;

public class CreateMessageForm extends AppCompatDialog {
    @BindView(R.id.etMessage)
    EditText etMessage;

    @BindView(R.id.createMessageLayout)
    LinearLayout llBackgroung;

    private final Context mContext;
    private List<MessageReceiver> recepients = new ArrayList<MessageReceiver>();
    private UserRoleType mRoleType;

    public CreateMessageForm(final Context context, final MessageReceiver[] recepient, final UserRoleType roleType) {
        super(context, R.style.TitleDialog);
        setTitle(R.string.NewMessage);
        setContentView(R.layout.dialog_new_message);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
        ButterKnife.bind(this);

        mContext = context;

        // A null or empty array leaves the list empty, and the role may then be the only target.
        if (recepient != null && recepient.length > 0) {
            this.recepients.addAll(Arrays.asList(recepient));
        }

        if (roleType != null) {
            mRoleType = roleType;
        }

        initUi();
    }

    @OnClick(R.id.btnSend)
    public void send() {
        sendMessage();
    }

    @OnClick(R.id.btnCallSpeech)
    public void callSpeech() {
        // This must come before the run call, which receives only the client instance, not this
        // field.
        SeDiDriverClient.etTempRecognition = etMessage;
        SpeechRecognitionHelper.run(SeDiDriverClient.Instance);
    }

    private void initUi() {
        llBackgroung.setBackgroundColor(ThemeSelector.getBackgroundColor());
        etMessage.setTextColor(ThemeSelector.getTextColor());
    }

    private void sendMessage() {
        try {
            String messageText = etMessage.getText().toString();
            if (TextUtils.isEmpty(messageText)) {
                AlertMessage.show(mContext, mContext.getString(R.string.empty_value_message));
                return;
            }
            // Each receiver gets its own try, so one failure shows an error but the rest are still
            // sent; null entries are skipped.
            for (MessageReceiver locRecepient : recepients) {
                if (locRecepient != null) {
                    try {
                        SeDiDriverClient.Instance.sendMessage(locRecepient, messageText);
                    } catch (Exception e) {
                        ToastHelper.showError(155, e);
                    }
                }
            }

            // The role send runs after the receiver sends. With no receivers and no role, a
            // non-empty message goes nowhere and the dialog still closes.
            if (mRoleType != null) {
                ServerProxy.GetInstance().SendMessageForRoule(mRoleType, messageText);
            }

            // Reached only if nothing above threw outside the per-receiver catch; otherwise the
            // dialog stays open with an error.
            dismiss();
        } catch (Exception e) {
            ToastHelper.showError(156, e);
        }
    }

    /**
     * Sends one message without opening the dialog, reporting a failure with its own error code
     * instead of throwing.
     */
    public static void sendMessage(MessageReceiver recepient, String message) {
        try {
            SeDiDriverClient.Instance.sendMessage(recepient, message);
        } catch (Exception e) {
            ToastHelper.showError(157, e);
        }
    }
}
