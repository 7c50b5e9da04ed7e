/*
 * Creates a user tariff, or replaces one, from six numeric fields. When opened from the viewer, it
 * gets the tariff's raw text and name, parses the text into a TariffWrapper and fills the fields
 * from it; without those extras the fields start empty. Saving validates the input and builds a
 * SimpleTariff2 whose WeekdaysCityDayTariff block holds the values. It then serialises the tariff,
 * removes the old one by its original name when editing, and stores the new one under the entered
 * name.
 */
package sedi.driverclient.activities.tariffs_editor_activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import ru.dobrimir.driver.R;

import sedi.android.consts.DriverStatus;
import sedi.android.objects.Driver;
import sedi.android.orders.OrderManager;
import sedi.android.simple_tariff2.SimpleTarif2Block;
import sedi.android.simple_tariff2.SimpleTariff2;
import sedi.android.simple_tariff2.SimpleTariff2Converter;
import sedi.android.simple_tariff2.TariffTime;
import sedi.android.taximeter.TariffCache;
import sedi.android.taximeter.TariffWrapper;
import sedi.android.ui.MessageBox;
import sedi.android.ui.ToastHelper;
import sedi.driverclient.NotificationHelper;

public class TariffsEditorRedactorActivity extends AppCompatActivity
{
	/**
	 * Set only when editing. Whether it is set decides if saving removes the old tariff first.
	 */
	TariffWrapper mTariffWraper;
	/**
	 * The name the tariff was stored under when the screen opened. Save uses it to remove the old
	 * entry even after the user renames the tariff.
	 */
	String mName;

