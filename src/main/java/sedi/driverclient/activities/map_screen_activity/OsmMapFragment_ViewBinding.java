/*
 * Looks up the required map view in the inflated layout and assigns it to the fragment's mMapView.
 * unbind clears that field and forgets the fragment.
 */
package sedi.driverclient.activities.map_screen_activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.osmdroid.views.MapView;

import ru.dobrimir.driver.R;

public class OsmMapFragment_ViewBinding implements Unbinder {
  private OsmMapFragment target;

  public OsmMapFragment_ViewBinding(OsmMapFragment target, View source) {
    this.target = target;

    target.mMapView = Utils.findRequiredViewAsType(source, R.id.mapview, "field 'mMapView'", MapView.class);
  }

  @Override
  public void unbind() {
    OsmMapFragment target = this.target;
    // Because the target is cleared on the first unbind, a second call finds null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMapView = null;
  }
}
