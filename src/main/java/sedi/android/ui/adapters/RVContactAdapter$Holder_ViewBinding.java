/*
 * Looks up the contactName TextView and nonReadMessage ImageView of a contact row by id and stores
 * them on a RVContactAdapter.Holder, then nulls those two fields when unbind is called.
 */
package sedi.android.ui.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.dobrimir.driver.R;

public class RVContactAdapter$Holder_ViewBinding implements Unbinder {
  private RVContactAdapter.Holder target;

  @UiThread
  public RVContactAdapter$Holder_ViewBinding(RVContactAdapter.Holder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the row has no view with this id or the view is of another
    // type, naming the field in the message.
    target.contactName = Utils.findRequiredViewAsType(source, R.id.contactName, "field 'contactName'", TextView.class);
    target.nonReadMessage = Utils.findRequiredViewAsType(source, R.id.nonReadMessage, "field 'nonReadMessage'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RVContactAdapter.Holder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contactName = null;
    target.nonReadMessage = null;
  }
}
