/*
 * Connects TenderDialog's view fields to views found by id under a root view, and wires the send
 * and close buttons to onClickSend and onClickClose. The constructor looks up every view and casts
 * it to its field type. It keeps the two button views so that unbind can detach their listeners.
 * unbind clears the target's fields and those listeners, and it may run only once.
 */
package sedi.driverclient.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ru.dobrimir.driver.R;

import sedi.android.views.PercentSeekBar;

public class TenderDialog_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and cleared by unbind; null marks the bindings as already cleared.
     */
    private TenderDialog target;

    /**
     * Button views kept so that unbind can remove their click listeners; the close button has no
     * field in the dialog.
     */
    private View btnSend;
    private View btnClose;

    /**
     * Uses the dialog window's decor view as the root, so the dialog's content view must already
     * be set.
     */
    public TenderDialog_ViewBinding(TenderDialog target) {
        this(target, target.getWindow().getDecorView());
    }

    public TenderDialog_ViewBinding(final TenderDialog target, View source) {
        this.target = target;

        // Each lookup fails with an exception naming the field when the id is missing or the view
        // has another type.
        target.tvDate = Utils.findRequiredViewAsType(source, R.id.tvDate, "field 'tvDate'", TextView.class);
        target.tvTime = Utils.findRequiredViewAsType(source, R.id.tvTime, "field 'tvTime'", TextView.class);
        target.tvDistance = Utils.findRequiredViewAsType(source, R.id.tvDistance, "field 'tvDistance'", TextView.class);
        target.tvAddress = Utils.findRequiredViewAsType(source, R.id.tvAddress, "field 'tvAddress'", TextView.class);
        target.tvRoute = Utils.findRequiredViewAsType(source, R.id.tvRoute, "field 'tvRoute'", TextView.class);
        target.tvType = Utils.findRequiredViewAsType(source, R.id.tvType, "field 'tvType'", TextView.class);
        target.tvOwner = Utils.findRequiredViewAsType(source, R.id.tvOwner, "field 'tvOwner'", TextView.class);
        target.tvOtherInfo = Utils.findRequiredViewAsType(source, R.id.tvOtherInfo, "field 'tvOtherInfo'", TextView.class);

        target.etCost = Utils.findRequiredViewAsType(source, R.id.etCost, "field 'etCost'", EditText.class);
        target.pb_calc_progress = Utils.findRequiredViewAsType(source, R.id.pb_calc_progress, "field 'pb_calc_progress'", ProgressBar.class);
        target.tv_calc_detail = Utils.findRequiredViewAsType(source, R.id.tv_calc_detail, "field 'tv_calc_detail'", TextView.class);
        target.recomended_price = Utils.findRequiredViewAsType(source, R.id.recomended_price, "field 'recomended_price'", TextView.class);
        target.tv_currency = Utils.findRequiredViewAsType(source, R.id.tv_currency, "field 'tv_currency'", TextView.class);

        btnSend = Utils.findRequiredView(source, R.id.btnSend, "field 'btnSend' and method 'onClickSend'");
        target.btnSend = Utils.castView(btnSend, R.id.btnSend, "field 'btnSend'", Button.class);
        // Taps go through a debouncing listener, so a second tap that arrives right after the
        // first is dropped instead of sending the offer twice.
        btnSend.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickSend();
            }
        });

        target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.sb_select_percent, "field 'mSeekBar'", PercentSeekBar.class);
        target.mTextViewMaxPercent = Utils.findRequiredViewAsType(source, R.id.tv_max_percent, "field 'mTextViewMaxPercent'", TextView.class);
        target.mTextViewMinPercent = Utils.findRequiredViewAsType(source, R.id.tv_min_percent, "field 'mTextViewMinPercent'", TextView.class);
        target.mLinearLayout = Utils.findRequiredViewAsType(source, R.id.ll_percents, "field 'mLinearLayout'", LinearLayout.class);
        target.mLinearLayoutPersents = Utils.findRequiredViewAsType(source, R.id.ll_persents_value, "field 'mLinearLayoutPersents'", LinearLayout.class);

        btnClose = Utils.findRequiredView(source, R.id.btnClose, "method 'onClickClose'");
        btnClose.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickClose();
            }
        });
    }

    @Override
    public void unbind() {
        TenderDialog target = this.target;
        // A second call throws, because the first call already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.tvDate = null;
        target.tvTime = null;
        target.tvDistance = null;
        target.tvAddress = null;
        target.tvRoute = null;
        target.tvType = null;
        target.tvOwner = null;
        target.tvOtherInfo = null;

        target.etCost = null;
        target.pb_calc_progress = null;
        target.tv_calc_detail = null;
        target.recomended_price = null;
        target.tv_currency = null;
        target.btnSend = null;
        target.mSeekBar = null;
        target.mTextViewMaxPercent = null;
        target.mTextViewMinPercent = null;
        target.mLinearLayout = null;
        target.mLinearLayoutPersents = null;

        // Removing the listeners leaves the buttons with no reference to the dialog.
        btnSend.setOnClickListener(null);
        btnSend = null;

        btnClose.setOnClickListener(null);
        btnClose = null;

    }
}
