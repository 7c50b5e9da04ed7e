/*
 * Connects the Holder's five view fields to child views found by id in an item view, and clears
 * them again on unbind. The constructor looks up each view and fails at once if one is missing or
 * has the wrong type, so a layout change shows up when the holder is created.
 */
package sedi.android.ui.adapters;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.dobrimir.driver.R;

public class RVAdsAdapter$Holder_ViewBinding implements Unbinder {
  private RVAdsAdapter.Holder target;

  public RVAdsAdapter$Holder_ViewBinding(RVAdsAdapter.Holder target, View source) {
    this.target = target;

    target.cvView = Utils.findRequiredViewAsType(source, R.id.cvView, "field 'cvView'", CardView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.tvMessage = Utils.findRequiredViewAsType(source, R.id.tvMessage, "field 'tvMessage'", TextView.class);
    target.tvDateTime = Utils.findRequiredViewAsType(source, R.id.tvDateTime, "field 'tvDateTime'", TextView.class);
    target.btnConfirm = Utils.findRequiredViewAsType(source, R.id.btnConfirm, "field 'btnConfirm'", Button.class);
  }

  @Override
  public void unbind() {
    RVAdsAdapter.Holder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the stored target first makes a second unbind throw instead of silently nulling the
    // fields again.
    this.target = null;

    target.cvView = null;
    target.tvTitle = null;
    target.tvMessage = null;
    target.tvDateTime = null;
    target.btnConfirm = null;
  }
}
