/*
 * Assigns AlertActivity's two text views from its layout and clears them again on unbind. A
 * missing view makes the lookup throw, and unbind may run only once per binding because a second
 * call throws IllegalStateException.
 */
package sedi.driverclient.activities;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.dobrimir.driver.R;

public class AlertActivity_ViewBinding implements Unbinder {
  private AlertActivity target;

  public AlertActivity_ViewBinding(AlertActivity target) {
    // With no source view given, views are looked up in the activity window's decor view, so the
    // content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public AlertActivity_ViewBinding(AlertActivity target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.tvMessage = Utils.findRequiredViewAsType(source, R.id.tvMessage, "field 'tvMessage'", TextView.class);
  }

  @Override
  public void unbind() {
    AlertActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvMessage = null;
  }
}
