/*
 * Connects a PhoneConfirmationDialog to its two edit fields and its send button. The fields are
 * filled from a root view, clicks on the button go to onSendBtnClick, and unbind clears both once.
 */
package sedi.driverclient.dialogs;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ru.dobrimir.driver.R;

public class PhoneConfirmationDialog_ViewBinding implements Unbinder {
    private PhoneConfirmationDialog target;

    private View view7f0a006d;

    /**
     * The dialog window's decor view serves as the root, so the content view must already be set
     * before binding, as the dialog's constructor does.
     */
    public PhoneConfirmationDialog_ViewBinding(PhoneConfirmationDialog target) {
        this(target, target.getWindow().getDecorView());
    }

    public PhoneConfirmationDialog_ViewBinding(final PhoneConfirmationDialog target, View source) {
        this.target = target;

        View view;
        // A missing id or a view of another type makes these lookups throw while the dialog is
        // being built.
        target.etPhone = Utils.findRequiredViewAsType(source, R.id.etPhone, "field 'etPhone'", EditText.class);
        target.etCode = Utils.findRequiredViewAsType(source, R.id.etCode, "field 'etCode'", EditText.class);
        view = Utils.findRequiredView(source, R.id.btnSend, "method 'onSendBtnClick'");
        view7f0a006d = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSendBtnClick();
            }
        });
    }

    @Override
    public void unbind() {
        PhoneConfirmationDialog target = this.target;
        // Nulling the target first makes a repeated unbind throw instead of clearing released
        // views again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.etPhone = null;
        target.etCode = null;

        view7f0a006d.setOnClickListener(null);
        view7f0a006d = null;
    }
}
