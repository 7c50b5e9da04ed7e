/*
 * Dialog for entering an advance payment against the current taximeter fare. The constructor shows
 * the stored currency and prefills the field with the allowed maximum. On save, the entry is
 * parsed, checked against that maximum and passed to TaximeterService2.addAdvancePayment before
 * the dialog closes.
 */
package sedi.driverclient;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import ru.dobrimir.driver.R;

import sedi.android.taximeter.v2.TaximeterService2;
import sedi.android.ui.AlertMessage;
import sedi.android.utils.Utils;
import sedi.configuration.Prefs;
import sedi.configuration.PropertyTypes;

public class AdvanceCostDialog extends AppCompatDialog {
    @BindView(R.id.etAdvanceSum)
    EditText etAdvanceSum;
    @BindView(R.id.tvCurrency)
    TextView tvCurrency;
    public static final int LAYOUT = R.layout.dialod_advance_cost;
    private final double mLastSum;
    private final Unbinder mUnbinder;

    public AdvanceCostDialog(@NonNull Context context) {
        super(context, R.style.MyAlertDialog);
        setContentView(LAYOUT);
        setTitle(R.string.advanced_payment);
        mUnbinder = ButterKnife.bind(this);
        tvCurrency.setText(Prefs.getString(PropertyTypes.CURRENCY));
        // The ceiling is captured once, when the dialog is built, so fare changes while it is open
        // do not move it.
        mLastSum = TaximeterService2.getDifferenceLastSum(TaximeterService2.GetCost());
        etAdvanceSum.setText(Utils.toStringWithFormat(mLastSum));
    }

    @OnClick(R.id.btnSave)
    public void onSaveButtonClick() {
        String strSum = etAdvanceSum.getText().toString();
        double sum = 0;
        try {
            sum = Double.parseDouble(strSum);
        } catch (NumberFormatException ignored) {
            // retry once with a decimal comma turned into a dot
            String strUpdSum = strSum.replace(",", ".");
            // Text without a comma matches itself, so the error shows. Otherwise the recursive
            // call parses the rewritten text: 12,5 becomes 12.5 and is saved, while 1,2,3 becomes
            // 1.2.3, fails again, and stops at the error.
            if (!strUpdSum.equals(strSum)) {
                etAdvanceSum.setText(strUpdSum);
                onSaveButtonClick();
                return;
            }
            AlertMessage.show(getContext(), R.string.incorrect_value_message);
            return;
        }
        // A value equal to the ceiling is accepted: with a ceiling of 300, 300 saves and 300.01 is
        // refused.
        if (sum > mLastSum) {
            AlertMessage.show(getContext(), getContext().getString(R.string.sum_biggest_message, mLastSum, Prefs.getString(PropertyTypes.CURRENCY)));
            return;
        }

        TaximeterService2.addAdvancePayment(sum);
        dismiss();
    }

    @Override
    public void dismiss() {
        // Unbinding clears the bound view fields; the binding throws IllegalStateException if
        // unbind runs twice.
        mUnbinder.unbind();
        super.dismiss();
    }
}
