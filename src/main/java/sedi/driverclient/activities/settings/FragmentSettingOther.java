/*
 * Lets the driver toggle developer mode, choose the interface language and enter a timeout stored
 * as OSMR_TIMEOUT. The language spinner acts at once through its selection listener, which writes
 * the locale code and switches the locale. The save button stores only the developer flag and the
 * timeout before closing the screen. onResume fills the checkbox and the language list from Prefs
 * each time it runs.
 */
package sedi.driverclient.activities.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import ru.dobrimir.driver.R;

import sedi.android.ui.ToastHelper;
import sedi.configuration.Prefs;
import sedi.driverclient.SeDiDriverClient;

public class FragmentSettingOther extends Fragment {

    /**
     * These are parallel arrays: the label at index i belongs to the locale code at the same
     * index, for example "Deutsch" and "de" at 1, so both must keep the same order and length.
     */
    static final String[] langsList = new String[] {"Русский","Deutsch", "O'zbekiston","Azərbaycan", "English", "עברית"};
    static final String[] localesList = new String[] {"ru","de", "uz","az", "en", "he"};

    @BindView(R.id.developerMode) CheckBox cbDebugMode;
    @BindView(R.id.LanguageSpiner) Spinner spnrLanguage;
    @BindView(R.id.et_osmr_timeout) EditText et_osmr_timeout;

    private Unbinder mUnbinder;

    @OnClick(R.id.SaveSettingsButton)
    public void save(){
        saveSettings();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_setting_other, container, false);
        this.mUnbinder = ButterKnife.bind(this, view);
        return view;
    };

    @Override
    public void onResume() {
        super.onResume();

        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.AnotherSettings);
            actionBar.setIcon(R.drawable.ic_white_settings);
        }

        initDataForUiElements();
    }

    private void initDataForUiElements(){
        cbDebugMode.setChecked(Prefs.getBool("DEVELOPER_MODE"));

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item,langsList);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnrLanguage.setAdapter(dataAdapter);

        spnrLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {

                String selectedLocale = spnrLanguage.getSelectedItem().toString();
                String currentLocale = Prefs.getString("LANGUAGE");
                for( int i=0; i<langsList.length; i++) {
                    // The label is matched back to its index, and the stored code is compared so
                    // that reselecting the current language, such as the stored position set
                    // below, writes nothing. Choosing "English" while "ru" is stored writes "en",
                    // switches the locale and shows the restart notice.
                    if ( selectedLocale.equalsIgnoreCase(langsList[i]) && !currentLocale.equalsIgnoreCase(localesList[i]) ) {
                        Prefs.setValue("LANGUAGE", localesList[i]);
                        SeDiDriverClient.Instance.changeLocale();
                        ToastHelper.showLong(SeDiDriverClient.Instance.getString(R.string.msg_UpdateLanguageNeedReset));
                        break;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The listener is attached before this selection, so the stored language is preselected
        // without being written again. A code missing from localesList leaves the spinner at its
        // default position.
        String currLocale = Prefs.getString("LANGUAGE");
        for( int i=0; i<localesList.length; i++) {
            if (currLocale.equalsIgnoreCase(localesList[i])) {
                spnrLanguage.setSelection(i);
                break;
            }
        }
    }

    private void saveSettings(){
        try{
            Prefs.setValue("DEVELOPER_MODE", cbDebugMode.isChecked());
            // Text that is empty or not an integer is logged and 0 is stored instead, so "1500"
            // stores 1500 while "abc" stores 0.
            int osmrTimeoutMs = 0;

            try {
                osmrTimeoutMs = Integer.valueOf(et_osmr_timeout.getText().toString());
            } catch(NumberFormatException nfe) {
                nfe.printStackTrace();
            }

            Prefs.setValue("OSMR_TIMEOUT", osmrTimeoutMs);
            ToastHelper.showShort(getString(R.string.SettingSaveSuccess));
            getActivity().getSupportFragmentManager().popBackStack();
        }
        catch(Exception ex){
            ToastHelper.showError(340, ex);
        }
    }

    @Override
    public void onDestroy(){
        this.mUnbinder.unbind();
        super.onDestroy();
    }
}
