/*
 * Connects a PaymentsHistoryActivity to its layout; ButterKnife.bind creates this object. The
 * constructor looks up the four annotated views by id, assigns them to the activity's fields and
 * attaches debounced click listeners that call getHistory and close. unbind reverses this by
 * nulling the fields and detaching the listeners; the activity calls it from onDestroy.
 */
package sedi.driverclient.activities.balance_activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ru.dobrimir.driver.R;

public class PaymentsHistoryActivity_ViewBinding implements Unbinder {
  private PaymentsHistoryActivity target;
  private View getHistoryView;
  private View closeView;

  public PaymentsHistoryActivity_ViewBinding(PaymentsHistoryActivity target) {
    // With only an activity given, its window decor view is the root searched for the ids.
    this(target, target.getWindow().getDecorView());
  }

  public PaymentsHistoryActivity_ViewBinding(PaymentsHistoryActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails with the quoted field name in its message if the id is missing
    // or the view has another type.
    target.etStartDate = Utils.findRequiredViewAsType(source, R.id.sbh_etStartDate, "field 'etStartDate'", EditText.class);
    target.etFinishDate = Utils.findRequiredViewAsType(source, R.id.sbh_etFinishDate, "field 'etFinishDate'", EditText.class);
    target.spnrOperationType = Utils.findRequiredViewAsType(source, R.id.sbh_spnrOperationType, "field 'spnrOperationType'", Spinner.class);
    target.lvHistoryList = Utils.findRequiredViewAsType(source, R.id.sbh_lvHistoryList, "field 'lvHistoryList'", ListView.class);
    view = Utils.findRequiredView(source, R.id.sbh_btnGetHistory, "method 'getHistory'");
    getHistoryView = view;
    // DebouncingOnClickListener drops a click that comes right after another one, so a quick
    // double tap starts a single history request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.getHistory();
      }
    });
    view = Utils.findRequiredView(source, R.id.sbh_btnClose, "method 'close'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close();
      }
    });
  }

  @Override
  public void unbind() {
    PaymentsHistoryActivity target = this.target;
    // A second unbind throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etStartDate = null;
    target.etFinishDate = null;
    target.spnrOperationType = null;
    target.lvHistoryList = null;

    // Detaching the listeners stops the views from keeping references to this binding and to the
    // activity.
    getHistoryView.setOnClickListener(null);
    getHistoryView = null;
    closeView.setOnClickListener(null);
    closeView = null;
  }
}
