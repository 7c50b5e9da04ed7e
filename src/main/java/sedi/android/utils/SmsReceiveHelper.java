/*
 * Listens for incoming SMS broadcasts and passes a key extracted from each message to a callback.
 * The receiver reads the first PDU, deletes every character that matches mRegex, and hands the
 * remainder to the callback, or null when nothing is left. The constructor stores the context and
 * callback only when enableSmsPermission returns true. start() registers the receiver only in that
 * case, and stop() unregisters it only after start() has registered it.
 */
package sedi.android.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.util.Log;

import sedi.android.async.IAction;

/**
 * Класс для получения СМС из входящих сообщений.
 */
public class SmsReceiveHelper {

    private final String TAG = "SmsReceiveHelper";

    private Context mContext;
    private IAction<String> mCallback;
    private boolean mIsActive;
    /**
     * The default pattern deletes every non-digit, so the body "Code: 12-34" yields the key
     * "1234".
     */
    private String mRegex = "[^0-9]";
    private boolean mPermissionIsGranted;

    private static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";

    public SmsReceiveHelper(Context context, IAction<String> callback) {
        // When the check reports false, the context and callback stay null and start() returns
        // without registering.
        mPermissionIsGranted = enableSmsPermission(context);
        if (!mPermissionIsGranted) {
            Log.e(TAG, "Sms permission is denied");
            return;
        }
        mContext = context;
        mCallback = callback;
    }

    /**
     * Runs for each SMS_RECEIVED broadcast while registered. The callback may receive null when
     * the extras are missing or nothing is left after stripping.
     */
    private BroadcastReceiver mSmsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle intentExtras = intent.getExtras();

            SmsMessage sms = getMessage(intentExtras);
            String key = parseSmsKey(sms);
            if (mCallback != null) {
                mCallback.action(key);
            }
        }
    };

    /**
     * Регулярное выражение для поиска ключа в смс-сообщении
     *
     * @param regex - регулярное выражение
     */
    public SmsReceiveHelper setRegexForMessage(String regex) {
        // replaceAll deletes the matches, so the pattern must describe what to remove, not what to
        // keep. Returns this so the call can be chained before start().
        mRegex = regex;
        return this;
    }

    public void start() {
        if (!mPermissionIsGranted)
            return;
        IntentFilter intentFilter = new IntentFilter(ACTION);
        // A priority of 999 places this receiver ahead of lower-priority receivers of the ordered
        // SMS broadcast.
        intentFilter.setPriority(999);
        mContext.registerReceiver(mSmsReceiver, intentFilter);
        // Recorded so that stop() unregisters only a receiver that was actually registered.
        mIsActive = true;
    }


    public void stop() {
        if (!mIsActive) {
            return;
        }
        // A failure to unregister is printed. The finally block clears the flag in either case, so
        // a later stop() returns early.
        try {
            mContext.unregisterReceiver(mSmsReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mIsActive = false;
        }
    }

    private String parseSmsKey(SmsMessage sms) {
        if (sms == null) {
            return null;
        }
        String key = sms.getMessageBody();
        key = key.replaceAll(mRegex, "");
        // A body that is empty after stripping becomes null rather than "".
        return TextUtils.isEmpty(key) ? null : key;
    }

    private SmsMessage getMessage(Bundle intentExtras) {
        if (intentExtras == null) {
            return null;
        }
        // Only the first PDU is decoded, so a multipart message yields the body of its first
        // segment only. On API 25 and above, the overload that takes an explicit "3gpp" format is
        // used.
        Object[] sms = (Object[]) intentExtras.get("pdus");
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1
                ? SmsMessage.createFromPdu((byte[]) sms[0], "3gpp")
                : SmsMessage.createFromPdu((byte[]) sms[0]);
    }

    /**
     * Разрешение на получение смс сообщений не запрашивается
     *
     * @param context - контекст
     * @return - всегда false
     */
    private boolean enableSmsPermission(Context context) {
        return false;
    }
}
