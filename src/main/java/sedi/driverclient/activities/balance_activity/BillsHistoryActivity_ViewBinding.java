/*
 * Connects BillsHistoryActivity's annotated fields and click methods to views in its layout, and
 * undoes that in unbind. The constructor looks up the two date fields and the bills list by id,
 * then sets debounced click listeners on btnGetBills and btnClose that call getBillsAction and
 * close. The two clicked views are kept in fields so unbind can remove their listeners. unbind
 * works once: it nulls the target's fields, and a second call throws IllegalStateException.
 */
package sedi.driverclient.activities.balance_activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ru.dobrimir.driver.R;

public class BillsHistoryActivity_ViewBinding implements Unbinder {
    private BillsHistoryActivity target;

    private View view2131296361;
    private View view2131296349;

    @UiThread
    public BillsHistoryActivity_ViewBinding(BillsHistoryActivity target) {
        // Uses the window's decor view as the root for every view lookup.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public BillsHistoryActivity_ViewBinding(final BillsHistoryActivity target, View source) {
        this.target = target;

        View view;
        // A lookup throws if the view is missing or has another type, and the quoted text names
        // the field in that error.
        target.etDateFrom = Utils.findRequiredViewAsType(source, R.id.etDateFrom, "field 'etDateFrom'", EditText.class);
        target.etDateTo = Utils.findRequiredViewAsType(source, R.id.etDateTo, "field 'etDateTo'", EditText.class);
        target.lvBills = Utils.findRequiredViewAsType(source, R.id.lvBills, "field 'lvBills'", ListView.class);
        view = Utils.findRequiredView(source, R.id.btnGetBills, "method 'getBillsAction'");
        view2131296361 = view;
        // ButterKnife's debouncing listener ignores a quick repeated tap, so a double tap starts
        // only one request.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.getBillsAction();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnClose, "method 'close'");
        view2131296349 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.close();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        BillsHistoryActivity target = this.target;
        // Setting target to null first makes any later call fail here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.etDateFrom = null;
        target.etDateTo = null;
        target.lvBills = null;

        // Removing the listeners drops the anonymous classes that hold a reference to the
        // activity.
        view2131296361.setOnClickListener(null);
        view2131296361 = null;
        view2131296349.setOnClickListener(null);
        view2131296349 = null;
    }
}
