/*
 * Binds the OfferPercentForm views and click handler, and clears them again. The constructor looks
 * up the edit field and the caption in the given view, each required and of the stated type, and
 * links the set-cost button to onSetCostClick. unbind sets these fields to null and removes the
 * listener.
 */
package sedi.driverclient;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ru.dobrimir.driver.R;

public class OfferPercentForm_ViewBinding implements Unbinder {
    private OfferPercentForm target;

    private View setCostButton;

    public OfferPercentForm_ViewBinding(OfferPercentForm target) {
        this(target, target.getWindow().getDecorView());
    }

    public OfferPercentForm_ViewBinding(final OfferPercentForm target, View source) {
        this.target = target;

        target.etCost = Utils.findRequiredViewAsType(source, R.id.bourseCostEdit, "field 'etCost'", EditText.class);
        target.tvMessage = Utils.findRequiredViewAsType(source, R.id.OrderIDCaption, "field 'tvMessage'", TextView.class);

        //SetCostButton
        setCostButton = Utils.findRequiredView(source, R.id.SetCostButton, "method 'onSetCostClick'");
        // The debouncing listener drops clicks that come too quickly after one another, so one tap
        // does not start two confirmations.
        setCostButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSetCostClick();
            }
        });
    }

    @Override
    public void unbind() {
        OfferPercentForm target = this.target;
        // A null target means unbind already ran, so a second call throws; the dialog's mUnbound
        // flag avoids this.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.etCost = null;
        target.tvMessage = null;

        setCostButton.setOnClickListener(null);
        setCostButton = null;
    }
}
