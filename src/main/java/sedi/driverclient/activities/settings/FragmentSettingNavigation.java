/*
 * Lets the driver pick a map type, a navigation app and whether only the first route point is
 * shown, and keeps each choice in Prefs. onCreateView fills two ordered maps from display name to
 * enum constant, with a narrower set in the LiveTaxi build, and onResume loads the stored values
 * into the spinners and checkbox. Saving turns the selected strings back into constants through
 * the same maps and closes the screen, with a confirmation dialog first when Yandex is chosen.
 */
package sedi.driverclient.activities.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.dobrimir.driver.R;

import sedi.android.Application;
import sedi.android.fabrics.BuildTypes;
import sedi.android.navigation.MapType;
import sedi.android.navigation.NavigationSystemType;
import sedi.android.ui.ToastHelper;
import sedi.configuration.Prefs;

public class FragmentSettingNavigation extends Fragment {

    @BindView(R.id.spnrMapType) Spinner spnrMapType;
    @BindView(R.id.spnrNavigationType) Spinner spnrNavigationType;
    @BindView(R.id.cb_show_only_first_point) CheckBox cb_show_only_first_point;

    private Unbinder mUnbinder;
    /**
     * Keys are localized display names and also serve as the spinner items, so a selection is
     * turned back into a constant by looking up the selected string; LinkedHashMap keeps the
     * spinner order equal to the order of the put calls.
     */
    private Map<String, MapType> mapTypes = new LinkedHashMap<>();
    private Map<String, NavigationSystemType> navigationTypes = new LinkedHashMap<>();

    @OnClick(R.id.SaveSettingsButton)
    public void save(){
        saveSettings();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        // These puts run on every view creation, but the keys are the same names each time, so
        // they overwrite entries instead of adding duplicates. LiveTaxi offers only Google in both
        // lists; other builds list Osm first for maps and Yandex first for navigation.
        if(Application.isBuildType(BuildTypes.LiveTaxi)) {
            mapTypes.put(MapType.Google.getName(getActivity()), MapType.Google);
            navigationTypes.put(NavigationSystemType.Google.getName(getActivity()), NavigationSystemType.Google);
        }
        else {
            mapTypes.put(MapType.Osm.getName(getActivity()), MapType.Osm);
            mapTypes.put(MapType.Google.getName(getActivity()), MapType.Google);

            navigationTypes.put(NavigationSystemType.Yandex.getName(getActivity()), NavigationSystemType.Yandex);
            navigationTypes.put(NavigationSystemType.Google.getName(getActivity()), NavigationSystemType.Google);
            navigationTypes.put(NavigationSystemType.CityGuide.getName(getActivity()), NavigationSystemType.CityGuide);
            navigationTypes.put(NavigationSystemType.GeoNet.getName(getActivity()), NavigationSystemType.GeoNet);
            navigationTypes.put(NavigationSystemType.bGEO.getName(getActivity()), NavigationSystemType.bGEO);
            navigationTypes.put(NavigationSystemType.MapsMe.getName(getActivity()), NavigationSystemType.MapsMe);
        }

        View view = inflater.inflate(R.layout.fragment_setting_navigation, container, false);
        this.mUnbinder = ButterKnife.bind(this, view);
        return view;
    };

