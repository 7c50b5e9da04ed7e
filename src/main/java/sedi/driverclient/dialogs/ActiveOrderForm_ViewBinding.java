/*
 * Connects ActiveOrderForm's annotated fields to the views in its layout and sends taps on four
 * views to its handler methods, then undoes both in unbind. The one-argument constructor searches
 * the dialog window's decor view, so the dialog's content view must already be set when it runs.
 * Each lookup fails if its view is missing or has the wrong type. The listeners are ButterKnife's
 * debouncing kind, so a second tap that comes in quick succession is dropped.
 */
package sedi.driverclient.dialogs;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ru.dobrimir.driver.R;

public class ActiveOrderForm_ViewBinding implements Unbinder {
  /**
   * Held so that unbind can clear the form's fields; null marks bindings that were already
   * cleared.
   */
  private ActiveOrderForm target;

  /**
   * These view references are kept only so that unbind can detach their listeners.
   */
  private View rlStatusView;
  private View btnCloseView;
  private View btnOpenMapView;
  private View btnDialView;

  @UiThread
  public ActiveOrderForm_ViewBinding(ActiveOrderForm target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActiveOrderForm_ViewBinding(final ActiveOrderForm target, View source) {
    this.target = target;

    View view;
    target.llAddress = Utils.findRequiredViewAsType(source, R.id.llAddress, "field 'llAddress'", LinearLayout.class);
    target.llComment = Utils.findRequiredViewAsType(source, R.id.llComment, "field 'llComment'", LinearLayout.class);
    target.llInfo = Utils.findRequiredViewAsType(source, R.id.llInfo, "field 'llInfo'", LinearLayout.class);
    target.llBackground = Utils.findRequiredViewAsType(source, R.id.llBackground, "field 'llBackground'", LinearLayout.class);
    target.tvType = Utils.findRequiredViewAsType(source, R.id.tvType, "field 'tvType'", TextView.class);
    target.tvId = Utils.findRequiredViewAsType(source, R.id.tvId, "field 'tvId'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tvTime, "field 'tvTime'", TextView.class);
    target.tvTimeToOrder = Utils.findRequiredViewAsType(source, R.id.tvTimeToOrder, "field 'tvTimeToOrder'", TextView.class);
    target.tvComment = Utils.findRequiredViewAsType(source, R.id.tvComment, "field 'tvComment'", TextView.class);
    target.tvPaymentType = Utils.findRequiredViewAsType(source, R.id.tvPaymentType, "field 'tvPaymentType'", TextView.class);
    target.tvCost = Utils.findRequiredViewAsType(source, R.id.tvCost, "field 'tvCost'", TextView.class);
    // rlStatus is both a field and a click target, so it is looked up once, cast for the field and
    // then given the listener.
    view = Utils.findRequiredView(source, R.id.rlStatus, "field 'rlStatus' and method 'onStatusBtnClick'");
    target.rlStatus = Utils.castView(view, R.id.rlStatus, "field 'rlStatus'", RelativeLayout.class);
    rlStatusView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStatusBtnClick();
      }
    });
    target.tvDistanceByOrder = Utils.findRequiredViewAsType(source, R.id.tvDistanceByOrder, "field 'tvDistanceByOrder'", TextView.class);
    target.tvDistanceToOrder = Utils.findRequiredViewAsType(source, R.id.tvDistanceToOrder, "field 'tvDistanceToOrder'", TextView.class);
    target.tvStatus = Utils.findRequiredViewAsType(source, R.id.tvStatus, "field 'tvStatus'", TextView.class);
    target.ivStatus = Utils.findRequiredViewAsType(source, R.id.ivStatus, "field 'ivStatus'", ImageView.class);
    target.llBonusInformationForm = Utils.findRequiredViewAsType(source, R.id.view_group_bonus_information, "field 'llBonusInformationForm'", LinearLayout.class);
    // The three buttons have no field in the form, so each one only gets a listener.
    view = Utils.findRequiredView(source, R.id.btnClose, "method 'onCloseBtnClick'");
    btnCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseBtnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnOpenMap, "method 'onOpenMapBtnClick'");
    btnOpenMapView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOpenMapBtnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnDial, "method 'onDialBtnClick'");
    btnDialView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDialBtnClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ActiveOrderForm target = this.target;
    // A second unbind throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llAddress = null;
    target.llComment = null;
    target.llInfo = null;
    target.llBackground = null;
    target.tvType = null;
    target.tvId = null;
    target.tvTime = null;
    target.tvTimeToOrder = null;
    target.tvComment = null;
    target.tvPaymentType = null;
    target.tvCost = null;
    target.rlStatus = null;
    target.tvDistanceByOrder = null;
    target.tvDistanceToOrder = null;
    target.tvStatus = null;
    target.ivStatus = null;
    target.llBonusInformationForm = null;

    // Removing the listeners drops the views' references to the form through the click callbacks.
    rlStatusView.setOnClickListener(null);
    rlStatusView = null;
    btnCloseView.setOnClickListener(null);
    btnCloseView = null;
    btnOpenMapView.setOnClickListener(null);
    btnOpenMapView = null;
    btnDialView.setOnClickListener(null);
    btnDialView = null;
  }
}
