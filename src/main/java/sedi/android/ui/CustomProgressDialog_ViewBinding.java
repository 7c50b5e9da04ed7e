/*
 * Binds the dialog's tvMessage field to the view with that id and clears it again on unbind. A
 * second unbind throws because the target has already been released.
 */
package sedi.android.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.dobrimir.driver.R;

public class CustomProgressDialog_ViewBinding implements Unbinder {
  private CustomProgressDialog target;

  public CustomProgressDialog_ViewBinding(CustomProgressDialog target) {
    // The dialog's decor view is used as the root for the lookup.
    this(target, target.getWindow().getDecorView());
  }

  public CustomProgressDialog_ViewBinding(CustomProgressDialog target, View source) {
    this.target = target;

    target.tvMessage = Utils.findRequiredViewAsType(source, R.id.tvMessage, "field 'tvMessage'", TextView.class);
  }

  @Override
  public void unbind() {
    CustomProgressDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvMessage = null;
  }
}
