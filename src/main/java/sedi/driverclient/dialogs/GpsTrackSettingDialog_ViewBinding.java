/*
 * Binds a GpsTrackSettingDialog to its views: the accuracy EditText, the equality CheckBox, and
 * the save button, whose clicks call onSaveClick. The dialog constructor reads both fields right
 * after binding, so they must be assigned here first. unbind clears the two fields and the click
 * listener, and it can run only once.
 */
package sedi.driverclient.dialogs;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ru.dobrimir.driver.R;

public class GpsTrackSettingDialog_ViewBinding implements Unbinder {
    private GpsTrackSettingDialog target;

    private View view2131296378;

    public GpsTrackSettingDialog_ViewBinding(GpsTrackSettingDialog target) {
        this(target, target.getWindow().getDecorView());
    }

    public GpsTrackSettingDialog_ViewBinding(final GpsTrackSettingDialog target, View source) {
        this.target = target;

        View view;
        // Each lookup throws if the id is missing or the view has another type, and the message
        // names the field.
        target.etAccuracy = Utils.findRequiredViewAsType(source, R.id.etAccuracy, "field 'etAccuracy'", EditText.class);
        target.cbEquality = Utils.findRequiredViewAsType(source, R.id.cbEquality, "field 'cbEquality'", CheckBox.class);
        view = Utils.findRequiredView(source, R.id.btnSave, "method 'onSaveClick'");
        view2131296378 = view;
        // Clicks are debounced, so a quick double tap saves only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSaveClick();
            }
        });
    }

    @Override
    public void unbind() {
        GpsTrackSettingDialog target = this.target;
        // Guards against a second unbind, since the first call cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.etAccuracy = null;
        target.cbEquality = null;

        view2131296378.setOnClickListener(null);
        view2131296378 = null;
    }
}
