/*
 * Lists the navigation apps that MapManager can launch; getName returns localized labels for
 * Google and Yandex and fixed literals for the rest. MapManager stores constant names with name()
 * and reads them back with valueOf, so renaming a constant makes a saved choice fall back to
 * Yandex.
 */
package sedi.android.navigation;

import android.content.Context;

import ru.dobrimir.driver.R;

public enum NavigationSystemType{
    Yandex,
    Google,
    CityGuide,
    GeoNet,
    bGEO,
    MapsMe;

    public String getName(Context context){
        switch (this){
            case Google:
                return context.getString(R.string.GoogleMap);

            case Yandex:
                return context.getString(R.string.YandexNavigator);

            case CityGuide:
                return "CityGuide";

            case GeoNet:
                return "GeoNet";

            case bGEO:
                return "bGEO";

            case MapsMe:
                return "Maps Me";

            default:
                return "";
        }
    }
}
