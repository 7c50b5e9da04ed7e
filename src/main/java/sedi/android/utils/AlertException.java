/*
 * Singleton that turns a throwable into a user alert: it shows the localized timeout text through
 * AlertMessage only when the message equals "timeout", ignoring case, and shows nothing for
 * anything else.
 */
package sedi.android.utils;

import android.content.Context;

import ru.dobrimir.driver.R;

import sedi.android.ui.AlertMessage;

public class AlertException {

    private static final AlertException ourInstance = new AlertException();

    public static AlertException getInstance() {
        return ourInstance;
    }

    private AlertException() {

    }

    public void showAlertMessage (Context context, Throwable t){
        String message = t.getMessage();
        if("timeout".equalsIgnoreCase(message)){
            AlertMessage.show(context, context.getResources().getString(R.string.err_timeout));
        }
    }
}
