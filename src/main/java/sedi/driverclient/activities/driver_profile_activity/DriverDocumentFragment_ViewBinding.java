/*
 * Connects the eight picture and caption views of DriverDocumentFragment to its fields and later
 * releases them. The constructor looks each one up by id in the inflated layout and assigns it to
 * the fragment's package-visible field; unbind reverses this once.
 */
package sedi.driverclient.activities.driver_profile_activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.dobrimir.driver.R;

public class DriverDocumentFragment_ViewBinding implements Unbinder {
  private DriverDocumentFragment target;

  /**
   * findRequiredViewAsType fails with the given field description when an id is absent or belongs
   * to another view class, so a layout mismatch shows at binding time.
   */
  public DriverDocumentFragment_ViewBinding(DriverDocumentFragment target, View source) {
    this.target = target;

    target.ivDriverLicence = Utils.findRequiredViewAsType(source, R.id.ivDriverLicence, "field 'ivDriverLicence'", ImageView.class);
    target.ivDriverLicenceBack = Utils.findRequiredViewAsType(source, R.id.ivDriverLicenceBack, "field 'ivDriverLicenceBack'", ImageView.class);
    target.ivTaxiLicence = Utils.findRequiredViewAsType(source, R.id.ivTaxiLicence, "field 'ivTaxiLicence'", ImageView.class);
    target.ivTaxiLicenceBack = Utils.findRequiredViewAsType(source, R.id.ivTaxiLicenceBack, "field 'ivTaxiLicenceBack'", ImageView.class);
    target.tvDriverLicence = Utils.findRequiredViewAsType(source, R.id.tvDriverLicence, "field 'tvDriverLicence'", TextView.class);
    target.tvDriverLicenceBack = Utils.findRequiredViewAsType(source, R.id.tvDriverLicenceBack, "field 'tvDriverLicenceBack'", TextView.class);
    target.tvTaxiLicence = Utils.findRequiredViewAsType(source, R.id.tvTaxiLicence, "field 'tvTaxiLicence'", TextView.class);
    target.tvTaxiLicenceBack = Utils.findRequiredViewAsType(source, R.id.tvTaxiLicenceBack, "field 'tvTaxiLicenceBack'", TextView.class);
  }

  @Override
  public void unbind() {
    DriverDocumentFragment target = this.target;
    // A second unbind throws; the target reference is dropped before the fields so that this check
    // holds on the next call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the destroyed view hierarchy be released while the fragment itself
    // lives on.
    target.ivDriverLicence = null;
    target.ivDriverLicenceBack = null;
    target.ivTaxiLicence = null;
    target.ivTaxiLicenceBack = null;
    target.tvDriverLicence = null;
    target.tvDriverLicenceBack = null;
    target.tvTaxiLicence = null;
    target.tvTaxiLicenceBack = null;
  }
}
