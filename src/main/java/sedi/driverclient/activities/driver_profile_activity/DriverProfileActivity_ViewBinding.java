/*
 * Binds the tab layout and view pager of DriverProfileActivity by id and clears them again on
 * unbind. The one-argument constructor searches the window's decor view, so it works only after
 * setContentView.
 */
package sedi.driverclient.activities.driver_profile_activity;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;

import ru.dobrimir.driver.R;

public class DriverProfileActivity_ViewBinding implements Unbinder {
    private DriverProfileActivity target;

    public DriverProfileActivity_ViewBinding(DriverProfileActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public DriverProfileActivity_ViewBinding(DriverProfileActivity target, View source) {
        this.target = target;

        target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tlTabs, "field 'mTabLayout'", TabLayout.class);
        target.vpView = Utils.findRequiredViewAsType(source, R.id.vpView, "field 'vpView'", ViewPager.class);
    }

    @Override
    public void unbind() {
        DriverProfileActivity target = this.target;
        // A second unbind throws rather than clearing the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTabLayout = null;
        target.vpView = null;
    }
}
