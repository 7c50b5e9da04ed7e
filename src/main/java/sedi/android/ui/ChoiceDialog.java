/*
 * Dialog base that records itself in the client's shared currentDialog slot. Show saves the slot's
 * previous value and puts itself there, and close puts the saved value back before dismissing. The
 * context-menu callbacks forward to hooks that subclasses override; by default they add nothing
 * and report the item as not handled.
 */
package sedi.android.ui;

import android.content.Context;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatDialog;

import sedi.driverclient.SeDiDriverClient;

public class ChoiceDialog extends AppCompatDialog{
	
	protected ListView listView;
	
	protected ChoiceDialog prevDialog = null;
	
		
	public ChoiceDialog(Context context, int theme) {
		super(context,theme);
		
	}
	
	public void setDialogTitle(int id){
		this.setTitle(id);
	}
	
	public void setDialogTitle(String title){
		this.setTitle(title);
	}
	
	public void setDialogView(int id){
		this.setContentView(id);
	}
	
	public void Show(){
		// The tracking happens only through Show, not the inherited show, and close relies on
		// prevDialog having been saved here.
		prevDialog = SeDiDriverClient.Instance.currentDialog;
		SeDiDriverClient.Instance.currentDialog = this;
		this.show();
	}
	
			
	public void close(){
		
		// If there was no previous dialog, currentDialog is cleared when it still points
		// at this one.
		if(prevDialog != null) SeDiDriverClient.Instance.currentDialog = prevDialog;
		else if(SeDiDriverClient.Instance.currentDialog == this) SeDiDriverClient.Instance.currentDialog = null;
		this.dismiss();
	}

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
		createContextMenu(menu,v,menuInfo);

    }
	
	public void createContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
		
	}
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return contextMenuItemSelected(item);
	}
	
	/**
	 * Returning false tells Android the item was not consumed here.
	 */
	public boolean contextMenuItemSelected(MenuItem item){
		return false;
	}
	
}
