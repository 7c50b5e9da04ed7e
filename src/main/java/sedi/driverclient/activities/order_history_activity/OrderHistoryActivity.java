/*
 * Lets the driver pick a start day, an end day and order statuses, then loads that driver's order
 * history from the server and lists it. Tapping either date field opens a date picker that writes
 * dd.MM.yyyy text into it. The history button first checks both fields with validDateRange;
 * getDriverHistory then parses them into a whole-day range, turns the spinner selection into a
 * comma-separated status filter and runs the request as an async job. A non-empty result is
 * reversed and bound to the list through setHistory, while an empty or null one only shows a
 * toast.
 */
package sedi.driverclient.activities.order_history_activity;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.util.Collections;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

import ru.dobrimir.driver.R;

import sedi.android.async.MyAsyncTask.AsyncJob;
import sedi.android.http_server_client.HttpServerManager;
import sedi.android.http_server_client.tansfer_objects.OrderHistory;
import sedi.android.ui.MessageBox;
import sedi.android.ui.MultiSelectionSpinner;
import sedi.android.ui.ToastHelper;
import sedi.android.ui.adapters.OrderHistoryAdapter;
import sedi.android.utils.AlertException;
import sedi.android.utils.MyContextWrapper;
import sedi.android.utils.linq.QueryList;
import sedi.configuration.Prefs;
import sedi.driverclient.activities.base_activity.BaseActivity;

public class OrderHistoryActivity extends BaseActivity implements View.OnClickListener {

