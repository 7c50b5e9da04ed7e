/*
 * Opens SMS sending for a number, in one of two ways. A plain phone and text opens the messaging
 * app through ACTION_SENDTO with a prefilled body. A SendSMSEvent instead launches
 * SMSDeliveredListenerActivity with the number and text so the result can be awaited.
 */
package sedi.android.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import ru.dobrimir.driver.R;

import sedi.android.async.AsyncAction;
import sedi.android.otto.Events.SendSMSEvent;
import sedi.android.ui.MessageBox;
import sedi.driverclient.activities.tariffs_editor_activity.SMSDeliveredListenerActivity;

/**
 * Вызов активити для отправки СМС сообщения
 */

public class SmsDialer {

    /**
     * Single eagerly created instance, reached through GetInstance.
     */
    private static SmsDialer sInstance = new SmsDialer();

    public static SmsDialer GetInstance() {
        return sInstance;
    }

    public void sendSMS(Context context, String phone, String text) {
        // Numbers shorter than three characters are ignored without any message.
        if (phone.length() < 3)
            return;

        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
        // "sms_body" is the extra that messaging apps read as the prefilled message text.
        intent.putExtra("sms_body", text);
        context.startActivity(intent);
    }

    public void sendSMS(Context context, SendSMSEvent smsEvent) {
        if (smsEvent.getPhoneTo().length() < 3)
            return;

        // Started from the application context, with the recipient and text passed as extras under
        // the activity's own keys.
        Intent intent = new Intent(context.getApplicationContext(),
                SMSDeliveredListenerActivity.class);
        intent.putExtra(SMSDeliveredListenerActivity.KEY_PHONE_TO, smsEvent.getPhoneTo());
        intent.putExtra(SMSDeliveredListenerActivity.KEY_MESSAGE, smsEvent.getMessageText());

        /*Вызываем активити для ожидания результата из смс*/
        context.startActivity(intent);
    }

    /**
     * Posts to the main thread a box with the PleaseSendSMS text followed by the number.
     */
    private void showSMSNumber(Context context, String phone) {
        AsyncAction.runInMainThread(
                () -> MessageBox.show(context.getString(R.string.PleaseSendSMS) + phone, null));
    }
}
