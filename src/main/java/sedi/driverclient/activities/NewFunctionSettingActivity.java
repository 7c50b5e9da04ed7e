/*
 * Lets the driver choose two offer-related flags, a map type and a navigation system, all stored
 * through Prefs. onCreate binds the views, init fills two LinkedHashMaps from display name to enum
 * value, and initViews loads the saved choices into the checkboxes and spinners. Saving turns each
 * spinner's selected label back into its enum through the same maps and stores the enum's name().
 * For that reason init must run before initViews and before any save. getMapType and
 * getNavigationType write a default whenever nothing is stored yet.
 */
package sedi.driverclient.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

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
import sedi.configuration.Prefs;

public class NewFunctionSettingActivity extends AppCompatActivity
{
    public static Intent getIntent(Context context)
    {
        return new Intent(context, NewFunctionSettingActivity.class);
    }

    private final int LAYOUT_RES_ID = R.layout.activity_new_function_setting;
    private Unbinder mUnbinder;

    @BindView(R.id.cbMoveOnBourse)
    CheckBox cbMoveOnBourse;
    @BindView(R.id.cbShowOnBourse)
    CheckBox cbShowOnBourse;
    @BindView(R.id.spnrMapType)
    Spinner spnrMapType;
    @BindView(R.id.spnrNavigatorType)
    Spinner spnrNavigationType;

    /**
     * Keys are the localized names from getName(this), which also serve as spinner labels.
     * LinkedHashMap keeps insertion order, so the spinner order matches the order of the put calls
     * in init.
     */
    private Map<String, MapType> mapTypes = new LinkedHashMap<String, MapType>();
    private Map<String, NavigationSystemType> navigationTypes = new LinkedHashMap<String, NavigationSystemType>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(LAYOUT_RES_ID);

