/*
 * Opens the system chooser to send an email to the given addresses, with optional body text. The
 * single-address overload wraps its argument into an array.
 */
package sedi.android.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Patterns;

import java.util.ArrayList;
import java.util.List;

import ru.dobrimir.driver.R;

import sedi.android.ui.AlertMessage;

public class MailSender {

    public static void send(Context context, String addressTo, String extraMessage) {
        send(context, new String[]{addressTo}, extraMessage);
    }

    public static void send(Context context, String addressTo[], String extraMessage) {
        // An empty array shows an alert and stops. Addresses that fail the platform email pattern
        // are logged and dropped. The intent is still sent even if no address remains.
        if (addressTo.length <= 0) {
            AlertMessage.show(context, "Empty receiver array!");
            return;
        }
        List<String> addresses = new ArrayList<>();
        for (String addr : addressTo) {
            if (!Patterns.EMAIL_ADDRESS.matcher(addr).matches()) {
                LogUtil.log(new Exception("Incorrect mail address: " + addr));
            } else {
                addresses.add(addr);
            }
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type makes the chooser offer apps that handle mail messages.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, addresses.toArray(new String[addresses.size()]));
        // The body extra is added only for non-null, non-empty text.
        if (!TextUtils.isEmpty(extraMessage)) {
            intent.putExtra(Intent.EXTRA_TEXT, extraMessage);
        }
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.Select)));
    }
}
