/*
 * Shows turnover for a date range together with a summary panel. onCreate binds the views, sets
 * both date fields to today and offers three filter choices: all, positive and negative. The
 * history button validates both dates, widens them to whole days and calls receiveTurnoverData,
 * which fetches a PaymentsTaxiLive in an AsyncJob with a waiting message. setTurnoverData filters
 * the returned payments by the chosen choice and fills the summary labels and values through the
 * label, info and comment helpers. It then hands the list to TaxiLiveBalanceHistoryAdapter. The
 * spinner position selects both the name sent to the server and the local filter type.
 */
package sedi.driverclient.activities.balance_activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

import ru.dobrimir.driver.R;

import sedi.android.async.MyAsyncTask.AsyncJob;
import sedi.android.http_server_client.HttpServerManager;
import sedi.android.net.transfer_object.PaymentTaxiLive;
import sedi.android.net.transfer_object.PaymentsTaxiLive;
import sedi.android.ui.AlertMessage;
import sedi.android.ui.MessageBox;
import sedi.android.ui.adapters.TaxiLiveBalanceHistoryAdapter;
import sedi.android.utils.linq.QueryList;
import sedi.driverclient.activities.base_activity.BaseActivity;

public class TaxiLiveBalanceHistoryActivity extends BaseActivity {
  private Context mContext;
  private Unbinder mUnbinder;
  @BindView(R.id.etStartDate) EditText etStartDate;
  @BindView(R.id.etFinishDate) EditText etFinishDate;
  @BindView(R.id.spnrType) Spinner spnrType;
  @BindView(R.id.rvList) RecyclerView rvList;

  /**
   * Summary panel, kept hidden until a non-empty result arrives.
   */
  @BindView(R.id.rlSummaryInfo) RelativeLayout rlSummaryInfo;

  @BindView(R.id.tvDateTime) TextView tvDateTimeFrom;
  @BindView(R.id.tvDateTimeTo) TextView tvDateTimeTo;

  @BindView(R.id.tvBalanceFrom) TextView tvBalanceFrom;
  @BindView(R.id.tvBalanceTo) TextView tvBalanceTo;

  @BindView(R.id.tvInfo_1) TextView tvInfo_1;
  @BindView(R.id.tvInfo_2) TextView tvInfo_2;
  @BindView(R.id.tvComment) TextView tvComment;

  @BindView(R.id.tvInfo_1_val) TextView tvInfo_1_val;
  @BindView(R.id.tvInfo_2_val) TextView tvInfo_2_val;

