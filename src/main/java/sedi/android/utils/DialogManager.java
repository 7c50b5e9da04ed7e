/*
 * Process-wide singleton that builds and shows an AlertDialog on the Context last passed to
 * setContext. setContext must be called before showDialog, because the dialog builder uses
 * mContext. Each showDialog call overwrites mAlertDialog, so only the newest dialog stays
 * referenced.
 */
package sedi.android.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import ru.dobrimir.driver.R;

public class DialogManager {

    private static final DialogManager ourInstance = new DialogManager();
    private Context mContext;
    private AlertDialog mAlertDialog;


    public static DialogManager getInstance() {
        return ourInstance;
    }

    private DialogManager() {
    }

    public Context getContext() {
        return mContext;
    }


    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * A null title, text or button label leaves that part out. Only the positive button runs the
     * action, and it runs it before dismissing. The negative and neutral buttons only dismiss.
     */
    public void showDialog(String text, String title, IAction action,
                           String positiveButton, String negativeButton,
                           String neutralButton, boolean cancelable, boolean isDesignated) {
        mAlertDialog = new AlertDialog.Builder(mContext).create();
        if (title != null) {
            mAlertDialog.setTitle(title);
        }
        if (text != null) {
            mAlertDialog.setMessage(text);
        }

        mAlertDialog.setCancelable(cancelable);

        if (null != positiveButton) {
            mAlertDialog.setButton(AlertDialog.BUTTON_POSITIVE, positiveButton, (dialog, which) -> {
                if (action != null) {
                    action.action();
                }
                dialog.dismiss();
            });
        }

        // In the designated mode, a custom layout receives the same text and title and is set as
        // the dialog's view. The title and message set above are still applied as well.
        if (isDesignated) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View alertLayout = inflater.inflate(R.layout.item_linked_dialog, null);
            ((TextView) alertLayout.findViewById(R.id.tv_my_dialog_message)).setText(text);
            ((TextView) alertLayout.findViewById(R.id.tv_my_dialog_tittle)).setText(title);

            mAlertDialog.setView(alertLayout);
        }

        if (null != negativeButton) {
            mAlertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, negativeButton, (dialog, which) -> dialog.dismiss());
        }

        if (null != neutralButton) {
            mAlertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, neutralButton, (dialog, which) -> dialog.dismiss());
        }

        mAlertDialog.show();

    }
}
