/*
 * Edits two GPS filter settings stored in Prefs: an accuracy number and an equality flag. The
 * constructor loads both values into the form. The save button writes them back and closes the
 * dialog.
 */
package sedi.driverclient.dialogs;

import android.content.Context;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import ru.dobrimir.driver.R;

import sedi.configuration.Prefs;

public class GpsTrackSettingDialog extends AppCompatDialog {

    private final Unbinder mUnbinder;
    /**
     * The same Prefs keys are used both to load the form and to save it.
     */
    public static final String GPS_FILTER_ACC = "GPS_FILTER_ACC";
    public static final String GPS_FILTER_EQUALITY = "GPS_FILTER_EQUALITY";

    @BindView(R.id.etAccuracy)
    EditText etAccuracy;

    @BindView(R.id.cbEquality)
    CheckBox cbEquality;

    public GpsTrackSettingDialog(Context context) {
        super(context, R.style.MyAlertDialog);
        setContentView(R.layout.dialog_gps_track_setting);
        setTitle("Gps Track Setting");
        mUnbinder = ButterKnife.bind(this);
        etAccuracy.setText(Prefs.getString(GPS_FILTER_ACC));
        // Focus goes to the accuracy field so it is ready for input.
        etAccuracy.requestFocus();
        cbEquality.setChecked(Prefs.getBool(GPS_FILTER_EQUALITY));
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Unbinding comes after super.dismiss(), so the view fields are cleared only once the
        // window is closing.
        mUnbinder.unbind();
    }

    @OnClick(R.id.btnSave)
    public void onSaveClick() {
        Prefs.setValue(GPS_FILTER_EQUALITY, cbEquality.isChecked());
        String value = etAccuracy.getText().toString();
        // Empty or non-numeric input falls back to 2. For example, "15" saves 15, while "" or
        // "abc" saves 2 and the parse error is only printed.
        int acc = 2;
        if (!TextUtils.isEmpty(value)) {
            try {
                acc = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        Prefs.setValue(GPS_FILTER_ACC, acc);
        dismiss();
    }
}
