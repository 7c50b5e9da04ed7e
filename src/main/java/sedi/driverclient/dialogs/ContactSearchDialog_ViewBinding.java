/*
 * Connects a ContactSearchDialog to its views: it assigns the name field and sends clicks on the
 * search button to onSearchButtonClick. unbind reverses both steps by nulling the field and
 * detaching the click listener. It can run only once and throws if called again.
 */
package sedi.driverclient.dialogs;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ru.dobrimir.driver.R;

public class ContactSearchDialog_ViewBinding implements Unbinder {
    private ContactSearchDialog target;

    private View view2131296380;

    public ContactSearchDialog_ViewBinding(ContactSearchDialog target) {
        this(target, target.getWindow().getDecorView());
    }

    public ContactSearchDialog_ViewBinding(final ContactSearchDialog target, View source) {
        this.target = target;

        View view;
        // Throws an exception that names the field if the layout has no view with this id or the
        // view is not an EditText.
        target.etName = Utils.findRequiredViewAsType(source, R.id.etName, "field 'etName'", EditText.class);
        view = Utils.findRequiredView(source, R.id.btnSearch, "method 'onSearchButtonClick'");
        view2131296380 = view;
        // DebouncingOnClickListener drops clicks that arrive too close together, so a double tap
        // starts only one search.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSearchButtonClick();
            }
        });
    }

    @Override
    public void unbind() {
        // A local copy keeps the target reachable, so its field can still be nulled after
        // this.target is cleared.
        ContactSearchDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.etName = null;

        view2131296380.setOnClickListener(null);
        view2131296380 = null;
    }
}
