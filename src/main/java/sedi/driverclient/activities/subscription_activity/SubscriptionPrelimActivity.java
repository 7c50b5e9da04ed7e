/*
 * onCreate binds the form and fills it from a stored subscription, or prepares a new one. The save
 * button reads the form back after two checks: each time must read back in TIME_FORMAT, and the
 * span must not cross another subscription. It then sends the subscription to the server on a
 * background task behind a progress dialog. On success the screen closes and the driver's
 * subscriptions are reloaded from the server.
 */
package sedi.driverclient.activities.subscription_activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.EditText;

import java.util.Locale;

import org.joda.time.DateTime;

import ru.dobrimir.driver.R;

import sedi.android.async.AsyncAction;
import sedi.android.async.ProgressDialogHelper;
import sedi.android.net.remote_command.ServerProxy;
import sedi.android.objects.Driver;
import sedi.android.subscription.DriverSubscriptionForOrderSourceSystem;
import sedi.android.subscription.DriverSubscriptionForOrderType;
import sedi.android.subscription.MobileDriverSubscriptionForOrder;
import sedi.android.subscription.SubscriptionManager;
import sedi.android.ui.ToastHelper;
import sedi.android.utils.Utils;
import sedi.driverclient.activities.base_activity.BaseActivity;

/**
 * Editor for a preliminary-order subscription: the time span, the pickup and destination areas
 * and the prices. An "id" extra above 0 edits that stored subscription; without it a new one is
 * built.
 */
