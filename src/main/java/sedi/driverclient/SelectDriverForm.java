/*
 * A dialog listing saved driver accounts by full name, followed by a new-driver entry. When the
 * server is connected, picking an account requests that driver's info by key from UserAuthManager,
 * and picking the last entry opens an SmsAuthorizationDialog; either way the dialog then
 * dismisses. Show first waits in the background until Application.PAUSE_NOW is false, then calls
 * the no-argument setDrivers and show. show skips display while SeDiDriverClient.IsShowSettingForm
 * is set.
 */
package sedi.driverclient;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.Arrays;
import java.util.Vector;

import ru.dobrimir.driver.R;

import sedi.android.Application;
import sedi.android.async.AsyncAction;
import sedi.android.ui.ChoiceDialog;
import sedi.driverclient.activities.sms_auth_activity.SmsAuthorizationDialog;
import sedi.driverclient.realm_db.data.DeviceUserAccount;
import sedi.driverclient.services.UserAuthManager;

public class SelectDriverForm extends ChoiceDialog
{
	private Vector<DeviceUserAccount> drivers;

	public SelectDriverForm()
	{
		super(SeDiDriverClient.Instance, R.style.TitleDialog);
		setDialogTitle(R.string.Drivers);
		setDialogView(R.layout.selectdriverform);
	}

	@Override
	public void Show()
	{
		AsyncAction.run(() ->
		{
			while (Application.PAUSE_NOW)
			{
				// Polls once per second; the completion callback runs only after this loop ends.
				Thread.sleep(1000);
			}
			return null;
		}, (t, u) ->
		{
			setDrivers();
			this.show();
		});
	}

	@Override
	public void show()
	{
		// Nothing is shown while the settings form is open.
		if(SeDiDriverClient.IsShowSettingForm)
			return;
		super.setCanceledOnTouchOutside(false);
		super.show();
	}

	@Override
	public void close()
	{
		super.close();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return super.onKeyDown(keyCode, event);
	}

	public SelectDriverForm setDrivers(DeviceUserAccount[] driversArr)
	{
		drivers = new Vector<DeviceUserAccount>(Arrays.asList(driversArr));
		String[] elements;
		// Even an empty array yields one slot, for the new-driver entry. For example, three
		// accounts give four elements: names at indices 0 to 2, the new entry at 3.
		if (drivers.size() == 0)
			elements = new String[1];
		else
		{
			elements = new String[drivers.size() + 1];
			for (int i = 0; i < drivers.size(); i++)
			{
				String driverName = drivers.get(i).getDriverFullName();
				if(TextUtils.isEmpty(driverName))
					driverName = "_";
				elements[i] = driverName;
			}
		}
		elements[elements.length - 1] = Application.getInstance().getString(R.string.NewDriver);
		listView = findViewById(R.id.DriversListView);
		ArrayAdapter<String> list = new ArrayAdapter<>(getContext(), R.layout.listviewitem, elements);
		listView.setAdapter(list);
		// The list is registered for a context menu with the client activity.
		SeDiDriverClient.Instance.registerForContextMenu(listView);
		listView.setSelection(0);
		listView.setOnItemClickListener((adapterView, view, i, l) ->
		{
			if (!SeDiDriverClient.Instance.isServerConnected())
				return;
			// The last index is always the new-driver entry, because elements is the same array
			// given to the adapter.
			if (i == elements.length - 1)
			{
				SmsAuthorizationDialog authorizationDialog = new SmsAuthorizationDialog(getContext());
				authorizationDialog.show();
			}
			else
				UserAuthManager.me().getDriverInfo(SeDiDriverClient.Instance, drivers.get(i).getDriverKey());
			dismiss();
		});
		this.setOnCancelListener((dialogInterface) -> dismiss());
		return this;
	}

	public void setDrivers()
	{
	}
}