    @Override
    public void onResume() {
        super.onResume();

        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.GpsAndGeoData);
            actionBar.setIcon(R.drawable.ic_white_gps_receiving);
        }

        // This runs on every resume, so the controls are reset from Prefs each time and unsaved
        // changes are replaced by the stored values.
        initDataForUiElements();
    }

    private void initDataForUiElements(){
        List<String> lst = new ArrayList<String>();

        for (Map.Entry<String, MapType> entry : mapTypes.entrySet()) {
            lst.add(entry.getKey());
        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item,lst);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnrMapType.setAdapter(dataAdapter);
        MapType mapType = getMapType();
        // getPosition returns -1 when the stored type's name is not a key, for example a stored
        // Osm map in the LiveTaxi build, where only Google is listed.
        spnrMapType.setSelection(dataAdapter.getPosition(mapType.getName(getActivity())));

        lst = new ArrayList<String>();

        for (Map.Entry<String, NavigationSystemType> entry : navigationTypes.entrySet()) {
            lst.add(entry.getKey());
        }

        dataAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item,lst);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnrNavigationType.setAdapter(dataAdapter);
        NavigationSystemType navigationType = getNavigationType();
        spnrNavigationType.setSelection(dataAdapter.getPosition(navigationType.getName(getActivity())));

        // The checkbox shows the inverse of SHOW_FULL_ROUTE, so a stored true leaves it unchecked.
        cb_show_only_first_point.setChecked(!Prefs.getBool("SHOW_FULL_ROUTE"));
    }

    private void saveSettings(){
        try{
            // The map type is written before the navigation branch, so it stays saved even when
            // the Yandex dialog is dismissed. A selection that is not a key gives null, and the
            // resulting exception lands in the catch below.
            Prefs.setValue("MAP_TYPE_1", mapTypes.get(spnrMapType.getSelectedItem()).name());
            NavigationSystemType type = navigationTypes.get(spnrNavigationType.getSelectedItem());
            // For Yandex, writing the navigation type and the route flag waits for the dialog's
            // positive button; any other choice is written and the screen closes at once.
            if (type.equals(NavigationSystemType.Yandex)) {
                showYandexConfirmationMessage(type.name());
            } else {
                Prefs.setValue("NAVIGATION_TYPE", type.name());
                Prefs.setValue("SHOW_FULL_ROUTE", !cb_show_only_first_point.isChecked());
                closeFragment();
            }
        }
        catch(Exception ex){
            ToastHelper.showError(338, ex);
        }
    }

    private void closeFragment() {
        ToastHelper.showShort(getString(R.string.SettingSaveSuccess));
        getFragmentManager().popBackStack();
    }

    // Yandex navigator has usage limits, so the user has to confirm the choice
    private void showYandexConfirmationMessage(final String navigationType) {
        // The positive button repeats the direct save path with the chosen type. The negative
        // button has no listener, so it only closes the dialog and leaves the screen open with the
        // navigation type unchanged.
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.yandex_navigator_limit_message)
                .setTitle(R.string.change)
                .setPositiveButton(R.string.Save, (dialog, which)-> {
                    Prefs.setValue("NAVIGATION_TYPE", navigationType);
                    Prefs.setValue("SHOW_FULL_ROUTE", !cb_show_only_first_point.isChecked());
                    closeFragment();
                })
                .setNegativeButton(R.string.change, null)
                .create()
                .show();
    }

    @Override
    public void onDestroyView(){
        this.mUnbinder.unbind();
        super.onDestroyView();
    }

    /**
     * Reads the stored map type name and stores Google as the default the first time the value is
     * empty. valueOf throws IllegalArgumentException for a name that matches no constant.
     */
    public MapType getMapType(){
        String key = "MAP_TYPE_1";
        String mtString = Prefs.getString(key);
        if (mtString.isEmpty()) {
            mtString =  MapType.Google.name();
            Prefs.setValue(key, mtString);
        }

        return MapType.valueOf(mtString);
    }

    public NavigationSystemType getNavigationType(){
        String key = "NAVIGATION_TYPE";
        String mtString = Prefs.getString(key);
        if (mtString.isEmpty()) {

            // The default follows the same build split as the lists, and it is stored so that
            // later reads find it.
            if(Application.isBuildType(BuildTypes.LiveTaxi))
                mtString = NavigationSystemType.Google.name();
            else
                mtString = NavigationSystemType.Yandex.name();

            Prefs.setValue(key, mtString);
        }

        return NavigationSystemType.valueOf(mtString);
    }

}
