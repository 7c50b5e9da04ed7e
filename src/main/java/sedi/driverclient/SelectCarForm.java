/*
 * A dialog listing cars by car number. When the server is connected, tapping a row passes the
 * auto-login checkbox state and the chosen car to the stored action, then closes the dialog.
 * setCars builds the list from the constructor's array before mAction and checkBox are assigned;
 * this works because the click handler reads both only when a row is tapped.
 */
package sedi.driverclient;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

import ru.dobrimir.driver.R;

import sedi.android.async.IAction;
import sedi.android.net.transfer_object.ShortCarInfo;
import sedi.android.ui.ChoiceDialog;
import sedi.android.ui.ToastHelper;

public class SelectCarForm extends ChoiceDialog
{
	public List<ShortCarInfo> cars;
	public IAction<Object[]> mAction;
	private final CheckBox checkBox;

	public SelectCarForm(ShortCarInfo[] carsArr, IAction<Object[]> action)
	{
		super(SeDiDriverClient.Instance, R.style.TitleDialog);
		setDialogTitle(R.string.Cars);
		setDialogView(R.layout.selectcarform);
		setCars(carsArr);
		mAction = action;
		checkBox = findViewById(R.id.cbAutoLogin);
	}

	@Override
	public void Show()
	{
		// Touching outside no longer dismisses the dialog, so the user must pick a car or cancel.
		super.setCanceledOnTouchOutside(false);
		super.Show();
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

	public void setCars(ShortCarInfo[] carsArr)
	{
		// Arrays.asList wraps the array, so cars shares storage with carsArr, and row i maps to
		// cars.get(i).
		cars = Arrays.asList(carsArr);
		String[] elements = new String[cars.size()];
		for (int i = 0; i < cars.size(); i++)
			elements[i] = cars.get(i).realmGet$CarNumber();
		listView = findViewById(R.id.CarsListView);
		ArrayAdapter<String> list = new ArrayAdapter<String>(getContext(), R.layout.listviewitem, elements);
		listView.setAdapter(list);
		listView.setSelection(0);
		listView.setOnItemClickListener((AdapterView<?> adapterView, View view, int i, long l) ->
		{
			// Taps while disconnected are ignored, and the dialog stays open.
			if (!SeDiDriverClient.Instance.isServerConnected())
				return;
			try
			{
				// The action gets Object[]{Boolean checked, ShortCarInfo car}; if it throws, the
				// error is shown and the dialog still closes.
				if (mAction != null)
					mAction.action(new Object[]{checkBox.isChecked(), cars.get(i)});
			}
			catch(Exception e)
			{
				ToastHelper.showError(269, e);
			}
			close();
		});
		this.setOnCancelListener((DialogInterface iface) -> dismiss());

	}
}