    private Button btnGetHistory;
    private Button btnClose;
    private EditText etStartDate;
    private EditText etFinishDate;
    private MultiSelectionSpinner spnrStatuses;
    /**
     * Status codes sent to the server. The spinner shows the localized order_history_status array,
     * and the same selected index picks the code here. Both arrays must therefore keep the same
     * order, and the resource array may hold no more entries than this one.
     */
    private String mOrderType[] = new String[]{"All", "WaitExecute", "WaitTaxi", "InWay", "NearCustomer", "Execute", "DoneOk", "DoneFail", "TryCancel", "Cancelled", "DoneNoClient", "DriverWaitCustomer", "WaitComplete"};
    /**
     * Rebuilt from scratch on every history request and then passed to the server call.
     */
    private String mSelectedTypeString = "";
    /**
     * Localized labels shown in the spinner. They are loaded in onCreate before initUiElements
     * hands them over.
     */
    private String mOrderTypeDesc[];

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_history);
        updateTitleInfoWithBack(R.drawable.ic_white_edit_property, R.string.OrderHistory);
        // Must run before initUiElements, which passes this array to the spinner.
        mOrderTypeDesc = getResources().getStringArray(R.array.order_history_status);
        initUiElements();
    }

    private void initUiElements() {
        //--------------------------
        etStartDate = (EditText) findViewById(R.id.etStartDate);
        etStartDate.setOnClickListener(this);
        // Both fields start at today in the same dd.MM.yyyy pattern that validDateRange and
        // getDriverHistory parse, so an untouched form requests just today.
        etStartDate.setText(DateTime.now().toString("dd.MM.yyyy"));

        etFinishDate = (EditText) findViewById(R.id.etEndDate);
        etFinishDate.setOnClickListener(this);
        etFinishDate.setText(DateTime.now().toString("dd.MM.yyyy"));

        spnrStatuses = findViewById(R.id.spnrStatuses);
        spnrStatuses.setItems(mOrderTypeDesc);
        // Index 0 is preselected. A request made without touching the spinner therefore stops the
        // filter loop at once and sends an empty status string.
        spnrStatuses.setSelection(0);
        //---------------------------
        btnGetHistory = (Button) findViewById(R.id.btnGetHistory);
        btnGetHistory.setOnClickListener(this);
        //----------------------------
        btnClose = (Button) findViewById(R.id.btnClose);
        btnClose.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            //-----------------------------------------------------------------------
            case R.id.btnClose:
                finish();
                break;
            //-----------------------------------------------------------------------
            case R.id.btnGetHistory:
                // The request goes out only when both dates pass the length and parse checks.
                if (validDateRange())
                    getDriverHistory();
                break;
            //-----------------------------------------------------------------------
            case R.id.etStartDate:
            case R.id.etEndDate:
                // Both date fields share one handler, and the picker fills whichever field was
                // tapped.
                MessageBox.showDatePiker(this, (EditText) view);
                break;
            //-----------------------------------------------------------------------

        }
    }

    private boolean validDateRange() {
        // A full dd.MM.yyyy string is ten characters long. Anything shorter can't be a complete
        // date and is rejected with a message before parsing is tried.
        if (etStartDate.getText().length() < 10 || etFinishDate.getText().length() < 10) {
            MessageBox.show(getString(R.string.IncorrectStartEndDate), null);
            return false;
        }

        DateTime dateTimeFrom = DateTime.parse(etStartDate.getText().toString(), DateTimeFormat.forPattern("dd.MM.yyyy"));
        if (dateTimeFrom == null) {
            ToastHelper.ShowError(305, "null");
            return false;
        } else
            dateTimeFrom.withHourOfDay(0).withMinuteOfHour(0);

        DateTime dateTimeTo = DateTime.parse(etFinishDate.getText().toString(), DateTimeFormat.forPattern("dd.MM.yyyy"));
        if (dateTimeTo == null) {
            ToastHelper.ShowError(306, "null");
            return false;
        } else
            dateTimeTo.withHourOfDay(23).withMinuteOfHour(59);

        return true;
    }

    private void getDriverHistory() {
        // The range covers whole days: it starts at 00:00 of the first day and ends at 23:59 of
        // the last, with seconds left at zero from parsing.
        DateTime dateTimeFrom = DateTime.parse(etStartDate.getText().toString(), DateTimeFormat.forPattern("dd.MM.yyyy")).withHourOfDay(0).withMinuteOfHour(0);
        DateTime dateTimeTo = DateTime.parse(etFinishDate.getText().toString(), DateTimeFormat.forPattern("dd.MM.yyyy")).withHourOfDay(23).withMinuteOfHour(59);

        // Reset first, because the field still holds the previous request's filter. Example:
        // selected indices 2 and 5 give "WaitTaxi,Execute". When index 0 comes up the loop stops,
        // so no codes after it are added.
        mSelectedTypeString = "";
        if (spnrStatuses.getSelectedIndicies().size() > 0) {
            for (Integer all : spnrStatuses.getSelectedIndicies()) {
                if (all == 0) break;
                mSelectedTypeString += mSelectedTypeString.length() > 0 ? "," : "";
                mSelectedTypeString += mOrderType[all];
            }
        }

        new AsyncJob.Builder<QueryList<OrderHistory>>()
                .withProgress(this, null)
                .doWork(() -> HttpServerManager.GetInstance().getOrdersHistory(dateTimeFrom, dateTimeTo, mSelectedTypeString))
                .onSuccess(history -> {
                    // Null and empty results both end in the toast, so the list is replaced only
                    // when there is something to show.
                    if (history != null && !history.isEmpty()) {
                        setHistory(history);
                    } else {
                        Toast.makeText(this, R.string.no_order_in_range_message, Toast.LENGTH_LONG).show();
                    }
                })
                .onFailure(exception -> AlertException.getInstance().showAlertMessage(this, exception))
                .buildAndExecute();
    }

    private void setHistory(QueryList<OrderHistory> driverHistory) {
        if (driverHistory == null) return;
        // Reverses the server list in place, so the adapter receives the same list object in the
        // opposite order.
        Collections.reverse(driverHistory);
        OrderHistoryAdapter adapter = new OrderHistoryAdapter(this, driverHistory);
        ((ListView) findViewById(R.id.lvHistory)).setAdapter(adapter);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the language from the LANGUAGE preference, so this screen's
        // resources, including the status labels, follow that setting.
        super.attachBaseContext(MyContextWrapper.wrap(newBase, Prefs.getString("LANGUAGE")));
    }

}
