/*
 * Connects MainMapActivity to its two ImageButtons. Each button is found in the view tree by id,
 * cast, and stored in the activity's field. Each also gets a debouncing click listener that calls
 * the matching handler. unbind reverses all of this by nulling the fields and listeners, and it
 * may run only once.
 */
package sedi.driverclient.activities.map_screen_activity;

import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ru.dobrimir.driver.R;

public class MainMapActivity_ViewBinding implements Unbinder {
  private MainMapActivity target;

  private View driverStatusView;
  private View movingCameraView;

  public MainMapActivity_ViewBinding(MainMapActivity target) {
    // The activity's decor view is the search root, so both ids must be in its content.
    this(target, target.getWindow().getDecorView());
  }

  public MainMapActivity_ViewBinding(final MainMapActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws with this description if the id is absent, naming the field and
    // method that need the view.
    view = Utils.findRequiredView(source, R.id.ibtnDriverStatus,
        "field 'ibtnDriverStatus' and method 'onBtnStatusChangeClick'");
    target.ibtnDriverStatus = Utils.castView(view, R.id.ibtnDriverStatus,
        "field 'ibtnDriverStatus'", ImageButton.class);
    driverStatusView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnStatusChangeClick();
      }
    });

    view = Utils.findRequiredView(source, R.id.ibtnMovingCameraForDriver,
        "field 'ibtnMovingCameraForDriver' and method 'onBtnMovingCameraForDriverClick'");
    target.ibtnMovingCameraForDriver = Utils.castView(view, R.id.ibtnMovingCameraForDriver,
        "field 'ibtnMovingCameraForDriver'", ImageButton.class);
    movingCameraView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnMovingCameraForDriverClick();
      }
    });
  }

  @Override
  public void unbind() {
    MainMapActivity target = this.target;
    // target is cleared on the next line, so a second unbind throws instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ibtnDriverStatus = null;
    target.ibtnMovingCameraForDriver = null;

    // Listeners are removed from the stored views so they no longer reference the activity.
    driverStatusView.setOnClickListener(null);
    driverStatusView = null;
    movingCameraView.setOnClickListener(null);
    movingCameraView = null;
  }
}
