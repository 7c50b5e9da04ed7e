/*
 * Connects the "other settings" fragment's views to its fields and routes its save button's clicks
 * to save(). It also undoes that wiring on unbind. The constructor looks up each required view in
 * the given root. unbind clears the fragment's three view references and the button listener, and
 * it may run only once.
 */
package sedi.driverclient.activities.settings;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ru.dobrimir.driver.R;

public class FragmentSettingOther_ViewBinding implements Unbinder {
  private FragmentSettingOther target;

  private View view7f09001b;

  @UiThread
  public FragmentSettingOther_ViewBinding(final FragmentSettingOther target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing from source or the view has a different type, so the
    // layout must contain all three views and the button.
    target.cbDebugMode = Utils.findRequiredViewAsType(source, R.id.developerMode, "field 'cbDebugMode'", CheckBox.class);
    target.spnrLanguage = Utils.findRequiredViewAsType(source, R.id.LanguageSpiner, "field 'spnrLanguage'", Spinner.class);
    target.et_osmr_timeout = Utils.findRequiredViewAsType(source, R.id.et_osmr_timeout, "field 'et_osmr_timeout'", EditText.class);
    view = Utils.findRequiredView(source, R.id.SaveSettingsButton, "method 'save'");
    view7f09001b = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.save();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentSettingOther target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cbDebugMode = null;
    target.spnrLanguage = null;
    target.et_osmr_timeout = null;

    view7f09001b.setOnClickListener(null);
    view7f09001b = null;
  }
}
