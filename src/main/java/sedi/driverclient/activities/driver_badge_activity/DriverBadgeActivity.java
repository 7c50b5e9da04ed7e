/*
 * Displays the driver's badge fields and photo. onCreate uses the badge that SeDiDriverClient
 * already holds when there is one. Otherwise it asks the server through ServerProxy, then on the
 * UI thread it either shows an alert or stores the result on SeDiDriverClient and shows it. Later
 * openings therefore need no request. showBadge fills five text views and loads the photo with
 * Glide.
 */
package sedi.driverclient.activities.driver_badge_activity;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import ru.dobrimir.driver.R;

import sedi.android.net.remote_command.ServerProxy;
import sedi.android.objects.DriverBadge;
import sedi.android.ui.AlertMessage;
import sedi.android.utils.MyContextWrapper;
import sedi.configuration.Prefs;
import sedi.driverclient.SeDiDriverClient;

/**
 * Shows the driver's badge to a customer. The badge fetched once is kept on SeDiDriverClient.
 */
public class DriverBadgeActivity extends AppCompatActivity {
    private static final int LAYOUT = R.layout.activity_driver_badge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LAYOUT);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.DriverBadge);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        DriverBadge badge = SeDiDriverClient.Instance.getDriverBadge();
        if (badge != null) {
            showBadge(badge);
            return;
        }
        try {
            // The answer arrives through a callback and is moved to the UI thread before any view
            // is touched.
            ServerProxy.GetInstance().GetDriverBadge((error, result) -> runOnUiThread(() -> {
                // Answers that arrive after the screen started closing are dropped, so no alert or
                // views are used on a closing activity.
                if (isFinishing())
                    return;
                if (error != null || result == null) {
                    // A null result without an error is reported with the generic Error text, and
                    // nothing is cached.
                    AlertMessage.show(this, error != null ? error.getMessage() : getString(R.string.Error));
                    return;
                }
                SeDiDriverClient.Instance.setDriverBadge(result);
                showBadge(result);
            }));
        } catch (Exception e) {
            // An exception thrown while sending the request also ends in an alert, the same as a
            // failed answer.
            AlertMessage.show(this, e.getMessage());
        }
    }

    private void showBadge(DriverBadge badge) {
        ((TextView) findViewById(R.id.tvBadgeDriverName)).setText(badge.DriverName);
        ((TextView) findViewById(R.id.tvBadgeLicenceNumber)).setText(badge.LicenceNumber);
        ((TextView) findViewById(R.id.tvBadgeCarNumber)).setText(badge.CarNumber);
        ((TextView) findViewById(R.id.tvBadgeCarDescription)).setText(badge.CarDescription);
        ((TextView) findViewById(R.id.tvBadgeCompanyName)).setText(badge.CompanyName);
        // Without a photo address, the image view keeps whatever the layout gives it.
        if (badge.PhotoUrl != null && !badge.PhotoUrl.isEmpty())
            Glide.with(this).load(badge.PhotoUrl).into((ImageView) findViewById(R.id.ivBadgePhoto));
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
