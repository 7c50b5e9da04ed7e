/*
 * Static alert helpers. Most overloads use a context stored earlier through setFormContext, and
 * one takes the context explicitly. Both build the same dialog: optional title and message, a
 * positive button, an optional negative button with back-press handling, cancelable only when the
 * negative button is shown, and display posted to the main thread. The stored-context variant
 * passes OnOkClick to AsyncAction.run, while the explicit-context variant calls it in the click
 * handler. showDatePiker edits a dd.MM.yyyy date in an EditText.
 */
package sedi.android.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

import ru.dobrimir.driver.R;

import sedi.android.async.AsyncAction;
import sedi.android.async.IFunc;

public class MessageBox {

	/**
	 * While this is null the stored-context show does nothing, but the overloads that look up
	 * resource ids read it first and need it set.
	 */
	private static Context formContext;

	public static void setFormContext(Context ctx){
		MessageBox.formContext = ctx;
	}

    public static void show(final String message){

        show(message, null, null, false);
    }

    public static void show(final String message, int str_res){
        String title_str = formContext.getResources().getString(str_res);
		show(message, title_str, null, false);
	}

    public static void show(final String message, final String title) {
        show(message,title,null,false);
    }
    public static void show(int message_id, int title_id){
    	String message = formContext.getResources().getString(message_id);
        show(message,title_id);
    }
    public  static void show(String message,String title, UserChoiseListener choiceListener , boolean showNegative){
        // An empty id array selects the default Ok and Cancel labels.
        show(message,title,choiceListener,showNegative,new int[]{});
    }


	public static void show(CharSequence hmessage, final String title, final UserChoiseListener choiceListener , final boolean showNegative, final int btn_texts_id[]) {


        if(formContext == null || isFinishing(formContext)) return;

        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(formContext);

		if (title != null)
			dialogBuilder.setTitle(title);

        if (hmessage != null)
            dialogBuilder.setMessage(hmessage);

        // Index 0 labels the positive button and index 1 the negative one, falling back to Ok and
        // Cancel.
        dialogBuilder.setPositiveButton(btn_texts_id != null && btn_texts_id.length > 0 ? btn_texts_id[0] : R.string.Ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                if(choiceListener != null)
                    AsyncAction.run(new IFunc<Object>() {
                            @Override
                            public Object Func() throws Exception {
                                choiceListener.OnOkClick();
                                return null;
                            }
                        }
                    );
            }
		});
        if(showNegative){
            dialogBuilder.setNegativeButton(btn_texts_id != null && btn_texts_id.length > 1 ? btn_texts_id[1] : R.string.Cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    if(choiceListener != null) choiceListener.onCancelClick();
                }
            });
            dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    if(choiceListener != null) choiceListener.OnCancelButtonClick();
                }
            });
        }
        // Without a negative button the dialog ignores back presses; with one, a back press calls
        // OnCancelButtonClick.
        dialogBuilder.setCancelable(showNegative);

        AsyncAction.runInMainThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog alertDialog = dialogBuilder.create();
                // Outside touches never close it; only the buttons do.
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
            }
        });


	}

	public static void show(Context context, CharSequence message, final String title, final UserChoiseListener choiceListener , final boolean showNegative, final int btn_texts_id[]) {
        if(context == null || isFinishing(context)) return;
		final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

		if (title != null) dialogBuilder.setTitle(title);

		dialogBuilder.setMessage(message);
        dialogBuilder.setPositiveButton(btn_texts_id != null && btn_texts_id.length > 0 ? btn_texts_id[0] : R.string.Ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				if(choiceListener != null) choiceListener.OnOkClick();
			}
		});
        if(showNegative){
            dialogBuilder.setNegativeButton(btn_texts_id != null && btn_texts_id.length > 1 ? btn_texts_id[1] : R.string.Cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    if(choiceListener != null) choiceListener.onCancelClick();
                }
            });
            dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    if(choiceListener != null) choiceListener.OnCancelButtonClick();
                }
            });
        }
        dialogBuilder.setCancelable(showNegative);

        AsyncAction.runInMainThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog alertDialog = dialogBuilder.create();
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
            }
        });


    }
	
	public static void showDatePiker(final Context context, final EditText editText) {
		try{
			DateTime d;
			String text = editText.getText().toString();
			// An empty field starts the picker at today; otherwise the text must match dd.MM.yyyy,
			// and a parse failure is reported with code 304 and no dialog appears.
			if(text.length() < 1)
				d = DateTime.now();
			else
				d = DateTime.parse(text, DateTimeFormat.forPattern("dd.MM.yyyy"));



			int day = d.getDayOfMonth();
			// DatePicker months start at 0 and Joda months at 1, so March (3) becomes 2; the OK
			// handler adds 1 back.
			int month = d.getMonthOfYear() - 1;
			int year = d.getYear();

			LayoutInflater inflater = LayoutInflater.from(context);
			View v = inflater.inflate(R.layout.layout_datepicker, null);

			final DatePicker m_myDatePicker = (DatePicker) v
					.findViewById(R.id.datePicker);
			m_myDatePicker.init(year, month, day, null);

			AlertDialog.Builder builder = new AlertDialog.Builder(context)
					.setTitle(context.getString(R.string.SelectDate)).setView(v);

			builder.setPositiveButton(context.getString(R.string.Ok),new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {

							// The chosen date is set to midnight, and only its dd.MM.yyyy text is
							// written into the field.
							DateTime d2 = new DateTime(m_myDatePicker.getYear(),
									m_myDatePicker.getMonth() + 1,
									m_myDatePicker.getDayOfMonth(), 0, 0);
							String dString = d2.toString("dd.MM.yyyy");
							editText.setText(dString);
						}
					});
			// Unlike show, this creates and shows the dialog on the calling thread, so it must be
			// called from the main thread.
			AlertDialog dlg = builder.create();
			dlg.show();
		}catch (Exception ex){
            ToastHelper.ShowError(304,ex.toString());
        }

	}
    /**
     * Only a finishing AppCompatActivity blocks the dialog; other contexts fail the cast and count
     * as not finishing.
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
