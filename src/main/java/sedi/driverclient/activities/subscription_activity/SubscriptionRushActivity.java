/*
 * Form for creating or editing the driver's single rush subscription. onCreate reads an optional
 * "id" extra, loads that subscription from SubscriptionManager when the id is above 0 and
 * otherwise keeps a fresh object. It then binds the views, fills them for an edit, and wires the
 * spinner and the save button, all working on the one shared mSubscription. Saving checks the
 * radius, asks for confirmation, copies the form into mSubscription and sends it from a background
 * thread. On success the screen closes and the subscriptions are fetched again, while the back key
 * asks before closing without saving.
 */
package sedi.driverclient.activities.subscription_activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.Locale;

import ru.dobrimir.driver.R;

import sedi.android.Application;
import sedi.android.async.AsyncAction;
import sedi.android.async.ProgressDialogHelper;
import sedi.android.net.remote_command.ServerProxy;
import sedi.android.objects.Driver;
import sedi.android.subscription.DriverSubscriptionForOrderSourceSystem;
import sedi.android.subscription.DriverSubscriptionForOrderType;
import sedi.android.subscription.MobileDriverSubscriptionForOrder;
import sedi.android.subscription.SubscriptionManager;
import sedi.android.ui.AlertMessage;
import sedi.android.ui.MessageBox;
import sedi.android.ui.ToastHelper;
import sedi.android.ui.UserChoiseListener;
import sedi.android.utils.Utils;
import sedi.driverclient.activities.base_activity.BaseActivity;
import sedi.driverclient.activities.browser_activity.BrowserActivity;

public class SubscriptionRushActivity extends BaseActivity
{
    private Context mContext;
    private CheckBox cbEnableSubscription, cbOwnerGroupOnly;
    private EditText etRadius, etSearchTime, etMinuteCost, etMinimalCost, etIncludeKm, etNextKmCost, etMaxPercentForOrder;
    /**
     * 0 means a new subscription; any value above 0 is the id of the subscription being edited.
     */
    private int mSubscriptionId = 0;
    /**
     * Starts as a new object and is replaced in onCreate when editing; the spinner listener and
     * the save step both write into it.
     */
    private MobileDriverSubscriptionForOrder mSubscription = new MobileDriverSubscriptionForOrder();
    private Spinner snSubscriptionSystem;
    /**
     * Labels for the spinner; a position is turned into the DriverSubscriptionForOrderSourceSystem
     * constant with the same ordinal, so label order must follow the enum order.
     */
    String[] orderSourceSystem;

    /**
     * Returns an intent without an id when there is no rush subscription, an intent with its id
     * when one exists but is off, and null when one exists and is on, so callers must check for
     * null.
     */
    public static Intent getIntent(Context context) {
        boolean have = SubscriptionManager.GetInstance().HaveRushSubscription();
        Intent intent = new Intent(context, SubscriptionRushActivity.class);
        if (!have) return intent;
        if (!SubscriptionManager.GetInstance().GetRushSubscription().TurnedOn) {// Передаем id подписки на активити редактирования
            intent.putExtra("id", SubscriptionManager.GetInstance().GetRushSubscription().SubscriptionId);
            return intent;
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rush_subscription);
        updateBackButton(true);
        updateTitleInfoWithBack(R.drawable.ic_timer, R.string.CreateRushSubs);
        mContext = this;
        orderSourceSystem = new String[] { Application.getInstance().getString(R.string.AllSystem), Application.getInstance().getString(R.string.OnlySedi)};
        try
        {
            // Defaults to 0 when the extra is absent, which selects the create path.
            mSubscriptionId = getIntent().getIntExtra("id", 0);
            if (mSubscriptionId > 0)
                mSubscription = SubscriptionManager.GetInstance().GetSubscriptionById(mSubscriptionId);

            // Runs after mSubscription is chosen, since it fills the fields from that object when
            // editing.
            initUiElements();
        }
        catch (Exception ex)
        {
            ToastHelper.ShowError(344, ex.toString());
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_subscription, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == android.R.id.home)
        {
            finish();
            return true;
        }
        else if (i == R.id.menu_subscription_help)
        {
            startActivity(BrowserActivity.getIntent(this, "https://help.driver-service.example/mobile/working/robot/"));
        }
        return super.onOptionsItemSelected(item);
    }