public class SubscriptionPrelimActivity extends BaseActivity {
    /** The layout of the times, as Utils.GetDateTimeFromString reads them. */
    private static final String TIME_FORMAT = "dd.MM.yyyy HH:mm";
    private CheckBox cbEnableSubscription, cbOwnerGroupOnly;
    private EditText etTimeFrom, etTimeTo, etAddressFrom, etRadius, etAddressTo, etDestinationRadius,
            etMinimalCost, etIncludeKm, etNextKmCost, etMinuteCost, etMaxPercentForOrder;
    /**
     * Starts as a fresh subscription; onCreate replaces it when the id is found, and saving then
     * writes the form into whichever object is held here.
     */
    private MobileDriverSubscriptionForOrder mSubscription = new MobileDriverSubscriptionForOrder();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prelim_subscription);
        updateTitleInfoWithBack(null, R.string.PreliminaryOrder);

        cbEnableSubscription = findViewById(R.id.cbEnablePrelimSubscription);
        cbOwnerGroupOnly = findViewById(R.id.cbPrelimOwnerGroupOnly);
        etTimeFrom = findViewById(R.id.etPrelimTimeFrom);
        etTimeTo = findViewById(R.id.etPrelimTimeTo);
        etAddressFrom = findViewById(R.id.etPrelimAddressFrom);
        etRadius = findViewById(R.id.etPrelimRadius);
        etAddressTo = findViewById(R.id.etPrelimAddressTo);
        etDestinationRadius = findViewById(R.id.etPrelimDestinationRadius);
        etMinimalCost = findViewById(R.id.etPrelimMinimalCost);
        etIncludeKm = findViewById(R.id.etPrelimIncludeKm);
        etNextKmCost = findViewById(R.id.etPrelimNextKmCost);
        etMinuteCost = findViewById(R.id.etPrelimMinuteCost);
        etMaxPercentForOrder = findViewById(R.id.etPrelimMaxPercentForOrder);
        findViewById(R.id.btnSavePrelimSubscription).setOnClickListener(v -> sendSubscriptionOnServer());

        // A missing extra gives 0, so no lookup is made; an id with nothing stored also falls back
        // to a new subscription.
        int subscriptionId = getIntent().getIntExtra("id", 0);
        MobileDriverSubscriptionForOrder stored = subscriptionId > 0
                ? SubscriptionManager.GetInstance().GetSubscriptionById(subscriptionId) : null;
        if (stored != null) {
            mSubscription = stored;
            showSubscription();
        } else {
            // Only a new subscription gets All as its source system; an edited one keeps its own,
            // since the form has no field for it.
            mSubscription.SourceSystem = DriverSubscriptionForOrderSourceSystem.All;
        }
    }

    private void showSubscription() {
        cbEnableSubscription.setChecked(mSubscription.TurnedOn);
        cbOwnerGroupOnly.setChecked(mSubscription.OwnGroupOnly);
        etTimeFrom.setText(mSubscription.TimeFrom);
        etTimeTo.setText(mSubscription.TimeTo);
        etAddressFrom.setText(mSubscription.AddressString);
        // Radii show one decimal with a dot whatever the device locale, for example 3 as "3.0";
        // getDoubleValue reads a dot or a comma back.
        etRadius.setText(String.format(Locale.ENGLISH, "%.1f", mSubscription.Radius));
        etAddressTo.setText(mSubscription.AddressStringTo);
        etDestinationRadius.setText(String.format(Locale.ENGLISH, "%.1f", mSubscription.DestinationPointRadius));
        etMinimalCost.setText(String.valueOf(mSubscription.MinCost));
        etIncludeKm.setText(String.valueOf(mSubscription.KmIncludedInMinCost));
        etNextKmCost.setText(String.valueOf(mSubscription.KilometerCost));
        etMinuteCost.setText(String.valueOf(mSubscription.MinuteCost));
        etMaxPercentForOrder.setText(String.valueOf(mSubscription.getMaxPercentForOrder()));
    }

    /** Empty, unreadable or negative text gives 0; a comma works as the decimal separator. */
    private static double getDoubleValue(EditText editText) {
        try {
            // replace changes every comma, so "1,2,3" becomes "1.2.3", which fails to parse and
            // gives 0.
            return Math.max(Double.parseDouble(editText.getText().toString().replace(",", ".")), 0);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int getIntValue(EditText editText) {
        // Clamped like the radii, so a parsed -5 is stored as 0 and the costs, kilometres and
        // percent never go negative.
        return Math.max(Utils.parseInt(editText.getText().toString()), 0);
    }

    private void sendSubscriptionOnServer() {
        // Both times are trimmed before parsing and stored trimmed, so the read-back check
        // compares the same text that gets saved.
        String timeFrom = etTimeFrom.getText().toString().trim(), timeTo = etTimeTo.getText().toString().trim();
        // Text that parses but is not zero-padded, such as a one-digit hour, formats back
        // differently and is rejected as well, so only exact TIME_FORMAT text passes.
        DateTime from = Utils.GetDateTimeFromString(timeFrom), to = Utils.GetDateTimeFromString(timeTo);
        // A text that does not parse comes back as the current time, so it does not read back as typed.
        if (!from.toString(TIME_FORMAT).equals(timeFrom) || !to.toString(TIME_FORMAT).equals(timeTo)) {
            ToastHelper.showLong(getString(R.string.msg_SubscriptionTimeIncorrect));
            return;
        }
        // The edited subscription itself goes to the crossing check; both checks return before any
        // field is written, so a rejected save leaves mSubscription unchanged.
        if (SubscriptionManager.GetInstance().SubscriptionCrossingTime(from, to, mSubscription)) {
            ToastHelper.showLong(getString(R.string.msg_SubscriptionTimeCrossing));
            return;
        }
        // The driver id and the Preliminary type are set on every save, whether the subscription
        // is new or edited.
        mSubscription.DriverId = Driver.me().getDriverId();
        mSubscription.Type = DriverSubscriptionForOrderType.Preliminary;
        mSubscription.TurnedOn = cbEnableSubscription.isChecked();
        mSubscription.OwnGroupOnly = cbOwnerGroupOnly.isChecked();
        mSubscription.TimeFrom = timeFrom;
        mSubscription.TimeTo = timeTo;
        mSubscription.AddressString = etAddressFrom.getText().toString().trim();
        mSubscription.Radius = getDoubleValue(etRadius);
        mSubscription.AddressStringTo = etAddressTo.getText().toString().trim();
        mSubscription.DestinationPointRadius = getDoubleValue(etDestinationRadius);
        mSubscription.MinCost = getIntValue(etMinimalCost);
        mSubscription.KmIncludedInMinCost = getIntValue(etIncludeKm);
        mSubscription.KilometerCost = getIntValue(etNextKmCost);
        mSubscription.MinuteCost = getIntValue(etMinuteCost);
        mSubscription.setMaxPercentForOrder(getIntValue(etMaxPercentForOrder));

        // The dialog is hidden at the start of the result callback, whatever the outcome.
        ProgressDialogHelper.show(this, R.string.Saving);
        AsyncAction.run(() -> {
            // The task returns null, so the callback's second argument carries nothing and only
            // error tells success from failure.
            ServerProxy.GetInstance().ChangeMobileDriverSubscriptionForOrder(Driver.me().getDriverId(), mSubscription);
            return null;
        }, (error, o) -> {
            ProgressDialogHelper.hide();
            // On failure the screen stays open with the entered values.
            if (error != null) {
                ToastHelper.showLong(error.toString());
            } else {
                ToastHelper.showShort(getString(R.string.SubscriptionSaveSuccess));
                closeActivity(this);
                // The reload runs as its own background task after the close, so the screen does
                // not wait for it.
                AsyncAction.run(() -> {
                    SubscriptionManager.GetInstance().GetDriverSubscriptionFromServer(this, false);
                    return null;
                });
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up just finishes, dropping edits that were not saved.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
