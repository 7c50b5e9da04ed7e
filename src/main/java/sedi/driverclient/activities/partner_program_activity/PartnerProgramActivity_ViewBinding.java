/*
 * Binds PartnerProgramActivity's views. The constructor looks up four required views by id, casts
 * them and writes them into the activity's fields. It also gives the send and contact-list buttons
 * click listeners that call onSendClick and onContactListClick, and unbind clears those fields and
 * listeners, once only.
 */
package sedi.driverclient.activities.partner_program_activity;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;

import ru.dobrimir.driver.R;

public class PartnerProgramActivity_ViewBinding implements Unbinder {
  private PartnerProgramActivity target;

  private View btnSendView;
  private View ibtnContactListView;

  @UiThread
  public PartnerProgramActivity_ViewBinding(PartnerProgramActivity target) {
    // Given only the activity, the binder searches the views under the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PartnerProgramActivity_ViewBinding(final PartnerProgramActivity target, View source) {
    this.target = target;

    View view;
    target.til_phone = Utils.findRequiredViewAsType(source, R.id.til_phone, "field 'til_phone'", TextInputLayout.class);
    target.etPhone = Utils.findRequiredViewAsType(source, R.id.etPhone, "field 'etPhone'", EditText.class);
    target.etName = Utils.findRequiredViewAsType(source, R.id.etName, "field 'etName'", EditText.class);
    target.rgAppType = Utils.findRequiredViewAsType(source, R.id.rgAppType, "field 'rgAppType'", RadioGroup.class);
    // Neither button has a field in the activity, so each view is kept only so that unbind can
    // remove its listener.
    view = Utils.findRequiredView(source, R.id.btnSend, "method 'onSendClick'");
    btnSendView = view;
    // The debouncing listener keeps rapid repeated taps from sending the form twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSendClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.ibtnContactList, "method 'onContactListClick'");
    ibtnContactListView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onContactListClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PartnerProgramActivity target = this.target;
    // target is cleared on the first call, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, the activity's bound fields are null, so nothing may read them once unbind has
    // run.
    target.til_phone = null;
    target.etPhone = null;
    target.etName = null;
    target.rgAppType = null;

    btnSendView.setOnClickListener(null);
    btnSendView = null;
    ibtnContactListView.setOnClickListener(null);
    ibtnContactListView = null;
  }
}
