/*
 * Binds and releases the three views of an adapter row holder. The constructor finds the photo,
 * type-name and status views by id in the row and assigns them to the holder's fields. unbind
 * clears those fields and may run only once per binding.
 */
package sedi.driverclient.activities.photo_control_activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.dobrimir.driver.R;

public class PhotocontrolAdapter$Holder_ViewBinding implements Unbinder {
  private PhotocontrolAdapter.Holder target;

  public PhotocontrolAdapter$Holder_ViewBinding(PhotocontrolAdapter.Holder target, View source) {
    this.target = target;

    // Throws when the id is missing from the row or the view has another type; the quoted text
    // names the field in that error.
    target.iv_photo = Utils.findRequiredViewAsType(source, R.id.iv_photo, "field 'iv_photo'", ImageView.class);
    target.tv_type_name = Utils.findRequiredViewAsType(source, R.id.tv_type_name, "field 'tv_type_name'", TextView.class);
    target.iv_status = Utils.findRequiredViewAsType(source, R.id.iv_status, "field 'iv_status'", ImageView.class);
  }

  @Override
  public void unbind() {
    PhotocontrolAdapter.Holder target = this.target;
    // A second call throws, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_photo = null;
    target.tv_type_name = null;
    target.iv_status = null;
  }
}
