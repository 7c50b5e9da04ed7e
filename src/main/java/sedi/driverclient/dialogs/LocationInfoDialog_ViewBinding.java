/*
 * Connects a LocationInfoDialog to its layout. The constructor looks up seven text views under a
 * given root view, stores them in the dialog's fields, and sends clicks on the close button to
 * onCloseClick. unbind undoes this by nulling those fields and removing the listener, and it may
 * run only once.
 */
package sedi.driverclient.dialogs;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ru.dobrimir.driver.R;

public class LocationInfoDialog_ViewBinding implements Unbinder {
    private LocationInfoDialog target;

    private View view7f0a00e7;

    public LocationInfoDialog_ViewBinding(final LocationInfoDialog target, View source) {
        this.target = target;

        View view;
        // Each lookup throws if the id is missing under source or the view is not a TextView, so
        // the layout must hold all seven ids.
        target.tvDateTime = Utils.findRequiredViewAsType(source, R.id.tv_date_time, "field 'tvDateTime'", TextView.class);
        target.tvStartDatetime = Utils.findRequiredViewAsType(source, R.id.tv_start_date_time, "field 'tvStartDatetime'", TextView.class);
        target.tvSpeed = Utils.findRequiredViewAsType(source, R.id.tv_speed, "field 'tvSpeed'", TextView.class);
        target.tvLocation = Utils.findRequiredViewAsType(source, R.id.tv_location, "field 'tvLocation'", TextView.class);
        target.tvAccuracy = Utils.findRequiredViewAsType(source, R.id.tv_accuracy, "field 'tvAccuracy'", TextView.class);
        target.tvProvider = Utils.findRequiredViewAsType(source, R.id.tv_provider, "field 'tvProvider'", TextView.class);
        target.tvDistanceDifference = Utils.findRequiredViewAsType(source, R.id.tv_difference_distance, "field 'tvDistanceDifference'", TextView.class);
        // The button is kept in a field only so that unbind can later detach its listener.
        view = Utils.findRequiredView(source, R.id.btn_close, "method 'onCloseClick'");
        view7f0a00e7 = view;
        // The debouncing listener drops taps that arrive before the previous one is processed, so
        // a quick double tap reaches onCloseClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCloseClick();
            }
        });
    }

    @Override
    public void unbind() {
        LocationInfoDialog target = this.target;
        // The target is cleared first, so a second call sees null and throws instead of touching
        // views that were already released.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvDateTime = null;
        target.tvStartDatetime = null;
        target.tvSpeed = null;
        target.tvLocation = null;
        target.tvAccuracy = null;
        target.tvProvider = null;
        target.tvDistanceDifference = null;

        view7f0a00e7.setOnClickListener(null);
        view7f0a00e7 = null;
    }
}
