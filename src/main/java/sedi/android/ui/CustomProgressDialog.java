/*
 * Dialog that shows a message in a fixed progress layout, created and shown in one call by the
 * static show overloads. The shorter overloads default to cancelable with no cancel listener.
 */
package sedi.android.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import ru.dobrimir.driver.R;

public class CustomProgressDialog extends Dialog {
    @BindView(R.id.tvMessage)
    TextView tvMessage;
    public CustomProgressDialog(Context context, String s) {
        super(context, R.style.NoTitleDialog);
        setContentView(R.layout.dialog_custom_progress);
        // Binding has to follow setContentView so that tvMessage can be found, and it must come
        // before the text is set.
        ButterKnife.bind(this);
        tvMessage.setText(s);
    }

    public static CustomProgressDialog show(Context context, int message_id){
        return  show(context,context.getString(message_id),true);
    }
    public static CustomProgressDialog show(Context context, String message){
        return  show(context,message,true);
    }
    public static CustomProgressDialog show(Context context, String message, boolean cancelable){
        return show(context,message,cancelable,null);
    }
    public static CustomProgressDialog show(Context context, String message, boolean cancelable,DialogInterface.OnCancelListener cancelListener){
        CustomProgressDialog dialog = new CustomProgressDialog(context,message);
        dialog.setCancelable(cancelable);
        // One flag controls both back-press cancellation and outside-touch cancellation.
        dialog.setCanceledOnTouchOutside(cancelable);
        if(cancelListener != null)
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }
}
