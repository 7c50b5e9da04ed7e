/*
 * Looks up the views of TaxiLiveBalanceHistoryActivity in an inflated layout, stores them in the
 * activity's fields, and sends clicks on two buttons to the activity's getHistory and close
 * methods. The constructor does every lookup at once, and ButterKnife's Utils throws if a required
 * view is missing, so the layout ids and these lookups must stay in step. unbind undoes the work
 * by nulling each field and removing both click listeners, and it can run only once per binding
 * object.
 */
package sedi.driverclient.activities.balance_activity;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ru.dobrimir.driver.R;

public class TaxiLiveBalanceHistoryActivity_ViewBinding implements Unbinder {
    /**
     * Activity being bound. unbind sets it to null, which is how a second unbind call is detected.
     */
    private TaxiLiveBalanceHistoryActivity target;

    /**
     * Button views are kept only so that unbind can remove their click listeners.
     */
    private View btnGet;
    private View btnClose;

    /**
     * Uses the window's decor view as the root, so the activity must have set its content view
     * before this runs.
     */
    public TaxiLiveBalanceHistoryActivity_ViewBinding(TaxiLiveBalanceHistoryActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public TaxiLiveBalanceHistoryActivity_ViewBinding(final TaxiLiveBalanceHistoryActivity target, View source) {
        this.target = target;

        target.etStartDate = Utils.findRequiredViewAsType(source, R.id.etStartDate, "field 'etStartDate'", EditText.class);
        target.etFinishDate = Utils.findRequiredViewAsType(source, R.id.etFinishDate, "field 'etFinishDate'", EditText.class);
        target.spnrType = Utils.findRequiredViewAsType(source, R.id.spnrType, "field 'spnrType'", Spinner.class);
        target.rvList = Utils.findRequiredViewAsType(source, R.id.rvList, "field 'rvList'", RecyclerView.class);
        target.rlSummaryInfo = Utils.findRequiredViewAsType(source, R.id.rlSummaryInfo, "field 'rlSummaryInfo'", RelativeLayout.class);
        target.tvBalanceFrom = Utils.findRequiredViewAsType(source, R.id.tvBalanceFrom, "field 'tvBalanceFrom'", TextView.class);
        // The tvDateTimeFrom field is filled from the view with id tvDateTime, not from an id that
        // matches the field name.
        target.tvDateTimeFrom = Utils.findRequiredViewAsType(source, R.id.tvDateTime, "field 'tvDateTimeFrom'", TextView.class);
        target.tvInfo_1 = Utils.findRequiredViewAsType(source, R.id.tvInfo_1, "field 'tvInfo_1'", TextView.class);
        target.tvInfo_2 = Utils.findRequiredViewAsType(source, R.id.tvInfo_2, "field 'tvInfo_2'", TextView.class);
        target.tvInfo_1_val = Utils.findRequiredViewAsType(source, R.id.tvInfo_1_val, "field 'tvInfo_1_val'", TextView.class);
        target.tvInfo_2_val = Utils.findRequiredViewAsType(source, R.id.tvInfo_2_val, "field 'tvInfo_2_val'", TextView.class);
        target.tvComment = Utils.findRequiredViewAsType(source, R.id.tvComment, "field 'tvComment'", TextView.class);
        target.tvDateTimeTo = Utils.findRequiredViewAsType(source, R.id.tvDateTimeTo, "field 'tvDateTimeTo'", TextView.class);
        target.tvBalanceTo = Utils.findRequiredViewAsType(source, R.id.tvBalanceTo, "field 'tvBalanceTo'", TextView.class);

        View view;
        view = Utils.findRequiredView(source, R.id.btnGet, "method 'getHistory'");
        btnGet = view;
        // DebouncingOnClickListener ignores a click that arrives right after another one, so a
        // quick double tap calls getHistory only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.getHistory();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnClose, "method 'close'");
        btnClose = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.close();
            }
        });
    }

    @Override
    public void unbind() {
        TaxiLiveBalanceHistoryActivity target = this.target;
        // A second call finds target already null and throws instead of quietly doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields so that the binding no longer holds the activity.
        this.target = null;

        target.etStartDate = null;
        target.etFinishDate = null;
        target.spnrType = null;
        target.rvList = null;
        target.rlSummaryInfo = null;
        target.tvBalanceFrom = null;
        target.tvDateTimeFrom = null;
        target.tvInfo_1 = null;
        target.tvInfo_2 = null;
        target.tvInfo_1_val = null;
        target.tvInfo_2_val = null;
        target.tvComment = null;
        target.tvDateTimeTo = null;
        target.tvBalanceTo = null;

        // The listeners capture the activity, so they are detached to stop the button views from
        // keeping it reachable.
        btnGet.setOnClickListener(null);
        btnGet = null;
        btnClose.setOnClickListener(null);
        btnClose = null;
    }
}
