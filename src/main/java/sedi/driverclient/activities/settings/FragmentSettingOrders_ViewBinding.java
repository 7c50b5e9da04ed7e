/*
 * Connects a FragmentSettingOrders instance to its inflated layout. The constructor assigns twelve
 * checkbox and text fields from required views and routes save button clicks to save. unbind
 * clears all of them and detaches the click listener. The fragment keeps the returned object as
 * its Unbinder and calls unbind in onDestroy.
 */
package sedi.driverclient.activities.settings;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ru.dobrimir.driver.R;

public class FragmentSettingOrders_ViewBinding implements Unbinder {
  private FragmentSettingOrders target;

  private View view2131296283;

  public FragmentSettingOrders_ViewBinding(final FragmentSettingOrders target, View source) {
    this.target = target;

    View view;
    // Lookups run in field order. Each one throws IllegalStateException naming the field if the
    // layout lacks the id or the view has a different type, so a layout change that drops or
    // retypes a control fails at bind time rather than at first use.
    target.cbAutoaddOnList = Utils.findRequiredViewAsType(source, R.id.autoAddOrderOnList, "field 'cbAutoaddOnList'", CheckBox.class);
    target.cbMoveOnBoursePage = Utils.findRequiredViewAsType(source, R.id.moveOnBoursePage, "field 'cbMoveOnBoursePage'", CheckBox.class);
    target.cbRoadDistance = Utils.findRequiredViewAsType(source, R.id.cbRoadDistance, "field 'cbRoadDistance'", CheckBox.class);
    target.cbShowOfferWindow = Utils.findRequiredViewAsType(source, R.id.showOfferWindow, "field 'cbShowOfferWindow'", CheckBox.class);
    target.etCountdownTime = Utils.findRequiredViewAsType(source, R.id.etCountdownTime, "field 'etCountdownTime'", EditText.class);
    target.cbShowOrderAboveOtherWindows = Utils.findRequiredViewAsType(source, R.id.cbShowOrderAboveOtherWindows, "field 'cbShowOrderAboveOtherWindows'", CheckBox.class);
    target.cbShowTaximeterOnStart = Utils.findRequiredViewAsType(source, R.id.cbShowTaximeterOnStart, "field 'cbShowTaximeterOnStart'", CheckBox.class);
    target.cbIgnoreAuction = Utils.findRequiredViewAsType(source, R.id.cbIgnoreAuction, "field 'cbIgnoreAuction'", CheckBox.class);
    target.cbCalcDistanceByActiveOrder = Utils.findRequiredViewAsType(source, R.id.cbCalcDistanceByActiveOrder, "field 'cbCalcDistanceByActiveOrder'", CheckBox.class);
    target.cbUseNaviOnTakeOrder = Utils.findRequiredViewAsType(source, R.id.cbUseNaviOnTakeOrder, "field 'cbUseNaviOnTakeOrder'", CheckBox.class);
    target.cbCallToUser = Utils.findRequiredViewAsType(source, R.id.cbCallToUser, "field 'cbCallToUser'", CheckBox.class);
    // The layout id is spelled cbSendSMSToUser while the field is cbSendSMStoUser, and each lookup
    // uses the exact spelling.
    target.cbSendSMStoUser = Utils.findRequiredViewAsType(source, R.id.cbSendSMSToUser, "field 'cbSendSMStoUser'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.SaveSettingsButton, "method 'save'");
    view2131296283 = view;
    // The debouncing listener collapses rapid repeat taps into one save call, so the checks and
    // Prefs writes in saveSettings do not run twice for a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.save();
      }
    });
  }

  @Override
  public void unbind() {
    FragmentSettingOrders target = this.target;
    // Calling unbind twice throws here instead of acting on fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cbAutoaddOnList = null;
    target.cbMoveOnBoursePage = null;
    target.cbRoadDistance = null;
    target.cbShowOfferWindow = null;
    target.etCountdownTime = null;
    target.cbShowOrderAboveOtherWindows = null;
    target.cbShowTaximeterOnStart = null;
    target.cbIgnoreAuction = null;
    target.cbCalcDistanceByActiveOrder = null;
    target.cbUseNaviOnTakeOrder = null;
    target.cbCallToUser = null;
    target.cbSendSMStoUser = null;

    // The save button reference is kept only so that its listener can be removed here.
    view2131296283.setOnClickListener(null);
    view2131296283 = null;
  }
}
