/*
 * Connects OrderRegistrationActivity to its layout. The constructor looks up each required view by
 * id, casts it and stores it in the activity's fields, and gives the registration and close
 * buttons click listeners that call onRegistrationClick and onButtonCloseClick. unbind reverses
 * all of this and may be called only once.
 */
package sedi.driverclient.activities.order_registration_activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ru.dobrimir.driver.R;

public class OrderRegistrationActivity_ViewBinding implements Unbinder {
  private OrderRegistrationActivity target;

  private View btnRegistrationView;
  private View btnCloseView;

  @UiThread
  public OrderRegistrationActivity_ViewBinding(OrderRegistrationActivity target) {
    // Given only the activity, the binder searches the views under the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OrderRegistrationActivity_ViewBinding(final OrderRegistrationActivity target, View source) {
    this.target = target;

    View view;
    target.etCustomerName = Utils.findRequiredViewAsType(source, R.id.etCustomerName, "field 'etCustomerName'", EditText.class);
    target.etCustomerPhone = Utils.findRequiredViewAsType(source, R.id.etCustomerPhone, "field 'etCustomerPhone'", EditText.class);
    target.etStartAddress = Utils.findRequiredViewAsType(source, R.id.etStartAddress, "field 'etStartAddress'", EditText.class);
    target.rgStatus = Utils.findRequiredViewAsType(source, R.id.rgStatus, "field 'rgStatus'", RadioGroup.class);
    // A single lookup serves both the field and the click handler, and the view is kept in
    // btnRegistrationView so unbind can remove its listener.
    view = Utils.findRequiredView(source, R.id.btnRegistration, "field 'btnRegistration' and method 'onRegistrationClick'");
    target.btnRegistration = Utils.castView(view, R.id.btnRegistration, "field 'btnRegistration'", Button.class);
    btnRegistrationView = view;
    // The debouncing listener keeps rapid repeated taps from firing onRegistrationClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRegistrationClick();
      }
    });
    // btnClose has no field in the activity, only a click handler, so only the view reference is
    // kept here.
    view = Utils.findRequiredView(source, R.id.btnClose, "method 'onButtonCloseClick'");
    btnCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonCloseClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    OrderRegistrationActivity target = this.target;
    // target is cleared on the first call, so a second call throws instead of clearing the fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etCustomerName = null;
    target.etCustomerPhone = null;
    target.etStartAddress = null;
    target.rgStatus = null;
    target.btnRegistration = null;

    // Removing the listeners drops their references to the activity, and nulling the views frees
    // them after unbind.
    btnRegistrationView.setOnClickListener(null);
    btnRegistrationView = null;
    btnCloseView.setOnClickListener(null);
    btnCloseView = null;
  }
}
