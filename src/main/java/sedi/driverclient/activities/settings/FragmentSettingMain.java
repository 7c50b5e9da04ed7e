/*
 * Main settings menu in which each row opens one settings section. onViewCreated wires every row
 * to this fragment's onClick and hides rows for short-settings mode and for the LiveTaxi build.
 * onClick either swaps the chosen section's fragment into the flSetting container through
 * setFragment or starts the tariffs editor as a separate activity. Sections opened through
 * setFragment sit on the back stack, so their popBackStack after saving returns here.
 */
package sedi.driverclient.activities.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import ru.dobrimir.driver.R;

import sedi.android.Application;
import sedi.android.fabrics.BuildTypes;
import sedi.configuration.Prefs;
import sedi.driverclient.SeDiDriverClient;
import sedi.driverclient.activities.tariffs_editor_activity.TariffsEditorMainActivity;

public class FragmentSettingMain extends Fragment implements View.OnClickListener {

    /**
     * Set in onCreateView and used by initUiElements, which must therefore run after inflation;
     * onViewCreated ensures that order.
     */
    private View currentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        currentView = inflater.inflate(R.layout.fragment_setting_main, container, false);
        return currentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUiElements();
    }

    @Override
    public void onResume() {
        super.onResume();
        final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setIcon(R.drawable.ic_white_settings);
            actionBar.setTitle(R.string.Settings);
        }
    }

    private void initUiElements() {
        final boolean useShortSettings = Prefs.getBool("USE_SHORT_SETTINGS");
        currentView.findViewById(R.id.ssm_rlConnectionAndNetwork).setOnClickListener(this);
        // With USE_SHORT_SETTINGS on, the connection row is hidden but still keeps its listener.
        currentView.findViewById(R.id.ssm_rlConnectionAndNetwork).setVisibility(useShortSettings ? View.GONE : View.VISIBLE);
        currentView.findViewById(R.id.ssm_rlGpsAndGeoData).setOnClickListener(this);
        currentView.findViewById(R.id.ssm_rlTaximeterTariffs).setOnClickListener(this);
        currentView.findViewById(R.id.ssm_rlOrderAndBourser).setOnClickListener(this);
        currentView.findViewById(R.id.ssm_rlSoundAndNotify).setOnClickListener(this);
        currentView.findViewById(R.id.ssm_rlDesign).setOnClickListener(this);
        currentView.findViewById(R.id.ssm_rlAnotherSettings).setOnClickListener(this);
        // LiveTaxi builds hide the other-settings row.
        if (Application.isBuildType(BuildTypes.LiveTaxi))
            currentView.findViewById(R.id.ssm_rlAnotherSettings).setVisibility(View.GONE);
        currentView.findViewById(R.id.ssm_rlAppForDiagnostic).setOnClickListener(this);

        // A layout direction of 1 is right-to-left. In that case only the GPS row's label is laid
        // out left-to-right, while its text direction stays right-to-left.
        if (SeDiDriverClient.Instance.getResources().getConfiguration().getLayoutDirection() == 1) {
            ((TextView) currentView.findViewById(R.id.ssm_rlGpsAndGeoData).findViewById(R.id.textView))
                    .setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            ((TextView) currentView.findViewById(R.id.ssm_rlGpsAndGeoData).findViewById(R.id.textView))
                    .setTextDirection(View.TEXT_DIRECTION_RTL);
        }
    }

    @Override
    public void onClick(View view) {
        // Unlisted ids do nothing, and every section except tariffs gets a new fragment instance
        // on each click.
        switch (view.getId()) {
            case R.id.ssm_rlAnotherSettings:
                setFragment(new FragmentSettingOther());
                break;
            case R.id.ssm_rlAppForDiagnostic:
                setFragment(new FragmentSettingDiagnostic());
                break;
            case R.id.ssm_rlConnectionAndNetwork:
                setFragment(new FragmentSettingConnection());
                break;
            case R.id.ssm_rlDesign:
                setFragment(new FragmentSettingDesign());
                break;
            case R.id.ssm_rlGpsAndGeoData:
                setFragment(new FragmentSettingNavigation());
                break;
            case R.id.ssm_rlOrderAndBourser:
                setFragment(new FragmentSettingOrders());
                break;
            case R.id.ssm_rlSoundAndNotify:
                setFragment(new FragmentSettingSound());
                break;
            case R.id.ssm_rlTaximeterTariffs:
                // Tariffs open in their own activity, so nothing is added to this fragment
                // manager's back stack.
                getActivity().startActivity(new Intent(getActivity().getBaseContext(), TariffsEditorMainActivity.class));
                break;
        }
    }

    /**
     * Replaces whatever flSetting holds and records the transaction under no name, so Back or
     * popBackStack brings the menu back; TRANSIT_FRAGMENT_OPEN selects the standard opening
     * transition.
     */
    public void setFragment(Fragment fragment) {
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .replace(R.id.flSetting, fragment)
                .addToBackStack(null)
                .commit();
    }
}
