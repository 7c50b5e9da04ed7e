package sedi.android.ui.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.dobrimir.driver.R;

/**
 * Fills the holder's three view fields by id. Each lookup throws if the id is missing or the view
 * has a different class.
 */
public class PaymentSystemAdapter$Holder_ViewBinding implements Unbinder {
  private PaymentSystemAdapter.Holder target;

  public PaymentSystemAdapter$Holder_ViewBinding(PaymentSystemAdapter.Holder target, View source) {
    this.target = target;

    target.iv_pay_icon = Utils.findRequiredViewAsType(source, R.id.iv_pay_icon, "field 'iv_pay_icon'", ImageView.class);
    target.tv_pay_name = Utils.findRequiredViewAsType(source, R.id.tv_pay_name, "field 'tv_pay_name'", TextView.class);
    target.tv_pay_comission = Utils.findRequiredViewAsType(source, R.id.tv_pay_comission, "field 'tv_pay_comission'", TextView.class);
  }

  @Override
  public void unbind() {
    PaymentSystemAdapter.Holder target = this.target;
    // Bindings can be cleared only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_pay_icon = null;
    target.tv_pay_name = null;
    target.tv_pay_comission = null;
  }
}
