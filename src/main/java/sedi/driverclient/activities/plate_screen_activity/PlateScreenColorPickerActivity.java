/*
 * Lets the user pick a color and store it under the preference key passed in the "type" extra,
 * starting the picker from the color already stored there. The value and saturation bars are
 * linked to the picker, and the picker's change listener keeps exColor current. Save writes
 * exColor under that key and closes; Close and the Up arrow close without writing. onResume sets
 * this activity as the MessageBox context and reports the driver's status to NotificationHelper.
 */
package sedi.driverclient.activities.plate_screen_activity;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.SaturationBar;
import com.larswerkman.holocolorpicker.ValueBar;

import ru.dobrimir.driver.R;

import sedi.android.consts.DriverStatus;
import sedi.android.objects.Driver;
import sedi.android.orders.OrderManager;
import sedi.android.ui.MessageBox;
import sedi.android.ui.ToastHelper;
import sedi.configuration.Prefs;
import sedi.driverclient.NotificationHelper;
import sedi.driverclient.SeDiDriverClient;

public class PlateScreenColorPickerActivity extends AppCompatActivity
{

    /**
     * Working color: set from the stored preference in onCreate and replaced on each picker
     * change, but only persisted when Save is pressed.
     */
    int exColor;

    SeDiDriverClient sdc;

    /**
     * Preference key for the color; PlateScreenMainActivity passes either "PLATE_BGCOLOR" or
     * "PLATE_FONTCOLOR".
     */
    String type = "";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plate_colorpicker);

        setTitleInfo();

        sdc = SeDiDriverClient.Instance;

        // Ключ настройки, в которую сохраняется выбранный цвет
        if (getIntent().hasExtra("type"))
        {
            type = getIntent().getStringExtra("type");
        }

        ColorPicker picker = (ColorPicker) findViewById(R.id.view);
        ValueBar valueBar = (ValueBar) findViewById(R.id.view2);
        SaturationBar saturationBar = (SaturationBar) findViewById(R.id.view3);

        // Linking the bars lets changes made on them alter the picker's color, which then reaches
        // exColor through the picker listener below.
        picker.addValueBar(valueBar);
        picker.addSaturationBar(saturationBar);

        // Runs after the views are wired but before any preference is read, so on failure the
        // screen shows error 332 and closes without touching stored colors.
        if (sdc == null)
        {
            ToastHelper.showError(332, new Exception(
                    "Ошибка! SediDriverClient is NULL"));
            this.finish();
            return;
        }

        exColor = Prefs.getInt(type);
        picker.setColor(exColor);
        // This listener is the only path by which the user's choice reaches exColor, and so the
        // value Save writes.
        picker.setOnColorChangedListener(new ColorPicker.OnColorChangedListener()
        {
            @Override
            public void onColorChanged(int color)
            {
                exColor = color;
            }
        });
        // The bar handlers below only write a log entry; they do not change exColor themselves.
        valueBar.setOnValueChangedListener(new ValueBar.OnValueChangedListener()
        {
            @Override
            public void onValueChanged(int value)
            {
                Log.i("PScp", "OK");
            }
        });
        saturationBar.setOnSaturationChangedListener(new SaturationBar.OnSaturationChangedListener()
        {
            @Override
            public void onSaturationChanged(int saturation)
            {
                Log.i("PScp", "OK");
            }
        });
        saturationBar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Log.i("PScp", "OK");
            }
        });
        Button btnClose = (Button) findViewById(R.id.dcp_btnClose);
        btnClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        Button btnSave = (Button) findViewById(R.id.dcp_btnSave);
        btnSave.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Saves under the same key the caller passed; the calling screen rereads these
                // keys in its onResume, so its buttons show the new color on return.
                Prefs.setValue(type, exColor);
                finish();
            }
        });

    }

    private void initBaseUiComponents()
    {
        MessageBox.setFormContext(this);
    }

    @Override
    protected void onResume()
    {
        // The MessageBox context is set first, then the status string built from the order
        // manager's status and the evacuator flag is passed on, before super.onResume.
        initBaseUiComponents();
        NotificationHelper.getInstance()
                .minimaiseApp(
                        DriverStatus.toString(OrderManager.getInstance()
                                        .getCurrentStatus(),
                                Driver.me().isEvacuatorType()));
        super.onResume();
    }

    /**
     * Called from onCreate right after setContentView; the action bar is used unchecked, so the
     * activity's theme must provide one.
     */
    public void setTitleInfo()
    {
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.drawable.ic_white_brush);
        getSupportActionBar().setTitle(getString(R.string.СolorSetting));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {

            case android.R.id.home:
                // Leaves without saving, like the Close button.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
