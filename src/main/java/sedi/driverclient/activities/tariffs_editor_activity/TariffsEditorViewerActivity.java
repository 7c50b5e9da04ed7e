/*
 * Shows one tariff's settings read-only and offers deletion and, for user tariffs, editing. The
 * raw tariff text, its name and the user flag come from the intent the list screen builds, and
 * GetTariffDetail parses the text into a formatted summary of six values. Delete asks for
 * confirmation, removes the tariff through TariffCache and closes. Edit closes this screen and
 * opens the editor with the same text and name. After either action the driver lands back on the
 * list, which reloads on resume.
 */
package sedi.driverclient.activities.tariffs_editor_activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import ru.dobrimir.driver.R;

import sedi.android.consts.DriverStatus;
import sedi.android.objects.Driver;
import sedi.android.orders.OrderManager;
import sedi.android.simple_tariff2.SimpleTarif2Block;
import sedi.android.simple_tariff2.SimpleTariff2Converter;
import sedi.android.taximeter.TariffCache;
import sedi.android.taximeter.TariffWrapper;
import sedi.android.ui.MessageBox;
import sedi.android.ui.ThemeSelector;
import sedi.android.ui.UserChoiseListener;
import sedi.driverclient.NotificationHelper;

public class TariffsEditorViewerActivity extends AppCompatActivity
{
    Button btnEdit;
    Button btnDelete;

    /**
     * These defaults apply when an extra is missing. A false user flag hides the edit button.
     */
    String mTariff = "";
    String mName = "";
    boolean isUserTariff = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tariffs_editor_viewer);
        MessageBox.setFormContext(this);

        if (getIntent().hasExtra("mTariff"))
        {
            mTariff = getIntent().getStringExtra("mTariff");
        }
        if (getIntent().hasExtra("mName"))
        {
            mName = getIntent().getStringExtra("mName");
        }
        if (getIntent().hasExtra("isUserTariff"))
        {
            isUserTariff = getIntent().getBooleanExtra("isUserTariff", false);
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
        getSupportActionBar().setIcon(R.drawable.ic_white_show_property);
        getSupportActionBar().setTitle(getString(R.string.BrowseTariff));
    }

    private void initUiElements()
    {
        final TextView tvTariffs = findViewById(R.id.stev_tvTariffViewer);
        final String shownText = GetTariffDetail();
        tvTariffs.setText(shownText);
        tvTariffs.setTextSize(ThemeSelector.getTextSize());

        btnDelete = findViewById(R.id.stev_btnRemove);
        btnDelete.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                sedi.android.ui.MessageBox.show(getString(R.string.msg_КemoveTariffCacheFile), null, new UserChoiseListener()
                {
                    @Override
                    public void onCancelClick()
                    {
                        super.onCancelClick();
                    }

                    @Override
                    public void OnOkClick()
                    {
                        super.OnOkClick();
                        // Only the confirming choice removes the tariff. Cancelling keeps both the
                        // tariff and this screen.
                        TariffCache.RemoveTariff(mName, isUserTariff);
                        finish();
                    }
                }, true, new int[]{R.string.Yes, R.string.No});
            }
        });

        btnEdit = findViewById(R.id.stev_btnEdit);
        btnEdit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                try
                {
                    Intent intent = new Intent(TariffsEditorViewerActivity.this, TariffsEditorRedactorActivity.class);
                    // The editor reads these two keys. Without mTariffWraper it would open as a
                    // blank new tariff.
                    intent.putExtra("mTariffWraper", mTariff);
                    intent.putExtra("mName", mName);
                    // Finishing before starting the editor keeps this screen off the back stack,
                    // so closing the editor returns to the list.
                    finish();
                    startActivity(intent);
                } catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        });
        // Only user tariffs can be edited. The delete button stays visible for all tariffs.
        if (isUserTariff == false)
            btnEdit.setVisibility(View.GONE);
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

    private String GetTariffDetail()
    {
        try
        {
            // The tariff text is parsed again on every call. Any parse or format error shows empty
            // detail text instead of closing the screen.
            SimpleTarif2Block block = SimpleTariff2Converter.Convert(new TariffWrapper(mTariff, null, null)).GetSimpleTariff();
            // The argument order must match the placeholders of tariff_detail_format: minimal
            // cost, included minutes, included kilometres, waiting price, per-minute price,
            // per-kilometre price.
            return getString(R.string.tariff_detail_format, block.MinimalCost, block.IncludedMinutes, block.IncludedKilometers,
                    block.PriceOfWaiting, block.PricePerMinute, block.PricePerKilometer);
        } catch (Exception ex)
        {
            ex.printStackTrace();
            return "";
        }
    }


}
