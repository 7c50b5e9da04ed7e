/*
 * ButterKnife binding for AdvanceCostDialog: it assigns the two view fields and routes save clicks
 * to onSaveButtonClick. unbind reverses both, which is why the button is kept so its listener can
 * be removed.
 */
package sedi.driverclient;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ru.dobrimir.driver.R;

public class AdvanceCostDialog_ViewBinding implements Unbinder {
    private AdvanceCostDialog target;

    private View btnSave;

    public AdvanceCostDialog_ViewBinding(AdvanceCostDialog target) {
        // Without an explicit root, views are searched in the dialog window's decor view.
        this(target, target.getWindow().getDecorView());
    }

    public AdvanceCostDialog_ViewBinding(final AdvanceCostDialog target, View source) {
        this.target = target;

        target.etAdvanceSum = Utils.findRequiredViewAsType(source, R.id.etAdvanceSum, "field 'etAdvanceSum'", EditText.class);
        target.tvCurrency = Utils.findRequiredViewAsType(source, R.id.tvCurrency, "field 'tvCurrency'", TextView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.btnSave, "method 'onSaveButtonClick'");
        btnSave = view;
        // The debouncing listener drops rapid repeat clicks, so one tap saves once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSaveButtonClick();
            }
        });
    }

    @Override
    public void unbind() {
        AdvanceCostDialog target = this.target;
        // AdvanceCostDialog.dismiss calls unbind, so dismissing that dialog twice would reach this
        // throw.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.etAdvanceSum = null;
        target.tvCurrency = null;

        btnSave.setOnClickListener(null);
        btnSave = null;
    }
}
