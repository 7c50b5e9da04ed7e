/*
 * Finds the list activity's RecyclerView by id and assigns it to the activity's field; unbind
 * drops that reference and the activity, and throws if called twice.
 */
package sedi.driverclient.activities.car_editor;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.dobrimir.driver.R;

public class CarEditorListActivity_ViewBinding implements Unbinder {
  private CarEditorListActivity target;

  public CarEditorListActivity_ViewBinding(CarEditorListActivity target) {
    // With no explicit root, the window's decor view is searched, so the content view must be set
    // first.
    this(target, target.getWindow().getDecorView());
  }

  public CarEditorListActivity_ViewBinding(CarEditorListActivity target, View source) {
    this.target = target;

    target.rvList = Utils.findRequiredViewAsType(source, R.id.rvList, "field 'rvList'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    CarEditorListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvList = null;
  }
}
