/*
 * Lets the user choose night mode and two text sizes, previewing each size live on a sample text
 * and a sample button before anything is saved. onResume loads the stored values from Prefs into
 * the checkbox and seek bars and hooks listeners that resize the samples. The save button stores
 * the three values, switches the main view to the orders page and pops this screen.
 */
package sedi.driverclient.activities.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import ru.dobrimir.driver.R;

import sedi.android.ui.MainViewManager;
import sedi.android.ui.PageType;
import sedi.android.ui.ToastHelper;
import sedi.configuration.Prefs;

public class FragmentSettingDesign extends Fragment{

    //Views
    @BindView(R.id.nightMode)
    CheckBox cbNightMode;
    @BindView(R.id.sbFontSize)
    SeekBar sbTextSize;
    @BindView(R.id.sbButtonFontSize)
    SeekBar sbButtonTextSize;
    @BindView(R.id.tv_exempleSize)
    TextView tvTestText;
    @BindView(R.id.btnTestFontButton)
    Button btnTestText;

    //Var
    private Unbinder mUnbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_setting_design, container, false);
        mUnbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.Design);
            actionBar.setIcon(R.drawable.ic_white_brush);
        }
        initDataForUiElements();
    }

    private void initDataForUiElements() {
        cbNightMode.setChecked(Prefs.getBool("NIGHT_MODE"));
        // Preview size is the stored value plus 15 sp, e.g. FONT_SIZE 5 gives 20 sp; the listeners
        // below use the same offset.
        tvTestText.setTextSize(Prefs.getInt("FONT_SIZE") + 15);
        btnTestText.setTextSize(Prefs.getInt("BUTTON_FONT_SIZE") + 15);
        // Progress is set before the listener is attached, so this call does not fire it; the
        // preview was already sized above.
        sbTextSize.setProgress(Prefs.getInt("FONT_SIZE"));
        sbTextSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Only the preview changes while dragging; nothing reaches Prefs until save.
                tvTestText.setTextSize(seekBar.getProgress() + 15);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        sbButtonTextSize.setProgress(Prefs.getInt("BUTTON_FONT_SIZE"));
        sbButtonTextSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                btnTestText.setTextSize(seekBar.getProgress() + 15);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    @OnClick(R.id.SaveSettingsButton)
    public void save() {
        saveSettings();
    }

    private void saveSettings() {
        try {
            Prefs.setValue("NIGHT_MODE", cbNightMode.isChecked());
            // Raw seek bar positions are stored without the 15 sp offset, which is added back
            // whenever the preview is sized.
            Prefs.setValue("FONT_SIZE", sbTextSize.getProgress());
            Prefs.setValue("BUTTON_FONT_SIZE", sbButtonTextSize.getProgress());

            // If any step here throws, the error goes to showError and popBackStack is skipped, so
            // the screen stays open.
            MainViewManager.GetInstance().ShowPage(PageType.OrdersPage);
            ToastHelper.showShort(getString(R.string.SettingSaveSuccess));
            getActivity().getSupportFragmentManager().popBackStack();
        } catch (Exception e) {
            ToastHelper.showError(337, e);
        }
    }

    @Override
    public void onDestroy() {
        // Releases the bindings made in onCreateView; a second unbind would throw.
        mUnbinder.unbind();
        super.onDestroy();
    }
}