        mUnbinder = ButterKnife.bind(this);

        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null)
        {
            actionbar.setTitle(R.string.Settings);
        }
        init();
        initViews();

        // A stored value below 1 is raised to 1 each time the screen is created; a value of 1 or
        // more is left as it is.
        if (Prefs.getInt("EASY_SETTINGS_VERSION") < 1)
        {
            Prefs.setValue("EASY_SETTINGS_VERSION", 1);
        }
    }

    @Override
    protected void onDestroy()
    {
        mUnbinder.unbind();
        super.onDestroy();
    }

    private void init()
    {
        // The build type checked here gets one map type and one navigation type. Every other build
        // gets two map types and six navigation types.
        if (Application.isBuildType(BuildTypes.LiveTaxi))
        {
            mapTypes.put(MapType.Google.getName(this), MapType.Google);
            navigationTypes.put(NavigationSystemType.Google.getName(this), NavigationSystemType.Google);
        }
        else
        {
            mapTypes.put(MapType.Osm.getName(this), MapType.Osm);
            mapTypes.put(MapType.Google.getName(this), MapType.Google);

            navigationTypes.put(NavigationSystemType.Yandex.getName(this), NavigationSystemType.Yandex);
            navigationTypes.put(NavigationSystemType.Google.getName(this), NavigationSystemType.Google);
            navigationTypes.put(NavigationSystemType.CityGuide.getName(this), NavigationSystemType.CityGuide);
            navigationTypes.put(NavigationSystemType.GeoNet.getName(this), NavigationSystemType.GeoNet);
            navigationTypes.put(NavigationSystemType.bGEO.getName(this), NavigationSystemType.bGEO);
            navigationTypes.put(NavigationSystemType.MapsMe.getName(this), NavigationSystemType.MapsMe);
        }
    }

    private boolean isIgnoringOptimization()
    {
        boolean isIgnoringOptimization = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            String packageName = getPackageName();
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if (pm != null)
            {
                isIgnoringOptimization = pm.isIgnoringBatteryOptimizations(packageName);
            }
            else
            {
                isIgnoringOptimization = false;
            }
        }

        return isIgnoringOptimization;
    }

    /**
     * Each spinner lists its map's keys and is then set to the label of the saved enum. For
     * example, in a build with both map types the list is [Osm label, Google label], so a saved
     * Google value selects position 1.
     */
    private void initViews()
    {
        cbMoveOnBourse.setChecked(Prefs.getBool("AUTO_MOVE_BOURSE_PAGE"));
        cbShowOnBourse.setChecked(Prefs.getBool("SHOW_OFFER_WINDOW"));

        //Map
        List<String> areas = new ArrayList<String>();
        for (Map.Entry<String, MapType> map : this.mapTypes.entrySet())
        {
            areas.add(map.getKey());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, areas);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnrMapType.setAdapter(adapter);
        // getMapType can write a default into Prefs, so simply opening this screen may store a map
        // type.
        MapType mapType = getMapType();
        spnrMapType.setSelection(adapter.getPosition(mapType.getName(this)));

        //Navigator
        areas = new ArrayList<>();
        for (Map.Entry<String, NavigationSystemType> nav : this.navigationTypes.entrySet())
        {
            areas.add(nav.getKey());
        }
        adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, areas);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnrNavigationType.setAdapter(adapter);
        NavigationSystemType navigationType = getNavigationType();
        spnrNavigationType.setSelection(adapter.getPosition(navigationType.getName(this)));
    }

    /**
     * The checkbox values and the map type are stored at once. The navigation type is stored
     * immediately and the screen closed, except for the one type compared below, which waits for
     * the user's answer in a dialog.
     */
    @OnClick(R.id.btnSave)
    public void onSaveBtnClick()
    {
        Prefs.setValue("AUTO_MOVE_BOURSE_PAGE", cbMoveOnBourse.isChecked());
        Prefs.setValue("SHOW_OFFER_WINDOW", cbShowOnBourse.isChecked());

        // The selected label is looked up in mapTypes, which holds exactly the labels given to the
        // adapter. Its enum name, not the label, is saved, so the stored value does not depend on
        // the display language.
        Prefs.setValue("MAP_TYPE_1", this.mapTypes.get((String) spnrMapType.getSelectedItem()).name());

        NavigationSystemType navigationType = this.navigationTypes.get((String) spnrNavigationType.getSelectedItem());

        if (navigationType.equals(NavigationSystemType.Yandex))
        {
            showYandexConfirmationMessage(navigationType.name());
        }
        else
        {
            Prefs.setValue("NAVIGATION_TYPE", navigationType.name());
            finish();
        }
    }

    public void onAddToWhiteListClick()
    {
        String packageName = getPackageName();

        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        intent.setData(Uri.parse("package:" + packageName));
        startActivity(intent);
    }

    /**
     * The positive button stores the pending navigation type and closes the screen. The negative
     * button reopens the navigation spinner's dropdown instead and keeps the screen open; the
     * flags and map type written in onSaveBtnClick stay saved either way.
     */
    private void showYandexConfirmationMessage(final String navigationTypeName)
    {
        new AlertDialog.Builder(this)
                .setMessage(R.string.yandex_navigator_limit_message)
                .setTitle(R.string.change)
                .setPositiveButton(R.string.Save, (dialog, which) ->
                {
                    Prefs.setValue("NAVIGATION_TYPE", navigationTypeName);
                    finish();
                })
                .setNegativeButton(R.string.change, (dialog, which) -> spnrNavigationType.performClick())
                .create()
                .show();
    }

    /**
     * An empty stored value is replaced by Google and written back, so later reads find it. A
     * stored string that matches no MapType constant makes valueOf throw IllegalArgumentException.
     */
    public MapType getMapType()
    {
        String mapTypeStr = Prefs.getString("MAP_TYPE_1");
        if (mapTypeStr.isEmpty())
        {
            mapTypeStr = MapType.Google.name();
            Prefs.setValue("MAP_TYPE_1", mapTypeStr);
        }
        return MapType.valueOf(mapTypeStr);
    }

    /**
     * Follows the same pattern. When nothing is stored, the default depends on the build type:
     * Google for the build checked in init, otherwise the first type listed in init's else branch.
     * That default is saved and then converted with valueOf.
     */
    public NavigationSystemType getNavigationType()
    {
        final String name = "NAVIGATION_TYPE";
        String navigationTypeStr = Prefs.getString(name);
        if (navigationTypeStr.isEmpty())
        {
            if (Application.isBuildType(BuildTypes.LiveTaxi))
            {
                navigationTypeStr = NavigationSystemType.Google.name();
            }
            else
            {
                navigationTypeStr = NavigationSystemType.Yandex.name();
            }
            Prefs.setValue(name, navigationTypeStr);
        }

        return NavigationSystemType.valueOf(navigationTypeStr);
    }
}
