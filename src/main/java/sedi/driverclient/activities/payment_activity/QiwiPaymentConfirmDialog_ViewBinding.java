/*
 * Binds the dialog's phone field and message view and forwards taps on the confirm and cancel
 * buttons to onConfirmClick and onCancelClick. Both handlers are DebouncingOnClickListener
 * instances, which ignore a click that arrives right after another, so a quick double tap on
 * confirm does not run onConfirmClick twice. unbind() reverses all of it: it nulls the fields,
 * removes both click listeners and drops the button references.
 */
package sedi.driverclient.activities.payment_activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ru.dobrimir.driver.R;

public class QiwiPaymentConfirmDialog_ViewBinding implements Unbinder {
    private QiwiPaymentConfirmDialog target;

    /**
     * Kept only so unbind() can detach the confirm button's listener; the next field does the same
     * for the cancel button.
     */
    private View view7f090093;
    private View view7f090091;

    public QiwiPaymentConfirmDialog_ViewBinding(QiwiPaymentConfirmDialog target) {
        // Looks the views up under the dialog window's decor view, so the dialog's content view
        // must already be set.
        this(target, target.getWindow().getDecorView());
    }

    public QiwiPaymentConfirmDialog_ViewBinding(final QiwiPaymentConfirmDialog target, View source) {
        this.target = target;

        // Reused for both button lookups; each value is stored in its own field before the next
        // lookup overwrites it.
        View view;
        target.et_phone_number = Utils.findRequiredViewAsType(source, R.id.et_phone_number, "field 'et_phone_number'", EditText.class);
        target.tv_message = Utils.findRequiredViewAsType(source, R.id.tv_message, "field 'tv_message'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btn_confirm, "method 'onConfirmClick'");
        view7f090093 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onConfirmClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onCancelClick'");
        view7f090091 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCancelClick();
            }
        });
    }

    @Override
    public void unbind() {
        QiwiPaymentConfirmDialog target = this.target;
        // Calling unbind() twice throws, since target is null after the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.et_phone_number = null;
        target.tv_message = null;

        // Removing the listeners stops the buttons from calling into the dialog after unbinding.
        view7f090093.setOnClickListener(null);
        view7f090093 = null;
        view7f090091.setOnClickListener(null);
        view7f090091 = null;
    }
}
