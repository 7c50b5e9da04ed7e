/*
 * Shows details of the device's current location and keeps them updated while the dialog is open.
 * The details are time, provider, speed, accuracy, coordinates and distance moved since the
 * previous fix, plus the app start time. onCreateView binds the views, registers a listener with
 * LocationService, and fills the screen from the service's last location. Each new fix then calls
 * updateViews. onDestroyView removes the listener before unbinding, so no update reaches views
 * that are already cleared.
 */
package sedi.driverclient.dialogs;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import java.util.Locale;

import org.joda.time.DateTime;

import ru.dobrimir.driver.R;

import sedi.android.geo_location.LocationService;
import sedi.android.gps.MobileLocation;
import sedi.android.net.transfer_object.LatLong;
import sedi.android.utils.GeoTools;
import sedi.android.utils.Units;
import sedi.driverclient.SeDiDriverClient;

public class LocationInfoDialog extends AppCompatDialogFragment {

    @BindView(R.id.tv_date_time)
    TextView tvDateTime;
    @BindView(R.id.tv_start_date_time)
    TextView tvStartDatetime;
    @BindView(R.id.tv_provider)
    TextView tvProvider;
    @BindView(R.id.tv_speed)
    TextView tvSpeed;
    @BindView(R.id.tv_accuracy)
    TextView tvAccuracy;
    @BindView(R.id.tv_location)
    TextView tvLocation;
    @BindView(R.id.tv_difference_distance)
    TextView tvDistanceDifference;

    private LocationService mLocationService;
    /**
     * Wraps the latest fix. Its getters supply the values shown, and isMockLocation decides the
     * fake-location note.
     */
    private MobileLocation mLastLocation;
    /**
     * Position of the previous fix shown, used for the distance delta. It stays null until a valid
     * fix is shown.
     */
    private LatLong mLastLatLong;
    private Unbinder mUnbinder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog theme must be set before the dialog is created, which is why it is set in
        // onCreate.
        setStyle(STYLE_NORMAL, R.style.MyAlertDialog);
        mLocationService = LocationService.me();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(R.string.Information);
        View view = inflater.inflate(R.layout.dialog_location_info, container, false);
        mUnbinder = ButterKnife.bind(this, view);

        // The listener writes to the bound views, so it is added only after binding.
        mLocationService.addListener(mLocationListener);
        mLastLocation = new MobileLocation(mLocationService.getLocation());

        String appStartDatetime = new DateTime(SeDiDriverClient.APP_START_TIME).toString("dd.MM.yyyy HH:mm:ss");
        tvStartDatetime.setText(getString(R.string.app_start_datetime_format, appStartDatetime));

        // If the stored location is invalid, placeholders are shown and mLastLatLong stays null,
        // so the first real fix reports a delta of "0".
        updateViews(mLastLocation.isValidLocation() ? mLastLocation.getLocation() : null);

        return view;
    }

    @Override
    public void onDestroyView() {
        mLocationService.removeListener(mLocationListener);
        mUnbinder.unbind();
        super.onDestroyView();
    }

    private void updateViews(Location location) {
        String datetime, provider, speed, accuracy, coordinates;
        String delta = "0";
        if (location != null) {
            // The delta is the distance in metres between this fix and the previous one shown,
            // with one decimal. For example, fixes 12.34 m apart show "12.3".
            if (mLastLatLong != null) {
                // Distance from the previous position to the new one
                double diff = GeoTools.calculateDistance(mLastLatLong,
                        new LatLong(location.getLatitude(), location.getLongitude()), Units.Meters);
                // Locale.ENGLISH keeps a dot as the decimal separator whatever the device language
                // is.
                delta = String.format(Locale.ENGLISH, "%.1f", diff);
            }
            mLastLocation.setLocation(location);
            // Saved after the delta is computed, so the next fix is measured from this one.
            mLastLatLong = new LatLong(location.getLatitude(), location.getLongitude());

            datetime = new DateTime(mLastLocation.getTime()).toString("dd.MM.yyyy HH:mm:ss");
            speed = String.format(Locale.ENGLISH, "%.1f", mLastLocation.getSpeed());
            accuracy = String.valueOf(mLastLocation.getAccuracy());
            coordinates = String.format(Locale.ENGLISH, "%.5f, %.5f",
                    mLastLocation.getLatitude(),
                    mLastLocation.getLongitude());
            provider = mLastLocation.getProvider();

            // Appends a note to the provider name when the position is reported as a mock
            // location.
            if (mLastLocation.isMockLocation()) {
                provider += " - is fake location";
            }
        } else {
            // Placeholder values shown when no valid location is known.
            datetime = "00.00.0000 00:00:00";
            speed = "0.0";
            accuracy = "0";
            coordinates = "00.00000, 00.00000";
            provider = "....";
        }
        tvDateTime.setText(getString(R.string.location_datetime_format, datetime));
        tvSpeed.setText(getString(R.string.location_speed_format, speed));
        tvAccuracy.setText(getString(R.string.location_accuracy_format, accuracy));
        tvLocation.setText(getString(R.string.location_location_format, coordinates));
        tvDistanceDifference.setText("Delta: " + delta);

        tvProvider.setText(getString(R.string.location_provider_format, provider));
    }

    @OnClick(R.id.btn_close)
    public void onCloseClick() {
        dismiss();
    }

    /**
     * Only position changes update the screen. Status and provider callbacks are ignored.
     */
    private LocationListener mLocationListener = new LocationListener() {
        @Override public void onLocationChanged(Location location) {
            updateViews(location);
        }
        @Override public void onStatusChanged(String s, int i, Bundle bundle) {}
        @Override public void onProviderEnabled(String s) {}
        @Override public void onProviderDisabled(String s) {}
    };
}