    private void initUiElements() {
        try {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, orderSourceSystem);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            etRadius = (EditText) findViewById(R.id.etSearchRadius);
            etMaxPercentForOrder = (EditText) findViewById(R.id.etMaxPercentForOrder);
            etSearchTime = (EditText) findViewById(R.id.etSearchTime);
            etMinuteCost = (EditText) findViewById(R.id.etMinuteCost);
            etMinimalCost = (EditText) findViewById(R.id.etMinimalCost);
            etIncludeKm = (EditText) findViewById(R.id.etIncludeKm);
            etNextKmCost = (EditText) findViewById(R.id.etNextKmCost);
            cbEnableSubscription = (CheckBox) findViewById(R.id.cbEnableRushSubscription);
            cbOwnerGroupOnly = (CheckBox) findViewById(R.id.sn_cbOwnerGroupOnly);
            snSubscriptionSystem = (Spinner) findViewById(R.id.snSubscriptionSystem);
            // Set up Spiner
            snSubscriptionSystem.setAdapter(adapter);
            snSubscriptionSystem.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Maps the spinner position to the enum constant whose ordinal equals it; a
                    // position with no matching constant leaves SourceSystem unchanged.
                    for (DriverSubscriptionForOrderSourceSystem element : DriverSubscriptionForOrderSourceSystem.values())
                    {
                        if (element.ordinal() == position) {
                            mSubscription.SourceSystem = element;
                            break;
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
            ((Button)findViewById(R.id.btnSaveSubscription)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    saveSubscription();
                }
            });
        } catch (Exception ex) {
            ToastHelper.ShowError(342, ex.toString());
        }
        // Sits outside the try block, so it still runs if view binding failed part way.
        if (mSubscriptionId > 0)
            initDataOnUiElements();
        else { // по умолчанию выберем "Все системы"
            // Sets both the spinner and the field explicitly, so a new subscription has a source
            // system even if the listener has not fired yet.
            snSubscriptionSystem.setSelection(0);
            mSubscription.SourceSystem = DriverSubscriptionForOrderSourceSystem.All;
        }
    }

    private void initDataOnUiElements() {
        try
        {
            // Locale.ENGLISH forces a dot separator with one decimal place, so a radius of 2.46 is
            // shown as "2.5" on any device locale, which getDoubleValue parses on its first try.
            etRadius.setText(String.format(Locale.ENGLISH,"%.1f", mSubscription.Radius));
            etSearchTime.setText(String.valueOf(mSubscription.MinutesToOrder));
            etMinimalCost.setText(String.valueOf(mSubscription.MinCost));
            etIncludeKm.setText(String.valueOf(mSubscription.KmIncludedInMinCost));
            etNextKmCost.setText(String.valueOf(mSubscription.KilometerCost));
            etMinuteCost.setText(String.valueOf(mSubscription.MinuteCost));
            cbEnableSubscription.setChecked(mSubscription.TurnedOn);
            cbOwnerGroupOnly.setChecked(mSubscription.OwnGroupOnly);
            etMaxPercentForOrder.setText(String.valueOf(mSubscription.getMaxPercentForOrder()));

            for (DriverSubscriptionForOrderSourceSystem element : DriverSubscriptionForOrderSourceSystem.values())
            {
                // Selects the spinner position equal to the stored constant's ordinal, the reverse
                // of the listener's mapping.
                if (mSubscription.SourceSystem.equals(element)) {
                    snSubscriptionSystem.setSelection(element.ordinal());
                    break;
                }
            }
        } catch (Exception ex) {
            ToastHelper.ShowError(343, ex.toString());
        }
    }

    /**
     * Returns 0 for empty, negative or unparsable text: "12" gives 12, "-5" gives 0, "abc" gives
     * 0, and a number too large for an int also gives 0 through the caught exception.
     */
    private int getIntValue(String str) {
        try {
            if (str.length() > 0)
                return Integer.parseInt(str) > 0 ? Integer.parseInt(str) : 0;
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    /**
     * Negative values become 0. If the first parse fails, it retries with commas replaced by dots,
     * so "1,5" gives 1.5. The retry is not caught, so text such as "abc" throws
     * NumberFormatException to the caller.
     */
    private double getDoubleValue(String str) {
        if (str.length() > 0)
            try {
                return Double.parseDouble(str) > 0 ? Double.parseDouble(str) : 0;
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
                // повторная попытка с запятой в качестве разделителя
                str = str.replace(",",".");
                return Double.parseDouble(str) > 0 ? Double.parseDouble(str) : 0;
            }
        return 0;
    }

    private void saveSubscription() {
        try
        {
            // Rejects radii below 0.1 before any dialog: empty text gives 0 and "0.05" stays 0.05,
            // so both stop here with a toast and focus on the field.
            if (getDoubleValue(etRadius.getText().toString()) < 0.1)
            {
                ToastHelper.showLong(getString(R.string.msg_RadiusNotBuNull));
                etRadius.requestFocus();
                return;
            }
            // The first message is empty when the subscription is enabled and adds a warning only
            // when saving it switched off.
            MessageBox.show(cbEnableSubscription.isChecked() ? "" : getString(R.string.msg_SaveTurnedOffSubscriptionQuery),
                    getString(R.string.CreateSubscriptionQuery), new UserChoiseListener() {
                        @Override
                        public void OnOkClick() {
                            super.OnOkClick();
                            // Nothing is sent unless the user picks Yes.
                            sendSubscriptionOnServer(SubscriptionRushActivity.this);
                        }

                        @Override
                        public void onCancelClick() {
                            super.onCancelClick();
                        }
                    }, true, new int[] {R.string.Yes, R.string.No});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendSubscriptionOnServer(Context context) {
        try
        {
            // Copies every field from the form; SourceSystem is not copied here because the
            // spinner listener has already written it.
            mSubscription.DriverId = Driver.me().getDriverId();
            mSubscription.Radius = getDoubleValue(etRadius.getText().toString());
            mSubscription.MinCost = getIntValue(etMinimalCost.getText().toString());
            mSubscription.KilometerCost = getIntValue(etNextKmCost.getText().toString());
            mSubscription.KmIncludedInMinCost = getIntValue(etIncludeKm.getText().toString());
            mSubscription.MinuteCost = getIntValue(etMinuteCost.getText().toString());
            mSubscription.MinutesToOrder = getIntValue(etSearchTime.getText().toString());
            // The type is always set to Rush, whatever the loaded subscription held.
            mSubscription.Type = DriverSubscriptionForOrderType.Rush;
            mSubscription.TurnedOn = cbEnableSubscription.isChecked();
            mSubscription.OwnGroupOnly = cbOwnerGroupOnly.isChecked();
            mSubscription.setMaxPercentForOrder(Utils.parseInt(etMaxPercentForOrder.getText().toString()));
            try {
                // Shown before the background call and hidden in its callback on both the error
                // and the success path.
                ProgressDialogHelper.show(context,R.string.Saving);
                AsyncAction.run(() -> {
                    ServerProxy.GetInstance().ChangeMobileDriverSubscriptionForOrder(Driver.me().getDriverId(), mSubscription);
                    return null;
                }, (error, o) -> {
                    ProgressDialogHelper.hide();
                    if (error != null) //Пошли ошибки подключения
                    {
                        // On error the form stays open with the entered values, so the user can
                        // retry.
                        ToastHelper.showLong(error.toString());
                    } else {
                        ToastHelper.showShort(getString(R.string.SubscriptionSaveSuccess));
                        // Closes first, then refreshes SubscriptionManager from the server in the
                        // background, so the list screen's data follows the saved state.
                        closeActivity(this);
                        AsyncAction.run(() -> {
                            SubscriptionManager.GetInstance().GetDriverSubscriptionFromServer(this, false);
                            return null;
                        });
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception ex){
            ToastHelper.ShowError(354, ex.toString());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 4 is Android's back key code; returning true consumes it, so the screen closes only
        // after the user confirms.
        if (keyCode == 4) {
            AlertMessage.show(this, getString(R.string.msg_CloseWithoutSave),
                    getString(R.string.Close), true, new UserChoiseListener() {
                        @Override
                        public void OnOkClick() {
                            super.OnOkClick();
                            closeActivity(SubscriptionRushActivity.this);
                        }

                        @Override
                        public void onCancelClick() {
                            super.onCancelClick();
                        }
                    }, new int[] {R.string.Yes, R.string.No});
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
