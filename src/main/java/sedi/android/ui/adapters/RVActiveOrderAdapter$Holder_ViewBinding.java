package sedi.android.ui.adapters;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.dobrimir.driver.R;

/**
 * Assigns all eight view fields of the order holder. A missing id or a view of another class
 * throws, so the item layout must contain every listed id with a matching view class.
 */
public class RVActiveOrderAdapter$Holder_ViewBinding implements Unbinder {
  private RVActiveOrderAdapter.Holder target;

  public RVActiveOrderAdapter$Holder_ViewBinding(RVActiveOrderAdapter.Holder target, View source) {
    this.target = target;

    target.llBackground = Utils.findRequiredViewAsType(source, R.id.orderLayout, "field 'llBackground'", LinearLayout.class);
    target.tvDateTime = Utils.findRequiredViewAsType(source, R.id.tvDateTime, "field 'tvDateTime'", TextView.class);
    target.tvAddressInfo = Utils.findRequiredViewAsType(source, R.id.tvAddressInfo, "field 'tvAddressInfo'", TextView.class);
    target.btnRefuseOrder = Utils.findRequiredViewAsType(source, R.id.btnRefuseOrder, "field 'btnRefuseOrder'", ConstraintLayout.class);
    target.btnCall = Utils.findRequiredViewAsType(source, R.id.btnCall, "field 'btnCall'", ConstraintLayout.class);
    target.tvCallTo = Utils.findRequiredViewAsType(source, R.id.tv_call_to, "field 'tvCallTo'", TextView.class);
    target.tvRefuseOrder = Utils.findRequiredViewAsType(source, R.id.tvRefuseOrder, "field 'tvRefuseOrder'", TextView.class);
    target.btnStartNavi = Utils.findRequiredViewAsType(source, R.id.btnStartNavi, "field 'btnStartNavi'", Button.class);
  }

  @Override
  public void unbind() {
    RVActiveOrderAdapter.Holder target = this.target;
    // Can run only once; a second call throws. Afterwards the holder's view fields are null, so
    // attaching that holder again would fail on the first field access.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llBackground = null;
    target.tvDateTime = null;
    target.tvAddressInfo = null;
    target.btnRefuseOrder = null;
    target.btnCall = null;
    target.tvCallTo = null;
    target.tvRefuseOrder = null;
    target.btnStartNavi = null;
  }
}
