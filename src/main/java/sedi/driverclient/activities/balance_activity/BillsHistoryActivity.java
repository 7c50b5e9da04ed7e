/*
 * Lets the driver choose a date range and lists the bills the server returns for it. Both date
 * fields start at today and open a date picker when tapped. Pressing btnGetBills parses the fields
 * and checks the range in checkDateValid; only a valid range fetches bills in an AsyncJob and
 * shows them through BillsHistoryAdapter. ButterKnife fills the view fields in onCreate, and they
 * are released in onDestroy.
 */
package sedi.driverclient.activities.balance_activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

import ru.dobrimir.driver.R;

import sedi.android.async.MyAsyncTask.AsyncJob;
import sedi.android.http_server_client.HttpServerManager;
import sedi.android.http_server_client.tansfer_objects.Bills;
import sedi.android.ui.AlertMessage;
import sedi.android.ui.MessageBox;
import sedi.android.ui.adapters.BillsHistoryAdapter;
import sedi.driverclient.activities.base_activity.BaseActivity;

public class BillsHistoryActivity extends BaseActivity {

    @BindView(R.id.etDateFrom)
    EditText etDateFrom;
    @BindView(R.id.etDateTo)
    EditText etDateTo;
    @BindView(R.id.lvBills)
    ListView lvBills;

    /**
     * Opens the date picker for the two date fields; onCreate sets it on both through init.
     */
    EventListener eventListiner = new EventListener();
    private Unbinder mUnbinder;


    @OnClick(R.id.btnGetBills)
    void getBillsAction() {
        getBills();
    }

    @OnClick(R.id.btnClose)
    void close() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bills_history);
        updateLocale();
        // Binding must follow setContentView so that the views exist; the returned Unbinder is
        // kept so onDestroy can release the bindings.
        mUnbinder = ButterKnife.bind(this);
        setTitleInfo();
        init();
    }

    private void init() {
        // The "dd.MM.yyyy" text written here must match the pattern that getBills parses.
        etDateFrom.setText(DateTime.now().toString("dd.MM.yyyy"));
        etDateFrom.setOnClickListener(eventListiner);
        etDateTo.setText(DateTime.now().toString("dd.MM.yyyy"));
        etDateTo.setOnClickListener(eventListiner);
    }

    private void setTitleInfo() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setIcon(R.drawable.ic_white_edit_property);
            actionBar.setTitle(this.getString(R.string.BillsHistory));
        }
    }

    public void getBills() {
        DateTime dtTo, dtFrom;
        // The start is set to 00:00 and the end to 23:59, so both picked days count in full;
        // choosing the same day twice gives 00:00 to 23:59 of that day.
        dtFrom = DateTime.parse(etDateFrom.getText().toString(), DateTimeFormat.forPattern("dd.MM.yyyy")).withHourOfDay(0).withMinuteOfHour(0);
        dtTo = DateTime.parse(etDateTo.getText().toString(), DateTimeFormat.forPattern("dd.MM.yyyy")).withHourOfDay(23).withMinuteOfHour(59);

        // An invalid range only shows a message, and no request is sent.
        if (checkDateValid(dtFrom, dtTo)) {
            AsyncJob.Builder<Bills[]> jobBuilder = new AsyncJob.Builder<>();
            jobBuilder
                    .withProgress(this, null)
                    .doWork(() -> HttpServerManager.GetInstance().getBills(dtFrom, dtTo))
                    .onSuccess(bills -> {
                        // An empty result shows the message and still sets an adapter with the
                        // empty array, which clears any bills listed before.
                        if (bills.length == 0) {
                            String billNotFound = getString(R.string.BillsNotFound);
                            AlertMessage.show(this, billNotFound);
                        }
                        BillsHistoryAdapter billsHistoryAdapter = new BillsHistoryAdapter(this, bills);
                        lvBills.setAdapter(billsHistoryAdapter);
                    })
                    .onFailure(e -> AlertMessage.show(this, e.getMessage()))
                    .buildAndExecute();

        }

    }


    private boolean checkDateValid(DateTime dtFrom, DateTime dtTo) {
        long dtFromTicks = dtFrom.getMillis();
        long dtToTicks = dtTo.getMillis();

        if (dtFromTicks > dtToTicks) {
            AlertMessage.show(this, R.string.IncorrectStartEndDate);
            // Moves focus back to the start-date field, which has to change.
            etDateFrom.requestFocus();
            return false;
        }

        // Period may not be longer than 40 days
        long maxDiffTicks = Long.parseLong("3456000000");
        if (Math.abs(dtToTicks - dtFromTicks) > maxDiffTicks) {
            AlertMessage.show(this, R.string.MaxDayDiapason);
            return false;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the ButterKnife bindings so the view fields and click listeners no longer hold
        // this activity.
        mUnbinder.unbind();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class EventListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.etDateFrom:
                case R.id.etDateTo:
                    // The tapped field itself is passed in, so the picked date goes back into that
                    // same field.
                    MessageBox.showDatePiker(BillsHistoryActivity.this, (EditText) v);
                    break;
            }
        }
    }
}
