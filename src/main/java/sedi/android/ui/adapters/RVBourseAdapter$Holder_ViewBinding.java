/*
 * Wires the views of one bourse list row to the fields of RVBourseAdapter.Holder and releases them
 * again. The constructor looks up each view in the row by its resource id and stores it in the
 * matching holder field. unbind clears those fields and drops the held target, so it works only
 * once per binding. Each lookup goes through Utils.findRequiredViewAsType, which fails with the
 * quoted field description when the view is missing or has another type.
 */
package sedi.android.ui.adapters;

import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.dobrimir.driver.R;

public class RVBourseAdapter$Holder_ViewBinding implements Unbinder {
  /**
   * Holder whose fields were filled. It is set to null by unbind, and that null marks the binding
   * as cleared.
   */
  private RVBourseAdapter.Holder target;

  public RVBourseAdapter$Holder_ViewBinding(RVBourseAdapter.Holder target, View source) {
    this.target = target;

    // The id boli_rlBackground is looked up as a RelativeLayout even though the field name starts
    // with ll. The class passed here has to match the view type that the layout declares.
    target.llBackground = Utils.findRequiredViewAsType(source, R.id.boli_rlBackground, "field 'llBackground'", RelativeLayout.class);
    target.llAuctionLayout = Utils.findRequiredViewAsType(source, R.id.llAuctionLayout, "field 'llAuctionLayout'", LinearLayout.class);
    target.tvDateTime = Utils.findRequiredViewAsType(source, R.id.tvDateTime, "field 'tvDateTime'", TextView.class);
    target.tvAddress = Utils.findRequiredViewAsType(source, R.id.tvAddress, "field 'tvAddress'", TextView.class);
    target.tvInfo1 = Utils.findRequiredViewAsType(source, R.id.tvInfo1, "field 'tvInfo1'", TextView.class);
    target.tvInfo2 = Utils.findRequiredViewAsType(source, R.id.tvInfo2, "field 'tvInfo2'", TextView.class);
    target.tvInfo3 = Utils.findRequiredViewAsType(source, R.id.tvInfo3, "field 'tvInfo3'", TextView.class);
    target.ivAuction = Utils.findRequiredViewAsType(source, R.id.ivAuction, "field 'ivAuction'", ImageView.class);
    target.ivBourse = Utils.findRequiredViewAsType(source, R.id.ivBourse, "field 'ivBourse'", ImageView.class);
    target.tvMotivation = Utils.findRequiredViewAsType(source, R.id.tvMotivation, "field 'tvMotivation'", TextView.class);
    target.tvAuctionInfo = Utils.findRequiredViewAsType(source, R.id.tvAuctionInfo, "field 'tvAuctionInfo'", TextView.class);
    // The chronometer id is taken from butterknife.R, not from the app's R like the other views.
    target.chronometer = Utils.findRequiredViewAsType(source, butterknife.R.id.chronometer, "field 'chronometer'", Chronometer.class);
    target.btnBet = Utils.findRequiredViewAsType(source, R.id.btnBet, "field 'btnBet'", Button.class);
    target.btnShowDetail = Utils.findRequiredViewAsType(source, R.id.btnShowDetail, "field 'btnShowDetail'", Button.class);
    target.tvBonusInfos = Utils.findRequiredViewAsType(source, R.id.tv_bonus_information, "field 'tvBonusInfos'", TextView.class);
    target.llLine = Utils.findRequiredViewAsType(source, R.id.line, "field 'llLine'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    RVBourseAdapter.Holder target = this.target;
    // A second unbind call fails here, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that the guard above trips on any later call.
    this.target = null;

    // Nulling each field lets the row views be collected even while the holder object is still
    // alive.
    target.llBackground = null;
    target.llAuctionLayout = null;
    target.tvDateTime = null;
    target.tvAddress = null;
    target.tvInfo1 = null;
    target.tvInfo2 = null;
    target.tvInfo3 = null;
    target.ivAuction = null;
    target.ivBourse = null;
    target.tvMotivation = null;
    target.tvAuctionInfo = null;
    target.chronometer = null;
    target.btnBet = null;
    target.btnShowDetail = null;
    target.tvBonusInfos = null;
    target.llLine = null;
  }
}
