/*
 * Ties FragmentSettingConnection to its inflated layout. The constructor looks up the address
 * field, the checkbox and the save button by id and routes button clicks to saveSettings, and
 * unbind clears all of it again.
 */
package sedi.driverclient.activities.settings;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ru.dobrimir.driver.R;

public class FragmentSettingConnection_ViewBinding implements Unbinder {
  private FragmentSettingConnection target;

  /**
   * Kept so that unbind can detach the click listener from the save button.
   */
  private View view7f09001b;

  public FragmentSettingConnection_ViewBinding(final FragmentSettingConnection target, View source) {
    this.target = target;

    View view;
    // Required lookups throw when the id is absent or the view has another type.
    target.etServer = Utils.findRequiredViewAsType(source, R.id.tvServer, "field 'etServer'", EditText.class);
    target.cbAutoAuth = Utils.findRequiredViewAsType(source, R.id.AutoAuthCheck, "field 'cbAutoAuth'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.SaveSettingsButton, "method 'saveSettings'");
    view7f09001b = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveSettings();
      }
    });
  }

  @Override
  public void unbind() {
    FragmentSettingConnection target = this.target;
    // target is nulled first, so a second unbind throws here instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etServer = null;
    target.cbAutoAuth = null;

    view7f09001b.setOnClickListener(null);
    view7f09001b = null;
  }
}
