/*
 * Static helpers that build an AlertDialog on the caller's thread and post only its creation and
 * display to the main thread. They return early when the context is an AppCompatActivity that is
 * finishing. The short show overloads all lead to the varargs show, which takes button labels as
 * resource ids and sends clicks to a UserChoiseListener. showSpecific takes string labels, adds a
 * neutral button and lets an outside touch cancel the dialog.
 */
package sedi.android.ui;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import ru.dobrimir.driver.R;

import sedi.android.async.AsyncAction;

public class AlertMessage {
    public static void show(Context context, int strRes){
        show(context,context.getString(strRes));
    }

    public static void show(Context context, int strRes, int titleRes){
        show(context,context.getString(strRes),context.getString(titleRes));
    }
    public static void show(Context context, String message){
        show(context,message,null);
    }
    public static void show(Context context, String message, String title){
        // A null listener yields a single OK button that just dismisses; no label ids are passed.
        show(context,message,title,false,null,null);
    }
    public static void showSpecific(Context context, String message, String title,boolean showNegativeButton, String okText,String neutral,
                               final UserChoiseListener userChoiseListener,final UserChoiseListener userChoiseListenerNeitral)
    {
        // Any context that is not an AppCompatActivity is treated as not finishing and the dialog
        // is built anyway.
        if(isFinishing(context))return;
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setMessage(message);
        dialogBuilder.setTitle(title);
        dialogBuilder.setPositiveButton(okText, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(final DialogInterface dialog, final int which){
                // With a listener, OnOkClick runs instead of the explicit dismiss.
                if (userChoiseListener != null) {
                    userChoiseListener.OnOkClick();
                } else {
                    dialog.dismiss();
                }
            }
        });
        dialogBuilder.setNeutralButton(neutral, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(final DialogInterface dialog, final int which)
            {
                // The neutral listener is called with no null check, so callers of showSpecific
                // must supply one.
                userChoiseListenerNeitral.onNeitralClick();
            }
        });
        if(showNegativeButton) {
            dialogBuilder.setNegativeButton(context.getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    dialog.dismiss();
                }
            });
        }
        AsyncAction.runInMainThread(() -> {
            final AlertDialog alertDialog = dialogBuilder.create();
            // An outside touch cancels here, unlike in show, which turns that off.
            alertDialog.setCanceledOnTouchOutside(true);
            alertDialog.show();
        });
    }
    public static void show(Context context, String message, String title,boolean showNegativeButton,final UserChoiseListener userChoiseListener, int... btn_texts_id){
        if(isFinishing(context))return;
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setMessage(message);
        if(title != null)
            dialogBuilder.setTitle(title);

        int txt_ok = R.string.Ok;
        if(userChoiseListener == null) {
            dialogBuilder.setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    dialog.dismiss();
                }
            });
        } else {
            // btn_texts_id[0] labels the positive button and btn_texts_id[1] the negative one;
            // missing entries fall back to Ok and Cancel. Example: one id given means that label
            // plus the default Cancel.
            dialogBuilder.setPositiveButton(btn_texts_id != null && btn_texts_id.length > 0 ? btn_texts_id[0] : txt_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    userChoiseListener.OnOkClick();
                }
            });
            if(showNegativeButton) {
                dialogBuilder.setNegativeButton(btn_texts_id != null && btn_texts_id.length > 1 ? btn_texts_id[1] : R.string.Cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        userChoiseListener.onCancelClick();
                    }
                });
            }
            // Back-press cancellation calls OnCancelButtonClick, separate from the negative
            // button's onCancelClick; it is registered only when a listener exists.
            dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener(){
                @Override
                public void onCancel(DialogInterface dialog) {
                    if(userChoiseListener != null)
                        userChoiseListener.OnCancelButtonClick();
                }
            });

        }


        AsyncAction.runInMainThread(() -> {
            final AlertDialog alertDialog = dialogBuilder.create();
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        });

    }

    /**
     * A failed cast, which means a non-activity context, is caught and counts as not finishing.
     */
    private static boolean isFinishing(Context context){
        boolean isfinishing = false;
        try{
            isfinishing = ((AppCompatActivity)context).isFinishing();
        }
        catch (Exception ex){
            isfinishing = false;
        }
        return isfinishing;
    }
}
