/*
 * Binds the three views of a car row holder by id on construction and releases them on unbind, so
 * the holder's fields are only valid between the two.
 */
package sedi.android.ui.adapters;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.dobrimir.driver.R;

public class CarEditorAdapter$Holder_ViewBinding implements Unbinder {
  private CarEditorAdapter.Holder target;

  public CarEditorAdapter$Holder_ViewBinding(CarEditorAdapter.Holder target, View source) {
    this.target = target;

    target.tvCarNumber = Utils.findRequiredViewAsType(source, R.id.tvCarNumber, "field 'tvCarNumber'", TextView.class);
    target.btnEdit = Utils.findRequiredViewAsType(source, R.id.btnEdit, "field 'btnEdit'", Button.class);
    target.btnRemove = Utils.findRequiredViewAsType(source, R.id.btnRemove, "field 'btnRemove'", Button.class);
  }

  @Override
  public void unbind() {
    CarEditorAdapter.Holder target = this.target;
    // A second unbind call throws instead of doing nothing, because the first call already set the
    // target reference to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvCarNumber = null;
    target.btnEdit = null;
    target.btnRemove = null;
  }
}
