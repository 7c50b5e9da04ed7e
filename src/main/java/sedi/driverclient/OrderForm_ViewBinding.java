/*
 * Looks up each view of an OrderForm by resource id under a root view and stores it in the form's
 * fields, then clears those fields on unbind. The one-argument constructor uses the window's decor
 * view as root and passes it to the two-argument one, which does every lookup through Butter
 * Knife's Utils.findRequiredViewAsType. That call throws when a required view is missing or has
 * another type. The target reference is the state shared by binding and unbinding, and unbind may
 * succeed only once per binding.
 */
package sedi.driverclient;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.dobrimir.driver.R;

public class OrderForm_ViewBinding implements Unbinder {
  /**
   * Form that receives the views; it is set to null by unbind, which is how a second unbind is
   * detected.
   */
  private OrderForm target;

  /**
   * Resolves views from the decor view, so the form's content view must already be set when this
   * runs, or the required lookups throw for the absent ids.
   */
  public OrderForm_ViewBinding(OrderForm target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * All twenty lookups are required, so the layout under source must contain every id below; the
   * quoted string names the field in the error message when one is missing.
   */
  public OrderForm_ViewBinding(OrderForm target, View source) {
    this.target = target;

    target.llAddress = Utils.findRequiredViewAsType(source, R.id.llAddress, "field 'llAddress'", LinearLayout.class);
    target.llComment = Utils.findRequiredViewAsType(source, R.id.llComment, "field 'llComment'", LinearLayout.class);
    target.llInfo = Utils.findRequiredViewAsType(source, R.id.llInfo, "field 'llInfo'", LinearLayout.class);
    target.llBackground = Utils.findRequiredViewAsType(source, R.id.llBackground, "field 'llBackground'", LinearLayout.class);
    target.tvType = Utils.findRequiredViewAsType(source, R.id.tvType, "field 'tvType'", TextView.class);
    target.tvId = Utils.findRequiredViewAsType(source, R.id.tvId, "field 'tvId'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tvTime, "field 'tvTime'", TextView.class);
    target.tvTimeToOrder = Utils.findRequiredViewAsType(source, R.id.tvTimeToOrder, "field 'tvTimeToOrder'", TextView.class);
    target.tvDistanceToOrder = Utils.findRequiredViewAsType(source, R.id.tvDistanceToOrder, "field 'tvDistanceToOrder'", TextView.class);
    target.tvDistanceByOrder = Utils.findRequiredViewAsType(source, R.id.tvDistanceByOrder, "field 'tvDistanceByOrder'", TextView.class);
    target.tvComment = Utils.findRequiredViewAsType(source, R.id.tvComment, "field 'tvComment'", TextView.class);
    target.tvOwner = Utils.findRequiredViewAsType(source, R.id.tvOwner, "field 'tvOwner'", TextView.class);
    target.tvPaymentType = Utils.findRequiredViewAsType(source, R.id.tvPaymentType, "field 'tvPaymentType'", TextView.class);
    target.tvCost = Utils.findRequiredViewAsType(source, R.id.tvCost, "field 'tvCost'", TextView.class);
    target.pbCancel = Utils.findRequiredViewAsType(source, R.id.pbCancel, "field 'pbCancel'", ProgressBar.class);
    target.btnTake = Utils.findRequiredViewAsType(source, R.id.btnTake, "field 'btnTake'", Button.class);
    target.btnRate = Utils.findRequiredViewAsType(source, R.id.btnRate, "field 'btnRate'", Button.class);
    target.btnGreenRate = Utils.findRequiredViewAsType(source, R.id.btnGreenRate, "field 'btnGreenRate'", Button.class);
    target.btnClose = Utils.findRequiredViewAsType(source, R.id.btnClose, "field 'btnClose'", Button.class);
    // Here the view id differs from the field name, yet the error message still names the field
    // llBonusInformationForm.
    target.llBonusInformationForm = Utils.findRequiredViewAsType(source, R.id.view_group_bonus_information, "field 'llBonusInformationForm'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    // The local copy keeps the form reachable while the field is nulled first, so any later unbind
    // sees null.
    OrderForm target = this.target;
    // A repeated unbind fails loudly instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field leaves the form holding none of the bound views.
    target.llAddress = null;
    target.llComment = null;
    target.llInfo = null;
    target.llBackground = null;
    target.tvType = null;
    target.tvId = null;
    target.tvTime = null;
    target.tvTimeToOrder = null;
    target.tvDistanceToOrder = null;
    target.tvDistanceByOrder = null;
    target.tvComment = null;
    target.tvOwner = null;
    target.tvPaymentType = null;
    target.tvCost = null;
    target.pbCancel = null;
    target.btnTake = null;
    target.btnRate = null;
    target.btnGreenRate = null;
    target.btnClose = null;
    target.llBonusInformationForm = null;
  }
}
