/*
 * Connects UserCenterFragment to its inflated layout. The constructor finds each required view by
 * id, stores three of them in the fragment's button fields and routes clicks on all five to the
 * fragment's handler methods. It keeps its own reference to every clickable view so that unbind
 * can detach the listeners later. unbind may run only once: it nulls the fragment fields and its
 * own references and clears the listeners, so the fragment stops receiving clicks from a destroyed
 * view.
 */
package sedi.driverclient.activities.GroupingActivity;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ru.dobrimir.driver.R;

public class UserCenterFragment_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until the first unbind; the null check in unbind uses it to
     * detect a second call.
     */
    private UserCenterFragment target;

    private View driverProfileClickView;
    private View photocontrolClickView;
    private View carListClickView;
    private View balanceClickView;
    private View removeUserClickView;

    public UserCenterFragment_ViewBinding(final UserCenterFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails when the id is missing from the layout; the description string
        // names the field and method in that failure message.
        view = Utils.findRequiredView(source, R.id.btnDriverProfile, "field 'btnDriverProfile' and method 'showDriverProfileActivity'");
        target.btnDriverProfile = Utils.castView(view, R.id.btnDriverProfile, "field 'btnDriverProfile'", Button.class);
        driverProfileClickView = view;
        // DebouncingOnClickListener drops clicks that arrive too soon after a previous one, so a
        // quick double tap does not run the handler twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.showDriverProfileActivity();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnPhotocontrol, "field 'btnPhotocontrol' and method 'requestPhotocontrol'");
        target.btnPhotocontrol = Utils.castView(view, R.id.btnPhotocontrol, "field 'btnPhotocontrol'", Button.class);
        photocontrolClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.requestPhotocontrol();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnCarList, "field 'btnCarList' and method 'showCarListActivity'");
        target.btnCarList = Utils.castView(view, R.id.btnCarList, "field 'btnCarList'", Button.class);
        carListClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.showCarListActivity();
            }
        });
        // The balance and remove-user buttons have no field in the fragment, only a click handler,
        // so only this binding keeps a reference to their views.
        balanceClickView = Utils.findRequiredView(source, R.id.btnBalance, "method 'showPartnerActivity'");
        balanceClickView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.showPartnerActivity();
            }
        });
        removeUserClickView = Utils.findRequiredView(source, R.id.btnRemoveUser, "method 'removeDriverFromDevice'");
        removeUserClickView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.removeDriverFromDevice();
            }
        });
    }

    @Override
    public void unbind() {
        UserCenterFragment target = this.target;
        // A second call throws here instead of going on, because the view references below would
        // already be null.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared first, so the guard above fires on any later call.
        this.target = null;

        target.btnDriverProfile = null;
        target.btnPhotocontrol = null;
        target.btnCarList = null;

        // Each listener is removed before its reference is dropped, so the view no longer holds
        // the fragment through the anonymous listener.
        driverProfileClickView.setOnClickListener(null);
        driverProfileClickView = null;
        photocontrolClickView.setOnClickListener(null);
        photocontrolClickView = null;
        carListClickView.setOnClickListener(null);
        carListClickView = null;
        balanceClickView.setOnClickListener(null);
        balanceClickView = null;
        removeUserClickView.setOnClickListener(null);
        removeUserClickView = null;
    }
}
