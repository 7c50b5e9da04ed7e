/*
 * Binds the five views of SmsAuthorizationDialog by id and clears them again on unbind. The
 * one-argument constructor looks them up in the dialog window's decor view, so the content view
 * must be set first. Each lookup requires the view to exist with the named type.
 */
package sedi.driverclient.activities.sms_auth_activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.dobrimir.driver.R;

public class SmsAuthorizationDialog_ViewBinding implements Unbinder {
  private SmsAuthorizationDialog target;

  public SmsAuthorizationDialog_ViewBinding(SmsAuthorizationDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  public SmsAuthorizationDialog_ViewBinding(SmsAuthorizationDialog target, View source) {
    this.target = target;

    target.etCode = Utils.findRequiredViewAsType(source, R.id.etCode, "field 'etCode'", EditText.class);
    target.etPhone = Utils.findRequiredViewAsType(source, R.id.etPhone, "field 'etPhone'", EditText.class);
    target.etSmsKey = Utils.findRequiredViewAsType(source, R.id.etSmsKey, "field 'etSmsKey'", EditText.class);
    target.btnAction = Utils.findRequiredViewAsType(source, R.id.btnAction, "field 'btnAction'", Button.class);
    target.btnRepeat = Utils.findRequiredViewAsType(source, R.id.btnRepeat, "field 'btnRepeat'", Button.class);
  }

  @Override
  public void unbind() {
    SmsAuthorizationDialog target = this.target;
    // A second unbind finds target null and throws, so unbinding can happen only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etCode = null;
    target.etPhone = null;
    target.etSmsKey = null;
    target.btnAction = null;
    target.btnRepeat = null;
  }
}
