/*
 * Ties FragmentSettingDesign to its inflated layout. The constructor fills the night-mode
 * checkbox, both seek bars and both preview views by id and routes clicks on the save button to
 * save, and unbind nulls those fields and detaches the listener.
 */
package sedi.driverclient.activities.settings;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ru.dobrimir.driver.R;

public class FragmentSettingDesign_ViewBinding implements Unbinder {
  private FragmentSettingDesign target;

  /**
   * Holds the save button so that unbind can remove its listener.
   */
  private View view7f09001b;

  public FragmentSettingDesign_ViewBinding(final FragmentSettingDesign target, View source) {
    this.target = target;

    View view;
    target.cbNightMode = Utils.findRequiredViewAsType(source, R.id.nightMode, "field 'cbNightMode'", CheckBox.class);
    target.sbTextSize = Utils.findRequiredViewAsType(source, R.id.sbFontSize, "field 'sbTextSize'", SeekBar.class);
    target.sbButtonTextSize = Utils.findRequiredViewAsType(source, R.id.sbButtonFontSize, "field 'sbButtonTextSize'", SeekBar.class);
    target.tvTestText = Utils.findRequiredViewAsType(source, R.id.tv_exempleSize, "field 'tvTestText'", TextView.class);
    target.btnTestText = Utils.findRequiredViewAsType(source, R.id.btnTestFontButton, "field 'btnTestText'", Button.class);
    // The description string names the target method, so an error for a missing button says which
    // binding failed.
    view = Utils.findRequiredView(source, R.id.SaveSettingsButton, "method 'save'");
    view7f09001b = view;
    // The debouncing listener filters rapid repeat clicks, so one double tap does not run save
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.save();
      }
    });
  }

  @Override
  public void unbind() {
    FragmentSettingDesign target = this.target;
    // Once target is null the bindings are already gone, so a repeated unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cbNightMode = null;
    target.sbTextSize = null;
    target.sbButtonTextSize = null;
    target.tvTestText = null;
    target.btnTestText = null;

    view7f09001b.setOnClickListener(null);
    view7f09001b = null;
  }
}
