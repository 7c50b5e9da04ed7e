/*
 * Connects a FragmentSettingNavigation instance to its inflated layout. The constructor assigns
 * each required view to the fragment's fields and routes save button clicks to save; unbind
 * reverses both.
 */
package sedi.driverclient.activities.settings;

import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ru.dobrimir.driver.R;

public class FragmentSettingNavigation_ViewBinding implements Unbinder {
  private FragmentSettingNavigation target;

  private View view2131296283;

  public FragmentSettingNavigation_ViewBinding(final FragmentSettingNavigation target,
      View source) {
    this.target = target;

    View view;
    // Each lookup throws IllegalStateException naming the field when the layout lacks the id or
    // the view has another type.
    target.spnrMapType = Utils.findRequiredViewAsType(source, R.id.spnrMapType, "field 'spnrMapType'", Spinner.class);
    target.spnrNavigationType = Utils.findRequiredViewAsType(source, R.id.spnrNavigationType, "field 'spnrNavigationType'", Spinner.class);
    target.cb_show_only_first_point = Utils.findRequiredViewAsType(source, R.id.cb_show_only_first_point, "field 'cb_show_only_first_point'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.SaveSettingsButton, "method 'save'");
    view2131296283 = view;
    // The debouncing listener collapses rapid repeat taps into one save call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.save();
      }
    });
  }

  @Override
  public void unbind() {
    FragmentSettingNavigation target = this.target;
    // A second unbind fails here instead of running silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.spnrMapType = null;
    target.spnrNavigationType = null;
    target.cb_show_only_first_point = null;

    view2131296283.setOnClickListener(null);
    view2131296283 = null;
  }
}
