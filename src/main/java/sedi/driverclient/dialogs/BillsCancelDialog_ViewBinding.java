/*
 * Connects the close button of a BillsCancelDialog to its onCloseClick method, and removes that
 * connection on unbind. The one-argument constructor searches the dialog window's decor view for
 * the button. unbind may run only once.
 */
package sedi.driverclient.dialogs;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ru.dobrimir.driver.R;

public class BillsCancelDialog_ViewBinding implements Unbinder {
    private BillsCancelDialog target;

    private View view2131296349;

    public BillsCancelDialog_ViewBinding(BillsCancelDialog target) {
        // The whole window decor view is the search root, so the content view must already be set
        // when binding happens.
        this(target, target.getWindow().getDecorView());
    }

    public BillsCancelDialog_ViewBinding(final BillsCancelDialog target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.btnClose, "method 'onCloseClick'");
        view2131296349 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCloseClick();
            }
        });
    }

    @Override
    public void unbind() {
        // A second unbind throws instead of passing silently, because the first call cleared
        // target.
        if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        view2131296349.setOnClickListener(null);
        view2131296349 = null;
    }
}
