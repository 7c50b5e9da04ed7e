/*
 * Edits the maximum-distance field of the driver's order filter. onCreate shows the filter known
 * to MainViewManager, or a blank one, then requests the server's copy and shows that instead when
 * it arrives. mFilter holds the object shown last. save parses the field, writes the clamped value
 * into that object and sends it. On success the object is handed to MainViewManager and the screen
 * closes; on every failure the old value is written back.
 */
package sedi.driverclient.activities.driver_filter_activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import ru.dobrimir.driver.R;

import sedi.android.net.remote_command.ServerProxy;
import sedi.android.ui.AlertMessage;
import sedi.android.ui.MainViewManager;
import sedi.android.ui.ToastHelper;
import sedi.android.utils.MyContextWrapper;
import sedi.configuration.MobileDriverFilter;
import sedi.configuration.Prefs;

/**
 * Shows the driver's order filter kept on the server and saves the edited maximum distance to an
 * order (km; 0 means no limit).
 */
public class DriverFilterActivity extends AppCompatActivity {
    private static final int LAYOUT = R.layout.activity_driver_filter;

    private EditText etMaxDistanceToOrder;
    private MobileDriverFilter mFilter;

    public static Intent getIntent(Context context) {
        return new Intent(context, DriverFilterActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LAYOUT);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.Filters);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        etMaxDistanceToOrder = findViewById(R.id.etMaxDistanceToOrder);
        findViewById(R.id.btnSaveDriverFilter).setOnClickListener(v -> save());

        // The filter from the initialization data is shown until the server's answer arrives.
        MobileDriverFilter known = MainViewManager.GetInstance().getDriverFilter();
        showFilter(known != null ? known : new MobileDriverFilter());
        try {
            ServerProxy.GetInstance().GetDriverFilter((error, filter) -> runOnUiThread(() -> {
                if (error != null)
                    AlertMessage.show(this, error.getMessage());
                else if (filter != null)
                    showFilter(filter);
            }));
        } catch (Exception e) {
            AlertMessage.show(this, e.getMessage());
        }
    }

    private void showFilter(MobileDriverFilter filter) {
        mFilter = filter;
        // The field shows the stored distance as a whole number, 0 for a blank filter.
        etMaxDistanceToOrder.setText(String.valueOf(Math.round(filter.getMaxDistanceToOrder())));
    }

    private void save() {
        int maxDistance;
        try {
            // Empty or non-numeric input, or a number outside the int range, only focuses the
            // field again and shows no message.
            maxDistance = Integer.parseInt(etMaxDistanceToOrder.getText().toString().trim());
        } catch (NumberFormatException e) {
            etMaxDistanceToOrder.requestFocus();
            return;
        }
        MobileDriverFilter filter = mFilter;
        // previous lets each failure path undo the change, because filter may be the very object
        // MainViewManager holds and it is changed in place.
        int previous = filter.MaxDistanceToOrder;
        // Negative input is saved as 0, so -5 becomes 0, the no-limit value.
        filter.MaxDistanceToOrder = Math.max(maxDistance, 0);
        try {
            ServerProxy.GetInstance().SaveDriverFilter(filter, (error, result) -> runOnUiThread(() -> {
                if (error != null) {
                    filter.MaxDistanceToOrder = previous;
                    AlertMessage.show(this, error.getMessage());
                } else if (Boolean.FALSE.equals(result)) {
                    filter.MaxDistanceToOrder = previous;
                    AlertMessage.show(this, R.string.Error);
                } else {
                    // The filter is published to MainViewManager only after the server has
                    // accepted it.
                    MainViewManager.GetInstance().setDriverFilter(filter);
                    ToastHelper.showShort(getString(R.string.SaveSuccess));
                    finish();
                }
            }));
        } catch (Exception e) {
            // The request failed before any answer came, so the value is undone here as well.
            filter.MaxDistanceToOrder = previous;
            AlertMessage.show(this, e.getMessage());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Resources follow the saved LANGUAGE preference.
        super.attachBaseContext(MyContextWrapper.wrap(newBase, Prefs.getString("LANGUAGE")));
    }
}
