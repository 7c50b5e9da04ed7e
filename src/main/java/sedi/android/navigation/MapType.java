/*
 * Lists the selectable map providers and gives each a localized display name from string
 * resources, or an empty string for an unmatched case.
 */
package sedi.android.navigation;

import android.content.Context;

import ru.dobrimir.driver.R;

public enum MapType{
    Osm,
    Google;

    public String getName(Context context){
        switch (this){
            case Osm:
                return context.getString(R.string.OsmMap);

            case Google:
                return context.getString(R.string.GoogleMap);

            default:
                return "";
        }
    }
}
