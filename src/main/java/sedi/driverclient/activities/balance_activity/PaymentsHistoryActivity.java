/*
 * Shows the driver's balance operations for a chosen range of days. onCreate binds the views,
 * fills both date fields with today's date and fills the spinner with three operation choices.
 * Tapping a date field opens a date picker that writes back into that field. The history button
 * validates and parses both dates, widens them to whole days and requests payments through
 * AsyncAction behind a progress dialog. The result is then shown with PaymentsHistoryAdapter, or a
 * not-found alert appears. The spinner position indexes both mOperationType and mOperationName, so
 * the two arrays must keep the same order.
 */
package sedi.driverclient.activities.balance_activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.ActionBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

import ru.dobrimir.driver.R;

import sedi.android.async.AsyncAction;
import sedi.android.async.ProgressDialogHelper;
import sedi.android.http_server_client.HttpServerManager;
import sedi.android.http_server_client.tansfer_objects.Payment;
import sedi.android.ui.AlertMessage;
import sedi.android.ui.MessageBox;
import sedi.android.ui.ToastHelper;
import sedi.driverclient.activities.base_activity.BaseActivity;

public class PaymentsHistoryActivity extends BaseActivity {
  private Context mContext;
  private Unbinder mUnbinder;
  @BindView(R.id.sbh_etStartDate) EditText etStartDate;
  @BindView(R.id.sbh_etFinishDate) EditText etFinishDate;
  @BindView(R.id.sbh_spnrOperationType) Spinner spnrOperationType;
  @BindView(R.id.sbh_lvHistoryList) ListView lvHistoryList;
  private EventListener eventListener = new EventListener();
  /**
   * Spinner labels, filled in onCreate from string resources: position 0 is all operations, 1 is
   * refills and 2 is charge-offs.
   */
  String[] mOperationType = null;
  /**
   * Operation names sent to the server, indexed by spinner position: position 1 sends
   * "balancerefill" and position 2 sends "chargeoff", matching the labels above.
   */
  String[] mOperationName = new String[] { "", "balancerefill", "chargeoff" };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_balance_history);
    mContext = this;
    setTitleInfo();
    // Binding must run before the listeners and initDataInUi below touch the annotated views,
    // which are null until then.
    mUnbinder = ButterKnife.bind(this);
    updateLocale();
    mOperationType = new String[] { getString(R.string.AllOperation), getString(R.string.WriteIn), getString(R.string.WriteOff) };

    // Both date fields share one listener, which tells them apart by view id.
    etStartDate.setOnClickListener(eventListener);
    etFinishDate.setOnClickListener(eventListener);

    initDataInUi();
  }

  private void initDataInUi() {
    DateTime now = DateTime.now();
    // Today's date is written with the same dd.MM.yyyy pattern that getBalanceHistory parses, so
    // the default values always parse.
    String currentTimeZoneTime = now.toString("dd.MM.yyyy");
    etStartDate.setText(currentTimeZoneTime);
    etFinishDate.setText(currentTimeZoneTime);

    ArrayAdapter<String> mAddressAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, mOperationType);
    mAddressAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    spnrOperationType.setAdapter(mAddressAdapter);
  }

  public void setTitleInfo() {
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setDisplayShowHomeEnabled(true);
      actionBar.setIcon(R.drawable.ic_white_edit_property);
      actionBar.setTitle(getString(R.string.AccountHistory));
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        return true;

      default:
        return super.onOptionsItemSelected(item);
    }

  }

  @OnClick(R.id.sbh_btnClose)
  public void close() {
    finish();
  }

  @OnClick(R.id.sbh_btnGetHistory)
  public void getHistory() {
    getBalanceHistory();
  }

  public void getBalanceHistory() {
    DateTime startDate;
    DateTime endDate;

    String startDateStr = etStartDate.getText().toString();
    if (TextUtils.isEmpty(startDateStr)) {
      AlertMessage.show(mContext, R.string.IncorrectStartEndDate);
      return;
    }
    // Parsing with a pattern that has no time part yields midnight of that day in the default
    // zone.
    startDate = DateTime.parse(startDateStr, DateTimeFormat.forPattern("dd.MM.yyyy"));
    if (startDate == null) {
      return;
    }
    // The start is pinned to 00:00 and the end below to 23:59, so the same day in both fields
    // requests that whole day up to 23:59:00.
    startDate = startDate.withHourOfDay(0).withMinuteOfHour(0);

    // The variable is reused for the finish date text.
    startDateStr = etFinishDate.getText().toString();
    if (TextUtils.isEmpty(startDateStr)) {
      AlertMessage.show(mContext, R.string.IncorrectStartEndDate);
      return;
    }
    endDate = DateTime.parse(startDateStr, DateTimeFormat.forPattern("dd.MM.yyyy"));
    if (endDate == null) {
      return;
    }
    endDate = endDate.withHourOfDay(23).withMinuteOfHour(59);
    // The selected spinner position is passed as an index into mOperationName.
    getBalanceData(startDate, endDate, spnrOperationType.getSelectedItemPosition());
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    mUnbinder.unbind();
  }

  private class EventListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.sbh_etStartDate:
        case R.id.sbh_etFinishDate:
          hideKeyboard();
          // The picker writes the chosen date into the tapped field, in the format parsed above.
          MessageBox.showDatePiker(mContext, (EditText) v);
          break;
        default:
          break;
      }
    }
  }

  private void getBalanceData(DateTime start, DateTime end, int operationType) {
    try {
      // The dialog shown here is hidden first thing in the callback, whatever the outcome.
      ProgressDialogHelper.show(this);
      AsyncAction.<Payment[]>run(
        () -> {
          HttpServerManager httpServer = HttpServerManager.GetInstance();
          // operationType indexes mOperationName; for example, position 2 sends "chargeoff".
          return httpServer.getPaymentHistory(start, end, mOperationName[operationType]);
        },
        (error, result) -> {
          ProgressDialogHelper.hide();
          // An error shows its message as a toast; an empty array clears the list so earlier
          // results disappear and shows an alert; otherwise the rows go to a new adapter.
          if (error != null) {
            ToastHelper.showShort(error.getMessage());
          } else if (result.length == 0) {
            lvHistoryList.setAdapter(null);
            AlertMessage.show(mContext, getString(R.string.BalanceHistoryNotFound));
          } else {
            lvHistoryList.setAdapter(new PaymentsHistoryAdapter(mContext, result));
          }
        }
      );
    } catch (Exception ex) {
      // Only exceptions thrown while starting the action arrive here.
      ex.printStackTrace();
    }
  }
}
