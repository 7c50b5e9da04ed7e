/*
 * Connects a DriverInfoFragment to the views of its inflated layout. The constructor looks up each
 * widget by id, stores it in the fragment's fields and wires the photo button's click to
 * fabTakePhotoOnClick, while unbind clears all of it again. The constructor needs a view whose
 * layout is already inflated, and unbind may run only once afterwards.
 */
package sedi.driverclient.activities.driver_profile_activity;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import ru.dobrimir.driver.R;

public class DriverInfoFragment_ViewBinding implements Unbinder {
    private DriverInfoFragment target;

    /**
     * Kept so that unbind can detach the click listener from the photo button.
     */
    private View viewFabTakePhoto;

    public DriverInfoFragment_ViewBinding(DriverInfoFragment target, View source) {
        this.target = target;

        View view;
        // Each lookup fails at once if the id is missing from the layout or the view is not of the
        // requested type, and the quoted text names the field in that error.
        target.etOtherLang = Utils.findRequiredViewAsType(source, R.id.etOtherLang, "field 'etOtherLang'", EditText.class);
        target.spnrFirstLang = Utils.findRequiredViewAsType(source, R.id.spnrFirstLang, "field 'spnrFirstLang'", Spinner.class);
        target.etName = Utils.findRequiredViewAsType(source, R.id.etName, "field 'etName'", EditText.class);
        target.etSecondName = Utils.findRequiredViewAsType(source, R.id.etSecondName, "field 'etSecondName'", EditText.class);
        target.etAddress = Utils.findRequiredViewAsType(source, R.id.etAddress, "field 'etAddress'", EditText.class);
        target.etPhoneNumber = Utils.findRequiredViewAsType(source, R.id.etPhoneNumber, "field 'etPhoneNumber'", EditText.class);
        target.etEmail = Utils.findRequiredViewAsType(source, R.id.etEmail, "field 'etEmail'", EditText.class);
        target.etMwst = Utils.findRequiredViewAsType(source, R.id.etMwst, "field 'etMwst'", EditText.class);
        target.civPhoto = Utils.findRequiredViewAsType(source, R.id.civPhoto, "field 'civPhoto'", CircleImageView.class);
        view = Utils.findRequiredView(source, R.id.fabTakePhoto, "method 'fabTakePhotoOnClick'");
        viewFabTakePhoto = view;
        // The debouncing listener drops a click that arrives right after another one, so a double
        // tap does not call fabTakePhotoOnClick twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.fabTakePhotoOnClick();
            }
        });
    }

    @Override
    public void unbind() {
        DriverInfoFragment target = this.target;
        // Clearing target first makes a second unbind throw instead of touching the fragment
        // again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.etOtherLang = null;
        target.spnrFirstLang = null;
        target.etName = null;
        target.etSecondName = null;
        target.etAddress = null;
        target.etPhoneNumber = null;
        target.etEmail = null;
        target.etMwst = null;
        target.civPhoto = null;

        viewFabTakePhoto.setOnClickListener(null);
        viewFabTakePhoto = null;
    }
}
