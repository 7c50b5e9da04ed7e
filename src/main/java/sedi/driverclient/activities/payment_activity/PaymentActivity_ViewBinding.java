/*
 * Binds PaymentActivity's three view fields by id from a root view and clears them again in
 * unbind().
 */
package sedi.driverclient.activities.payment_activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.dobrimir.driver.R;

public class PaymentActivity_ViewBinding implements Unbinder {
    /**
     * Set in the constructor and nulled in unbind(); null marks that the bindings were already
     * cleared.
     */
    private PaymentActivity target;

    public PaymentActivity_ViewBinding(PaymentActivity target) {
        // The views are looked up under the window's decor view, so the activity's content view
        // must be set before this runs.
        this(target, target.getWindow().getDecorView());
    }

    public PaymentActivity_ViewBinding(PaymentActivity target, View source) {
        this.target = target;

        target.rv_pay_systems = Utils.findRequiredViewAsType(source, R.id.rv_pay_systems, "field 'rv_pay_systems'", RecyclerView.class);
        target.tv_currency = Utils.findRequiredViewAsType(source, R.id.tv_currency, "field 'tv_currency'", TextView.class);
        target.et_sum = Utils.findRequiredViewAsType(source, R.id.et_sum, "field 'et_sum'", EditText.class);
    }

    @Override
    public void unbind() {
        PaymentActivity target = this.target;
        // A second unbind() throws instead of nulling the fields again, since target is null after
        // the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rv_pay_systems = null;
        target.tv_currency = null;
        target.et_sum = null;
    }
}