	private EditText etName;
	private EditText etMinimalCost;
	private EditText etIncludeMinute;
	private EditText etIncludeKm;
	private EditText etWaitingCost;
	private EditText etPriceMinuteCost;
	private EditText etPriсeKmCost;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tariffs_editor_redactor);
		MessageBox.setFormContext(this);


		if (getIntent().hasExtra("mTariffWraper"))
		{
			try
			{
				// If parsing fails, the wrapper stays null. The fields then start empty and saving
				// leaves the old tariff in place.
				mTariffWraper = new TariffWrapper(getIntent().getStringExtra("mTariffWraper"), null, null);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		if (getIntent().hasExtra("mName"))
		{
			mName = getIntent().getStringExtra("mName");
		}
		setTitleInfo();
		initUiElements();
	}

	private void initBaseUiComponents()
	{
		MessageBox.setFormContext(this);
	}

	@Override
	protected void onResume()
	{
		initBaseUiComponents();

		NotificationHelper.getInstance().minimaiseApp(DriverStatus.toString(OrderManager.getInstance().getCurrentStatus(), Driver.me().isEvacuatorType()));
		super.onResume();
	}

	public void setTitleInfo()
	{
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setIcon(R.drawable.ic_white_edit_property);
		// The title reads CreateTariff in both create and edit mode.
		getSupportActionBar().setTitle(getString(R.string.CreateTariff));
	}

	private void initUiElements()
	{
		etName = findViewById(R.id.stee_etTariffName);
		if (mName != null)
		{
			etName.setText(mName);
		}
		etMinimalCost = findViewById(R.id.stee_etMinCost);
		etIncludeMinute = findViewById(R.id.stee_etIncludeMinute);
		etIncludeKm = findViewById(R.id.stee_etIncludeKm);
		etWaitingCost = findViewById(R.id.stee_etWaitingCost);
		etPriceMinuteCost = findViewById(R.id.stee_etPriceMinuteCost);
		etPriсeKmCost = findViewById(R.id.stee_etPriceKilometerCost);

		Button btnSave = findViewById(R.id.stee_btnSave);
		btnSave.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				saveTariff();
			}
		});

		Button btnClose = findViewById(R.id.stee_btnClose);
		btnClose.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		// Must run after all the field lookups above, since it writes into those fields.
		setDataInUiElements();
	}

	private void setDataInUiElements()
	{

		if (mTariffWraper != null)
		{
			try
			{
				// An error part-way through is printed. Fields filled before it keep their values
				// and the later ones stay empty.
				SimpleTariff2 mTariff = SimpleTariff2Converter.Convert(mTariffWraper);
				etMinimalCost.setText(String.valueOf(mTariff.GetSimpleTariff().MinimalCost));
				etIncludeMinute.setText(String.valueOf(mTariff.GetSimpleTariff().IncludedMinutes));
				etIncludeKm.setText(String.valueOf(mTariff.GetSimpleTariff().IncludedKilometers));
				etWaitingCost.setText(String.valueOf(mTariff.GetSimpleTariff().PriceOfWaiting));
				etPriceMinuteCost.setText(String.valueOf(mTariff.GetSimpleTariff().PricePerMinute));
				etPriсeKmCost.setText(String.valueOf(mTariff.GetSimpleTariff().PricePerKilometer));
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	private void saveTariff()
	{
		String strName = etName.getText().toString();
		String strMinimalCost = etMinimalCost.getText().toString();
		String strIncludeMinute = etIncludeMinute.getText().toString();
		String strIncludeKm = etIncludeKm.getText().toString();
		String strWaitingCost = etWaitingCost.getText().toString();
		String strPriceMinuteCost = etPriceMinuteCost.getText().toString();
		String strPriсeKmCost = etPriсeKmCost.getText().toString();

		// Checks run in this order and stop at the first failure, focusing that field: name,
		// minimal cost, at least one of included minutes or kilometres, waiting cost, then at
		// least one of the per-minute or per-kilometre prices.
		if (TextUtils.isEmpty(strName))
		{
			sedi.android.ui.MessageBox.show(getString(R.string.msg_EmptyFieldName), null);
			etName.requestFocus();
			return;
		}

		if (TextUtils.isEmpty(strMinimalCost))
		{
			sedi.android.ui.MessageBox.show(getString(R.string.msg_EmptyMinimalCost), null);
			etMinimalCost.requestFocus();
			return;
		}

		if (TextUtils.isEmpty(strIncludeMinute) && TextUtils.isEmpty(strIncludeKm))
		{
			sedi.android.ui.MessageBox.show(getString(R.string.msg_EmptyIncludeMinuteAndKm), null);
			etIncludeMinute.requestFocus();
			return;
		}
		if (TextUtils.isEmpty(strWaitingCost))
		{
			sedi.android.ui.MessageBox.show(getString(R.string.msg_EmtptyWaitingCost), null);
			etWaitingCost.requestFocus();
			return;
		}
		// This pair reuses the message for included minutes and kilometres.
		if (TextUtils.isEmpty(strPriceMinuteCost) && TextUtils.isEmpty(strPriсeKmCost))
		{
			sedi.android.ui.MessageBox.show(getString(R.string.msg_EmptyIncludeMinuteAndKm), null);
			etPriceMinuteCost.requestFocus();
			return;
		}


		// Values are whole numbers. Text such as "12.5" is refused with a message.
		SimpleTariff2 mTariff = new SimpleTariff2(0);
		SimpleTarif2Block mSimpleTariff2Block;
		try
		{
			// The arguments run in a different order from the form: minimal cost, included
			// minutes, included kilometres, per-minute price, per-kilometre price, waiting price.
			// An empty optional field becomes 0, so minutes "10" with kilometres blank gives 10
			// and 0.
			mSimpleTariff2Block = new SimpleTarif2Block(
					TextUtils.isEmpty(strMinimalCost) ? 0 : Integer.valueOf(strMinimalCost),
					TextUtils.isEmpty(strIncludeMinute) ? 0 : Integer.valueOf(strIncludeMinute),
					TextUtils.isEmpty(strIncludeKm) ? 0 : Integer.valueOf(strIncludeKm),
					TextUtils.isEmpty(strPriceMinuteCost) ? 0 : Integer.valueOf(strPriceMinuteCost),
					TextUtils.isEmpty(strPriсeKmCost) ? 0 : Integer.valueOf(strPriсeKmCost),
					TextUtils.isEmpty(strWaitingCost) ? 0 : Integer.valueOf(strWaitingCost));
		}
		catch (NumberFormatException ex)
		{
			// Integer.valueOf also refuses values outside the int range and text with surrounding
			// spaces, and those cases end here too.
			sedi.android.ui.MessageBox.show(getString(R.string.incorrect_value_message), null);
			return;
		}
		mTariff.WeekdaysCityDayTariff = mSimpleTariff2Block;
		// Both start times are fixed values, the same for every tariff saved here.
		mTariff.StartDayTariffTime = new TariffTime((byte) 0, (byte) 0);
		mTariff.StartNightTariffTime = new TariffTime((byte) 23, (byte) 59);

		String mTariffAsString = SimpleTariff2Converter.Convert(mTariff);

		if (this.mTariffWraper != null)
		{
			// Removal uses the name the screen opened with, while saving uses the entered name,
			// and the two can differ after a rename.
			TariffCache.RemoveTariff(mName, true);
		}
		TariffCache.SaveUserTariff(strName, mTariffAsString);

		ToastHelper.showShort(getString(R.string.SaveSuccess));
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{

		switch (item.getItemId())
		{
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

}
