/*
 * Looks up the four views of a message row by id (background layout, contact name, date and text)
 * and stores them on a RVMessageAdapter.Holder; unbind later nulls those same fields. The holder's
 * constructor gets this binding through ButterKnife.bind and keeps it until its finalize runs.
 */
package sedi.android.ui.adapters;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.dobrimir.driver.R;

public class RVMessageAdapter$Holder_ViewBinding implements Unbinder {
  private RVMessageAdapter.Holder target;

  @UiThread
  public RVMessageAdapter$Holder_ViewBinding(RVMessageAdapter.Holder target, View source) {
    this.target = target;

    target.llBackground = Utils.findRequiredViewAsType(source, R.id.llBackground, "field 'llBackground'", LinearLayout.class);
    target.tvContactName = Utils.findRequiredViewAsType(source, R.id.tvContactName, "field 'tvContactName'", TextView.class);
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tvDate, "field 'tvDate'", TextView.class);
    target.tvText = Utils.findRequiredViewAsType(source, R.id.tvText, "field 'tvText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RVMessageAdapter.Holder target = this.target;
    // Clearing target first makes any second unbind throw instead of touching the holder again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llBackground = null;
    target.tvContactName = null;
    target.tvDate = null;
    target.tvText = null;
  }
}
