/*
 * Assigns the dialog's message text and confirm button from its layout and clears both on unbind.
 * A missing view makes the lookup throw, and unbinding twice throws IllegalStateException.
 */
package sedi.driverclient.activities;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.dobrimir.driver.R;

public class OrderConfirmationDialog_ViewBinding implements Unbinder {
  private OrderConfirmationDialog target;

  public OrderConfirmationDialog_ViewBinding(OrderConfirmationDialog target) {
    // Without an explicit source, views come from the dialog window's decor view, so the dialog's
    // content view must already be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  public OrderConfirmationDialog_ViewBinding(OrderConfirmationDialog target, View source) {
    this.target = target;

    target.tvMessageText = Utils.findRequiredViewAsType(source, R.id.tvMessageText, "field 'tvMessageText'", TextView.class);
    target.btnConfirmOrder = Utils.findRequiredViewAsType(source, R.id.btnConfirmOrder, "field 'btnConfirmOrder'", Button.class);
  }

  @Override
  public void unbind() {
    OrderConfirmationDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvMessageText = null;
    target.btnConfirmOrder = null;
  }
}
