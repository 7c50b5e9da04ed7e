/*
 * Looks up the activity's tab layout and view pager by id and stores them in its fields, then
 * clears them again on unbind; a missing view, or one of the wrong type, makes the lookup fail at
 * once.
 */
package sedi.driverclient.activities.car_editor;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;

import ru.dobrimir.driver.R;

public class CarEditorActivity_ViewBinding implements Unbinder {
  private CarEditorActivity target;

  public CarEditorActivity_ViewBinding(CarEditorActivity target) {
    // With no explicit root, the window's decor view is searched, so the content view must already
    // be set.
    this(target, target.getWindow().getDecorView());
  }

  public CarEditorActivity_ViewBinding(CarEditorActivity target, View source) {
    this.target = target;

    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    CarEditorActivity target = this.target;
    // A second unbind is refused, so each binding object can clear its target only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabLayout = null;
    target.viewPager = null;
  }
}
