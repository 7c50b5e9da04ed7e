package sedi.android.utils;

import android.content.Context;
import android.content.Intent;

import org.joda.time.DateTime;

import sedi.android.net.remote_command.ServerProxy;
import sedi.driverclient.SeDiDriverClient;

public class PermissionUtils {

    /**
     * Called when a call from the app has ended: reports the call's duration (seconds) for the order to the server
     * and brings the app back in front of the dialer.
     */
    public static void exitFromMarket(Context context, int orderId, String duration) {
        try {
            int seconds = Integer.parseInt(duration);
            String phone = PhoneDialer.GetInstance().mPhone;
            DateTime end = DateTime.now();
            ServerProxy.GetInstance().SaveEventDurationCallDriverToCustomer((e, result) -> {
                if (e != null)
                    LogUtil.log(e);
            }, phone, seconds, orderId, end.minusSeconds(seconds), end);
        } catch (Exception e) {
            LogUtil.log(e);
        }
        Intent intent = new Intent(context, SeDiDriverClient.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }
}
