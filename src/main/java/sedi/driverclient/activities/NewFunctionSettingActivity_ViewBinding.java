/*
 * Connects NewFunctionSettingActivity to its layout. The constructor assigns two checkboxes and
 * two spinners and attaches the save button's click handler, and unbind clears those fields and
 * the listener. A missing view makes the constructor throw, and a second unbind throws
 * IllegalStateException because target is already null.
 */
package sedi.driverclient.activities;

import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ru.dobrimir.driver.R;

public class NewFunctionSettingActivity_ViewBinding implements Unbinder {
  private NewFunctionSettingActivity target;

  /**
   * Kept only so that unbind can detach the click listener, because the button is not a field of
   * the activity.
   */
  private View btnSaveView;

  public NewFunctionSettingActivity_ViewBinding(NewFunctionSettingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public NewFunctionSettingActivity_ViewBinding(final NewFunctionSettingActivity target, View source) {
    this.target = target;

    target.cbMoveOnBourse = Utils.findRequiredViewAsType(source, R.id.cbMoveOnBourse, "field 'cbMoveOnBourse'", CheckBox.class);
    target.cbShowOnBourse = Utils.findRequiredViewAsType(source, R.id.cbShowOnBourse, "field 'cbShowOnBourse'", CheckBox.class);
    target.spnrMapType = Utils.findRequiredViewAsType(source, R.id.spnrMapType, "field 'spnrMapType'", Spinner.class);
    target.spnrNavigationType = Utils.findRequiredViewAsType(source, R.id.spnrNavigatorType, "field 'spnrNavigationType'", Spinner.class);
    View view = Utils.findRequiredView(source, R.id.btnSave, "method 'onSaveBtnClick'");
    btnSaveView = view;
    // The debouncing listener drops clicks that arrive in quick succession, so a fast double tap
    // runs onSaveBtnClick once rather than twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveBtnClick();
      }
    });
  }

  @Override
  public void unbind() {
    NewFunctionSettingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cbMoveOnBourse = null;
    target.cbShowOnBourse = null;
    target.spnrMapType = null;
    target.spnrNavigationType = null;

    btnSaveView.setOnClickListener(null);
    btnSaveView = null;
  }
}
