/*
 * Binds the sound settings fragment's nine view fields and two buttons. The save button is routed
 * to save() and the example button to showExampleNotification(). The constructor must run on the
 * UI thread with the inflated layout as source. unbind reverses every field assignment and
 * listener, and a second call throws.
 */
package sedi.driverclient.activities.settings;

import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ru.dobrimir.driver.R;

public class FragmentSettingSound_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value marks the bindings as already cleared.
   */
  private FragmentSettingSound target;

  private View view7f09001b;

  private View view7f090084;

  @UiThread
  public FragmentSettingSound_ViewBinding(final FragmentSettingSound target, View source) {
    this.target = target;

    View view;
    // A missing id or a view of the wrong type throws here, and the message names the field, so
    // every id must exist in the layout.
    target.cbEnableSound = Utils.findRequiredViewAsType(source, R.id.EnableSoundCheck, "field 'cbEnableSound'", CheckBox.class);
    target.cbEnableVoiceNotify = Utils.findRequiredViewAsType(source, R.id.VoiceNotifycation, "field 'cbEnableVoiceNotify'", CheckBox.class);
    target.cbAllOrder = Utils.findRequiredViewAsType(source, R.id.cbAllOrder, "field 'cbAllOrder'", CheckBox.class);
    target.cbAppointedOrder = Utils.findRequiredViewAsType(source, R.id.cbAppointedOrder, "field 'cbAppointedOrder'", CheckBox.class);
    target.cbChatMessage = Utils.findRequiredViewAsType(source, R.id.cbChatMessage, "field 'cbChatMessage'", CheckBox.class);
    target.cbGreetingEnabled = Utils.findRequiredViewAsType(source, R.id.cbGreetingEnabled, "field 'cbGreetingEnabled'", CheckBox.class);
    target.cbThanksEnabled = Utils.findRequiredViewAsType(source, R.id.cbThanksEnabled, "field 'cbThanksEnabled'", CheckBox.class);
    target.cbMinNotifyWhenOrder = Utils.findRequiredViewAsType(source, R.id.cbMinNotifyWhenOrder, "field 'cbMinNotifyWhenOrder'", CheckBox.class);
    target.sbVolumeLevel = Utils.findRequiredViewAsType(source, R.id.VolumeLevelSeek, "field 'sbVolumeLevel'", SeekBar.class);
    view = Utils.findRequiredView(source, R.id.SaveSettingsButton, "method 'save'");
    view7f09001b = view;
    // The debouncing listener ignores further clicks until the main thread has handled the current
    // one, so a quick double tap calls save() once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.save();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnShowExampleNotification, "method 'showExampleNotification'");
    view7f090084 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showExampleNotification();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentSettingSound target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cbEnableSound = null;
    target.cbEnableVoiceNotify = null;
    target.cbAllOrder = null;
    target.cbAppointedOrder = null;
    target.cbChatMessage = null;
    target.cbGreetingEnabled = null;
    target.cbThanksEnabled = null;
    target.cbMinNotifyWhenOrder = null;
    target.sbVolumeLevel = null;

    // The buttons are kept in fields only so their listeners can be removed here, which lets the
    // fragment be freed.
    view7f09001b.setOnClickListener(null);
    view7f09001b = null;
    view7f090084.setOnClickListener(null);
    view7f090084 = null;
  }
}
