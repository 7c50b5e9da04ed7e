/*
 * Finance screen that shows a balance summary for the current driver, with buttons to make out a
 * bill, view payment or bill history, contact payment support and open payment-system help.
 * onCreate inflates the layout, then initUiElements finds the views and hides parts depending on
 * the build type, then setHandlers attaches one shared click listener. That order matters, because
 * listeners can only be set once the buttons have been found. In the LiveTaxi build the screen
 * shows a single combined balance, hides the help panel and the bills-history button, and opens a
 * different history screen.
 */
package sedi.driverclient.activities.balance_activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.dobrimir.driver.R;

import sedi.android.Application;
import sedi.android.fabrics.BuildTypes;
import sedi.android.objects.Driver;
import sedi.android.ui.ThemeSelector;
import sedi.android.utils.Utils;
import sedi.configuration.Prefs;
import sedi.driverclient.SeDiDriverClient;
import sedi.driverclient.activities.PaymentWebActivity;
import sedi.driverclient.activities.base_activity.BaseActivity;
import sedi.driverclient.activities.browser_activity.BrowserActivity;
import sedi.driverclient.services.DriverService;

public class BalanceMainActivity extends BaseActivity {

    /**
     * The first %s is the driver's API channel and the second is the driver's license used as the
     * userkey.
     */
    private final String PAYMENT_SUPPORT_URL_FORMAT = "%s/m/apps/paycontacts/index.htm?userkey=%s";
    private Button btnMakeOutBill, btnGetHistory, btnClose, btnSendMessge, btnBillsHistory, btnGoToHelp;

    private EventHandler eventHandler = new EventHandler();

    public static Intent getIntent(Context context) {
        return new Intent(context, BalanceMainActivity.class);
    }

    /**
     * One listener serves all six buttons and dispatches on the view id; a view whose id matches
     * no branch is ignored.
     */
    private class EventHandler implements View.OnClickListener {

        @Override
        public void onClick(final View view) {
            if (view.getId() == R.id.sbi_btnMakeOutBill)
                startNewActivity(PaymentWebActivity.class);
            else if (view.getId() == R.id.sbi_btnGetHistory) {
                // The LiveTaxi build has its own balance-history screen; every other build uses
                // PaymentsHistoryActivity.
                Class activityClass = Application.isBuildType(BuildTypes.LiveTaxi) ? TaxiLiveBalanceHistoryActivity.class : PaymentsHistoryActivity.class;
                startNewActivity(activityClass);
            } else if (view.getId() == R.id.sbi_btnClose)
                finish();
            else if (view.getId() == R.id.btnSendMessage)
                sendMailMessage();
            else if (view.getId() == R.id.btnBillsHistory)
                startNewActivity(BillsHistoryActivity.class);
            else if (view.getId() == R.id.btnGoToHelp) {
                String paySystemsUrl = "http://help.vendor-one.example/mobile/paysystems/";
                Intent intent = BrowserActivity.getIntent(BalanceMainActivity.this, paySystemsUrl);
                startActivity(intent);
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance_main);
        updateLocale();
        updateTitleInfoWithBack(R.drawable.ic_white_money_bag, R.string.finance);
        initUiElements();
        setHandlers();
        // Payment support data is requested again each time this screen is created.
        DriverService.getInstance().updatePaymentSupportData();
    }

    private void initUiElements() {
        TextView balanceTextView = findViewById(R.id.sbi_tvBalanceInfo);
        balanceTextView.setText(getBalansInfoString());
        // The balance text follows the text size of the current theme.
        float textSize = ThemeSelector.getTextSize();
        balanceTextView.setTextSize(textSize);

        btnMakeOutBill = findViewById(R.id.sbi_btnMakeOutBill);
        btnGetHistory = findViewById(R.id.sbi_btnGetHistory);
        btnClose = findViewById(R.id.sbi_btnClose);
        btnSendMessge = findViewById(R.id.btnSendMessage);
        btnGoToHelp = findViewById(R.id.btnGoToHelp);
        btnBillsHistory = findViewById(R.id.btnBillsHistory);
        LinearLayout llHelpPane = findViewById(R.id.llHelpPanel);

        boolean isTaxiLiveBuild = Application.isBuildType(BuildTypes.LiveTaxi);
        // The two visibilities are opposite in LiveTaxi builds only in effect: both the help panel
        // and the bills-history button are hidden there and shown in every other build.
        llHelpPane.setVisibility(isTaxiLiveBuild ? View.GONE : View.VISIBLE);
        btnBillsHistory.setVisibility(!isTaxiLiveBuild ? View.VISIBLE : View.GONE);
    }

    private void setHandlers() {
        btnMakeOutBill.setOnClickListener(eventHandler);
        btnGetHistory.setOnClickListener(eventHandler);
        btnClose.setOnClickListener(eventHandler);
        btnSendMessge.setOnClickListener(eventHandler);
        btnBillsHistory.setOnClickListener(eventHandler);
        btnGoToHelp.setOnClickListener(eventHandler);
    }

    private void sendMailMessage() {
        String userKey = Driver.me().getLicense();
        // Builds the support page address by putting the API channel in front of the fixed path
        // and the license in the userkey query value.
        String url = String.format(PAYMENT_SUPPORT_URL_FORMAT, Driver.me().getApiChanel(), userKey);
        Intent intent = BrowserActivity.getIntent(this, url);
        startActivity(intent);
    }

    public String getBalansInfoString() {
        // Returns an empty string when the client instance is not set, before any driver value is
        // read.
        if (SeDiDriverClient.Instance == null) return "";
        double driverBallance = Driver.me().getBalance();
        double driverCredit = Driver.me().getCredit();
        double driverLockedBalance = Driver.me().getLockedBalance();
        double driverAvailableBalance = Driver.me().getAvailableBalance();
        String currency = Prefs.getString("CURRENCY");
        String balansString;
        if (Application.isBuildType(BuildTypes.LiveTaxi))
        {
            // Example: balance 100 and credit 50 are shown as a single total of 150 in the
            // configured currency.
            double totalBalance = driverBallance + driverCredit;
            return getString(R.string.balance_format_1, Utils.toStringWithFormat(totalBalance), currency);
        }
        // The label reads "credit" only when credit is above zero; a credit of 0 or a negative
        // credit gets the "deposit" label.
        int localizationId = driverCredit > 0 ? R.string.credit : R.string.deposit;
        // The format's arguments are, in order: available balance, balance, the credit or deposit
        // label, credit, locked balance and currency.
        balansString = getString(R.string.balance_info_format_new,
                Utils.toStringWithFormat(driverAvailableBalance),
                Utils.toStringWithFormat(driverBallance),
                getString(localizationId),
                Utils.toStringWithFormat(driverCredit),
                Utils.toStringWithFormat(driverLockedBalance),
                currency);
        return balansString;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home or up button in the action bar closes the screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
