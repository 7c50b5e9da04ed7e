/*
 * Looks up the subscription row's description, address and info text views and its background
 * layout by id, stores them on a RVSubscriptionAdapter.Holder, and nulls the same four fields when
 * unbind runs.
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

public class RVSubscriptionAdapter$Holder_ViewBinding implements Unbinder {
  private RVSubscriptionAdapter.Holder target;

  @UiThread
  public RVSubscriptionAdapter$Holder_ViewBinding(RVSubscriptionAdapter.Holder target, View source) {
    this.target = target;

    // Each lookup throws if the row layout lacks the id or holds a view of another type there.
    target.tvDescription = Utils.findRequiredViewAsType(source, R.id.tvDescription, "field 'tvDescription'", TextView.class);
    target.tvAddress = Utils.findRequiredViewAsType(source, R.id.tvAddress, "field 'tvAddress'", TextView.class);
    target.tvInfo = Utils.findRequiredViewAsType(source, R.id.tvInfo, "field 'tvInfo'", TextView.class);
    target.llBackground = Utils.findRequiredViewAsType(source, R.id.llBackground, "field 'llBackground'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RVSubscriptionAdapter.Holder target = this.target;
    // After the first unbind the target is null, so calling unbind again throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvDescription = null;
    target.tvAddress = null;
    target.tvInfo = null;
    target.llBackground = null;
  }
}