  private EventListener eventListener = new EventListener();
  String[] mOperationType = null;
  /**
   * Indexed by spinner position, in the same order as mOperationType: position 1 sends
   * "balancerefill" and position 2 sends "chargeoff".
   */
  String[] mOperationName = new String[] { "", "balancerefill", "chargeoff" };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_balance_history_taxilive);
    mContext = this;
    setTitleInfo();
    updateLocale();
    // Must come before the field accesses below, which are null until binding.
    mUnbinder = ButterKnife.bind(this);
    mOperationType = new String[] {
      getString(R.string.all_turnover),
      getString(R.string.positive_turnover),
      getString(R.string.negative_turnover) };

    etStartDate.setOnClickListener(eventListener);
    etFinishDate.setOnClickListener(eventListener);

    initDataInUi();
  }

  private void initDataInUi() {
    DateTime now = DateTime.now();
    String currentTimeZoneTime = now.toString("dd.MM.yyyy");
    etStartDate.setText(currentTimeZoneTime);
    etFinishDate.setText(currentTimeZoneTime);
    // The panel starts hidden, and the layout manager is set before any adapter is attached.
    rlSummaryInfo.setVisibility(View.GONE);
    rvList.setLayoutManager(new LinearLayoutManager(this));

    ArrayAdapter<String> mAddressAdapter = new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_item, mOperationType);
    mAddressAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    spnrType.setAdapter(mAddressAdapter);
  }

  public void setTitleInfo() {
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setDisplayShowHomeEnabled(true);
      actionBar.setIcon(R.drawable.ic_white_edit_property);
      actionBar.setTitle(getString(R.string.turnover));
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

  @OnClick(R.id.btnClose)
  public void close() {
    finish();
  }

  @OnClick(R.id.btnGetHistory)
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
    // Joda's parse throws IllegalArgumentException for text that does not match dd.MM.yyyy, such
    // as a missing year, and the user then gets the same alert as for empty input.
    try {
      startDate = DateTime.parse(startDateStr, DateTimeFormat.forPattern("dd.MM.yyyy"));
    } catch (IllegalArgumentException e) {
      AlertMessage.show(mContext, R.string.IncorrectStartEndDate);
      return;
    }
    if (startDate == null) {
      return;
    }
    // Pinned to 00:00 so the range starts at the beginning of the chosen day.
    startDate = startDate.withHourOfDay(0).withMinuteOfHour(0);

    startDateStr = etFinishDate.getText().toString();
    if (TextUtils.isEmpty(startDateStr)) {
      AlertMessage.show(mContext, R.string.IncorrectStartEndDate);
      return;
    }
    try {
      endDate = DateTime.parse(startDateStr, DateTimeFormat.forPattern("dd.MM.yyyy"));
    } catch (IllegalArgumentException e) {
      AlertMessage.show(mContext, R.string.IncorrectStartEndDate);
      return;
    }
    if (endDate == null) {
      return;
    }
    // Pinned to 23:59 so the range covers the finish day up to 23:59:00.
    endDate = endDate.withHourOfDay(23).withMinuteOfHour(59);

    receiveTurnoverData(startDate, endDate);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    mUnbinder.unbind();
  }

  private class EventListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
      int i = v.getId();
      if (i == R.id.etFinishDate || i == R.id.etStartDate) {
        hideKeyboard();
        MessageBox.showDatePiker(mContext, (EditText) v);
      }
    }
  }

  private void receiveTurnoverData(DateTime start, DateTime end) {
    // Read before the job starts, so the background work uses the choice made at click time and
    // never touches the spinner.
    String operationType = mOperationName[spnrType.getSelectedItemPosition()];

    new AsyncJob.Builder<PaymentsTaxiLive>()
      .withProgress(this, R.string.WaitingServerResponce)
      .doWork(() -> {
        HttpServerManager httpServer = HttpServerManager.GetInstance();
        return httpServer.getTurnoverData(start, end, operationType);
      })
      .onSuccess(result -> setTurnoverData(result))
      .onFailure(exception -> {
        AlertMessage.show(mContext, exception.getMessage());
      })
      .buildAndExecute();
  }

  private void setTurnoverData(PaymentsTaxiLive payments) {
    // Cleared first so that an empty reply never leaves the previous result on screen.
    rvList.setAdapter(null);
    rlSummaryInfo.setVisibility(View.GONE);

    // A null wrapper, a null array and a zero-length array all count as no data.
    if (payments == null || payments.getPayments() == null || payments.getPayments().length <= 0) {
      AlertMessage.show(mContext, R.string.missing_turnover_data_message);
      return;
    }
    // Spinner position 0 maps to All, 1 maps to Positive, and 2 or any other value above 1 maps to
    // Negative.
    PaymentsTaxiLive.Type type = PaymentsTaxiLive.Type.All;
    int sel = spnrType.getSelectedItemPosition();
    if (sel > 0)
      type = sel == 1 ? PaymentsTaxiLive.Type.Positive : PaymentsTaxiLive.Type.Negative;

    // The server already receives the operation name, but the list is filtered again here by
    // comparing each payment's isPositive type with the chosen Type; for All the list is kept
    // whole.
    QueryList<PaymentTaxiLive> paymentList = new QueryList<>(payments.getPayments());
    if (!type.equals(PaymentsTaxiLive.Type.All)) {
      final PaymentsTaxiLive.Type filterType = type;
      paymentList = paymentList.Where(payment -> payment.isPositive() == filterType);
    }

    // Made visible only after the empty check has passed.
    rlSummaryInfo.setVisibility(View.VISIBLE);

    tvDateTimeFrom.setText(etFinishDate.getText());
    tvDateTimeTo.setText(etStartDate.getText());

    // Both balance lines put the same prefix before strings supplied by the server.
    tvBalanceFrom.setText("Saldo: ".concat(payments.getSaldo()));
    tvBalanceTo.setText("Saldo: ".concat(payments.getBalanceBefore()));

    // Labels and values change with the filter, because each helper below switches on the same
    // Type.
    tvInfo_1.setText(getFirstLabel(type));
    tvInfo_2.setText(getSecondLabel(type));
    tvInfo_1_val.setText(getInfo1Value(type, payments));
    tvInfo_2_val.setText(getInfo2Value(type, payments));
    tvComment.setText(getComment(type));

    // A new adapter is built on each fetch from the possibly filtered list.
    rvList.setAdapter(new TaxiLiveBalanceHistoryAdapter(paymentList));
    rvList.invalidate();
  }

  /**
   * Comment text for each filter; All falls to the default branch.
   */
  private String getComment(PaymentsTaxiLive.Type type) {
    switch (type) {
      case Positive:
        return "Alle bisherigen Aufladungen";
      case Negative:
        return "Alle bisherigen Einnahmen";
      default:
        return "Alle bisherigen Umsätze";
    }
  }

  /**
   * The default case covers All: for example, a negative saldo sum "12.50" and a negative sum
   * "-30.00" give "12.50 (30.00)", since replace removes every minus sign, not just a leading one.
   */
  private String getInfo1Value(PaymentsTaxiLive.Type type, PaymentsTaxiLive payments) {
    switch (type) {
      case Positive:
        return payments.getTotalPaymentSumPositive();
      case Negative:
        return payments.getTotalPaymentSumSaldoNegative();
      default:
        return String.format("%s (%s)", payments.getTotalPaymentSumSaldoNegative(), payments.getTotalPaymentSumNegative().replace("-", ""));
    }
  }

  /**
   * Positive puts a plus before the positive saldo sum, Negative strips the minus signs from the
   * negative sum, and All turns, for example, "8" and "20" into "+8 (20)".
   */
  private String getInfo2Value(PaymentsTaxiLive.Type type, PaymentsTaxiLive payments) {
    switch (type) {
      case Positive:
        return "+".concat(payments.getTotalPaymentSumSaldoPositive());
      case Negative:
        return payments.getTotalPaymentSumNegative().replace("-", "");
      default:
        return String.format("+%s (%s)", payments.getTotalPaymentSumSaldoPositive(), payments.getTotalPaymentSumPositive());
    }
  }

  /**
   * Only Negative has its own label; Positive and All share the default.
   */
  private String getSecondLabel(PaymentsTaxiLive.Type type) {
    switch (type) {
      case Negative:
        return "Gesamtgebühren: ";
      default:
        return "Gesamtumsatzguthaben: ";
    }
  }

  /**
   * Only Positive has its own label; Negative and All share the default.
   */
  private String getFirstLabel(PaymentsTaxiLive.Type type) {
    switch (type) {
      case Positive:
        return "Alle Aufladungen:";
      default:
        return "Gesamtumsätze:";
    }
  }
}
