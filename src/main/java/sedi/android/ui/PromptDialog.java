/*
 * Wraps a ModalDialog whose body is inflated from a layout id, for subclasses to drive. Callers
 * set the title, layout and optional OK caption, then a subclass calls create, then show. The OK
 * button, cancelling by back key and the optional Cancel button each route to an overridable hook
 * that does nothing by default. show does nothing until create has built the dialog.
 */
package sedi.android.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import ru.dobrimir.driver.R;

import sedi.driverclient.SeDiDriverClient;

public class PromptDialog
{	
	protected View				view;
	protected ModalDialog		dialog = null;
	private String				dialogTitle;
	/**
	 * When left null, create falls back to the localized Ok string for the positive button.
	 */
	private String              OkCaption = null;
	/**
	 * Layout resource id; it stays 0 until setDialogView is called, and create inflates whatever
	 * value is here.
	 */
	private int					dialogView;
	/**
	 * Defaults to the client instance, so the no-argument constructor still has a context; the
	 * other constructor replaces it.
	 */
	private Context 			mContext = SeDiDriverClient.Instance;
	
	public PromptDialog()
	{
		
	}
	
	public PromptDialog(Context mContext)
	{
		this.mContext = mContext;
	}
	
	public void setDialogTitle(int titlerId)
	{
		dialogTitle = SeDiDriverClient.Instance.getResources().getString(titlerId);
	}
	
	public void setDialogTitle(String title)
	{
		dialogTitle = title;
	}
	
	public void setDialogView(int viewId)
	{
		dialogView = viewId;
	}

	/**
	 * Reads title, layout id and OK caption once, so setters called afterwards do not change the
	 * built dialog. isOptions adds a negative Cancel button. Each call builds a new dialog and
	 * replaces the field.
	 */
	protected void create(boolean isOptions)
	{
		dialog = new ModalDialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		view = LayoutInflater.from(mContext).inflate(dialogView, null);			
		
		dialog.setTitle(dialogTitle);
		dialog.setView(view);				
        
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, OkCaption == null ? SeDiDriverClient.Instance.getResources().getString(R.string.Ok) : OkCaption, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				onOKClick();
			} 
		});
        
        // Cancelling this way calls onCancelClick, which is a separate hook from the Cancel
        // button's OnCancelButtonClick.
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			public void onCancel(DialogInterface dialog) 
			{
				onCancelClick();
			}
		});
        
        if (isOptions)
        {
        	dialog.setButton(DialogInterface.BUTTON_NEGATIVE, SeDiDriverClient.Instance.getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener()
        	{
        		public void onClick(DialogInterface dialog, int whichButton)
        		{                 
        			OnCancelButtonClick();
        		}
        	});
        }
	}
	
	public void setOkCaption(final String OkCaption)
	{
		this.OkCaption = OkCaption;
	}

	public void show()
	{
		if(dialog == null) return;
		dialog.show();
	}
	
	/**
	 * Requires create to have run; needToClose is set before dismiss is called.
	 */
	public void close()
	{
		dialog.needToClose(true);
		dialog.dismiss();		
	}

	/**
	 * Empty hooks that subclasses override to react to each way of leaving the dialog.
	 */
	public void onCancelClick(){}
	public void onOKClick(){}	
	public void OnCancelButtonClick(){}
}
