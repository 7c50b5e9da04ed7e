/*
 * Looks up the seven text views of a balance history row inside the given root view and stores
 * them on the holder, then clears them again on unbind. The constructor must run before unbind,
 * and unbind succeeds only once per binding.
 */
package sedi.android.ui.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.dobrimir.driver.R;

public class TaxiLiveBalanceHistoryAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder whose fields get filled; set to null by unbind, which is how a later call knows the
   * bindings are already cleared.
   */
  private TaxiLiveBalanceHistoryAdapter.ViewHolder target;

  public TaxiLiveBalanceHistoryAdapter$ViewHolder_ViewBinding(TaxiLiveBalanceHistoryAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws, naming the field, if the id is absent from the row or the view is not a
    // TextView, so the row layout must contain all seven ids.
    target.tvDateTime = Utils.findRequiredViewAsType(source, R.id.tvDateTime, "field 'tvDateTime'", TextView.class);
    target.tvSaldo = Utils.findRequiredViewAsType(source, R.id.tvSaldo, "field 'tvSaldo'", TextView.class);
    target.tvComment = Utils.findRequiredViewAsType(source, R.id.tvComment, "field 'tvComment'", TextView.class);
    target.tvValue_1 = Utils.findRequiredViewAsType(source, R.id.tvValue_1, "field 'tvValue_1'", TextView.class);
    target.tvValue_2 = Utils.findRequiredViewAsType(source, R.id.tvValue_2, "field 'tvValue_2'", TextView.class);
    target.tvInfo_1 = Utils.findRequiredViewAsType(source, R.id.tvInfo_1, "field 'tvInfo_1'", TextView.class);
    target.tvInfo_2 = Utils.findRequiredViewAsType(source, R.id.tvInfo_2, "field 'tvInfo_2'", TextView.class);
  }

  @Override
  public void unbind() {
    TaxiLiveBalanceHistoryAdapter.ViewHolder target = this.target;
    // A second unbind finds target null and throws instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvDateTime = null;
    target.tvSaldo = null;
    target.tvComment = null;
    target.tvValue_1 = null;
    target.tvValue_2 = null;
    target.tvInfo_1 = null;
    target.tvInfo_2 = null;
  }
}
