/*
 * Finds the licence image and its label in the fragment's inflated root and assigns them to the
 * fragment's fields; unbind nulls both and throws if called twice.
 */
package sedi.driverclient.activities.car_editor;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.dobrimir.driver.R;

public class CarEditorPhotoFragment_ViewBinding implements Unbinder {
  private CarEditorPhotoFragment target;

  /**
   * Only a constructor with an explicit root exists, since a fragment's views live in the layout
   * it inflated rather than in an activity window.
   */
  public CarEditorPhotoFragment_ViewBinding(CarEditorPhotoFragment target, View source) {
    this.target = target;

    target.ivCarRegistrationLicence = Utils.findRequiredViewAsType(source, R.id.ivCarRegistrationLicence, "field 'ivCarRegistrationLicence'", ImageView.class);
    target.tvCarRegistrationLicence = Utils.findRequiredViewAsType(source, R.id.tvCarRegistrationLicence, "field 'tvCarRegistrationLicence'", TextView.class);
  }

  @Override
  public void unbind() {
    CarEditorPhotoFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivCarRegistrationLicence = null;
    target.tvCarRegistrationLicence = null;
  }
}
