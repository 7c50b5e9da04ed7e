/*
 * Keeps one process-wide SharedPreferences instance and stores every setting as a string,
 * converting on the way in with String.valueOf and parsing back in the typed getters. init must
 * run before any other method: it binds the instance, writes defaults for absent keys and, on the
 * first launch, applies per-build-type overrides. The typed getters do not throw to the caller; a
 * value that fails to parse is logged, replaced in storage by the fallback, and the fallback is
 * returned. Writes go through an editor and commit synchronously, reporting success as a boolean.
 */
package sedi.configuration;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Map;
import java.util.Random;

import ru.dobrimir.driver.R;

import sedi.android.Application;
import sedi.android.fabrics.BuildTypes;
import sedi.android.utils.LogUtil;

public class Prefs {

    /**
     * Null until init runs; every other method reads and writes through it.
     */
    private static SharedPreferences mSharedPreferences;

    public static void init(Context context) {
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults are written before the first-launch check because initDefaultPreference is what
        // creates FIRST_LAUNCH_3 as true on a fresh install. The brand corrections then see that
        // flag and override defaults such as ORDER_SORT_TYPE.
        initDefaultPreference(context);
        if(getBool("FIRST_LAUNCH_3")){
            correctSettingsForBrand(Application.BUILD_TYPE);
        }
    }

    /**
     * After the final write stores FIRST_LAUNCH_3 as false, later launches skip this method, so
     * user changes to these keys survive. Bonus builds get AUTOADD_ON_LIST off and ORDER_SORT_TYPE
     * 4; every other build type only clears the flag.
     */
    private static void correctSettingsForBrand(BuildTypes buildType) {
        switch (buildType){
            case Bonus:{
                setValue("AUTOADD_ON_LIST", false);
                setValue("ORDER_SORT_TYPE", 4);
            }break;
            default:{

            }
        }
        setValue("FIRST_LAUNCH_3", false);
    }

    private static void initDefaultPreference(Context context) {
        // These two keys are overwritten on every init. Each key below is written only when it is
        // missing, so stored choices are kept.
        setValue("DEVELOPER_MODE", "false");
        setValue("API_KEY", "");

        if (!mSharedPreferences.contains("KEY_CALL_DEFAULT")) {
            setValue("KEY_CALL_DEFAULT", false);
        }

        if(!mSharedPreferences.contains("KEY_SMS_DEFAULT")){
            setValue("KEY_SMS_DEFAULT", false);
        }

        if(!mSharedPreferences.contains("KEY_SHOW_DIALOG")){
            setValue("KEY_SHOW_DIALOG", true);
        }

        if(!mSharedPreferences.contains("SERVER_ADDRESS")){
            // One specific configured server name is stored in a shortened form, and any other
            // resource value is stored as is; getString applies the same rewrite to values already
            // saved.
            if(context.getString(R.string.server_name).equalsIgnoreCase("server.taxi-service.example")){
                setValue("SERVER_ADDRESS", "taxi-service.example");
            }

            else setValue("SERVER_ADDRESS", context.getString(R.string.server_name));
        }
        if (!mSharedPreferences.contains("SERVER_PORT")) {
            setValue("SERVER_PORT", "4020");
        }
        if (!mSharedPreferences.contains("GPS_INTERVAL")) {
            setValue("GPS_INTERVAL", "20");
        }
        if (!mSharedPreferences.contains("UNIQUE_NUMBER")) {
            setValue("UNIQUE_NUMBER", "");
        }
        if (!mSharedPreferences.contains("VOLUME")) {
            setValue("VOLUME", "3");
        }

        if (!mSharedPreferences.contains("LANGUAGE")) {
            setValue("LANGUAGE", context.getString(R.string.default_lang));
        }
        if (!mSharedPreferences.contains("AUTO_CONNECT")) {
            setValue("AUTO_CONNECT", "true");
        }

        if (!mSharedPreferences.contains("BLUETOOTH_ID")) {
            setValue("BLUETOOTH_ID", "");
        }

        if (!mSharedPreferences.contains("SOUND")) {
            setValue("SOUND", "true");
        }

        if (!mSharedPreferences.contains("SOUND_NOTIFYCATION")) {
            setValue("SOUND_NOTIFYCATION", "false");
        }

        if (!mSharedPreferences.contains("COUNTRY")) {
            setValue("COUNTRY", "russia");
        }

        if (!mSharedPreferences.contains("CITY")) {
            setValue("CITY", "");
        }

        if (!mSharedPreferences.contains("STREET")) {
            setValue("STREET", "");
        }

        if (!mSharedPreferences.contains("HOUSENUMBER")) {
            setValue("HOUSENUMBER", "");
        }

        if (!mSharedPreferences.contains("POSTCODE")) {
            setValue("POSTCODE", "");
        }

        if (!mSharedPreferences.contains("OBJECTNAME")) {
            setValue("OBJECTNAME", "");
        }
        if (!mSharedPreferences.contains("AUTO_GPS_CONNECT")) {
            setValue("AUTO_GPS_CONNECT", "true");

        }
        if (!mSharedPreferences.contains("FILTER_BY_WORKING_TIME")) {
            setValue("FILTER_BY_WORKING_TIME", "false");
        }

        if (!mSharedPreferences.contains("USE_GEODATA")) {
            setValue("USE_GEODATA", "false");
        }

        if (!mSharedPreferences.contains("GEODATA_RADIUS")) {
            setValue("GEODATA_RADIUS", "10");
        }
        if (!mSharedPreferences.contains("MAX_ORDER_COUNT")) {
            setValue("MAX_ORDER_COUNT", "10");
        }
        if (!mSharedPreferences.contains("LOCATION_TYPE")) {
            setValue("LOCATION_TYPE", "Address");
        }

        if (!mSharedPreferences.contains("LOCATION_SAVED_CHOISE")) {
            setValue("LOCATION_SAVED_CHOISE", "");
        }

        if (!mSharedPreferences.contains("AUTO_AUTHORIZATION")) {
            setValue("AUTO_AUTHORIZATION", "true");
        }

        if (!mSharedPreferences.contains("PARKING_LOCATION")) {
            setValue("PARKING_LOCATION", "");
        }

        if (!mSharedPreferences.contains("NIGHT_MODE")) {
            setValue("NIGHT_MODE", "true");
        }

        if (!mSharedPreferences.contains("AUTO_MOVE_BOURSE_PAGE")) {
            setValue("AUTO_MOVE_BOURSE_PAGE", "false");
        }
        if(!mSharedPreferences.contains("FONT_SIZE")) {
            setValue("FONT_SIZE","3");
        }
        if(!mSharedPreferences.contains("BUTTON_FONT_SIZE")) {
            setValue("BUTTON_FONT_SIZE","3");
        }
        if (!mSharedPreferences.contains("DISTANCE_ON_ROADS")) {
            setValue("DISTANCE_ON_ROADS", "true");
        }
        if (!mSharedPreferences.contains("SHOW_OFFER_WINDOW")) {
            setValue("SHOW_OFFER_WINDOW", "");
        }

        if (!mSharedPreferences.contains("AUCTION_NOTIFICATION")) {
            setValue("AUCTION_NOTIFICATION", "true");
        }
        if (!mSharedPreferences.contains("ORDER_SORT_TYPE")) {
            setValue("ORDER_SORT_TYPE", "0");
        }
        if (!mSharedPreferences.contains("ORDER_SORT_TYPE_LAST")) {
            setValue("ORDER_SORT_TYPE_LAST", "0");
        }
        if (!mSharedPreferences.contains("AUTOCOMPLETE_OBJECT")) {
            setValue("AUTOCOMPLETE_OBJECT", "");
        }
        if (!mSharedPreferences.contains("AUTOCOMPLETE_POSTCODE")) {
            setValue("AUTOCOMPLETE_POSTCODE", "");
        }
        if (!mSharedPreferences.contains("AUTOCOMPLETE_STREET")) {
            setValue("AUTOCOMPLETE_STREET", "");
        }
        if (!mSharedPreferences.contains("AUTOCOMPLETE_CITY")) {
            setValue("AUTOCOMPLETE_CITY", "");
        }

        if (!mSharedPreferences.contains("ALL_ORDER_SOUND")) {
            setValue("ALL_ORDER_SOUND", "true");
        }
        if (!mSharedPreferences.contains("APPOINTED_ORDER_SOUND")) {
            setValue("APPOINTED_ORDER_SOUND", "true");
        }
        if (!mSharedPreferences.contains("CHAT_SOUND")) {
            setValue("CHAT_SOUND", "true");
        }
        if (!mSharedPreferences.contains("SOUND_GREETING_ENABLED")) {
            setValue("SOUND_GREETING_ENABLED", "false");
        }
        if (!mSharedPreferences.contains("SOUND_THANKS_ENABLED")) {
            setValue("SOUND_THANKS_ENABLED", "false");
        }
        if (!mSharedPreferences.contains("30")) {
            setValue("30", "30");
        }

        if (!mSharedPreferences.contains("AUTH_ACTIVE_TAB")) {
            setValue("AUTH_ACTIVE_TAB", "0");
        }

        if (!mSharedPreferences.contains("AUTOADD_ON_LIST")) {
            setValue("AUTOADD_ON_LIST", "true");
        }

        if (!mSharedPreferences.contains("COUNTDOWN_TIME_IN_SEC")) {
            setValue("COUNTDOWN_TIME_IN_SEC", "5");
        }

        if (!mSharedPreferences.contains("PLATE_BGCOLOR")) {
            setValue("PLATE_BGCOLOR", "-1");
        }

        if (!mSharedPreferences.contains("PLATE_FONTCOLOR")) {
            setValue("PLATE_FONTCOLOR", "-16777216");
        }

        if (!mSharedPreferences.contains("PLATE_TEXT")) {
            setValue("PLATE_TEXT", "");
        }

        if (!mSharedPreferences.contains("PLATE_TEXTSIZE")) {
            setValue("PLATE_TEXTSIZE", "50");
        }

        if (!mSharedPreferences.contains("MAP_TYPE_1")) {
            setValue("MAP_TYPE_1", "");
        }

        if (!mSharedPreferences.contains("PROPERTY_SMS_AUTH_TYPE")) {
            setValue("PROPERTY_SMS_AUTH_TYPE", "false");
        }

        if (!mSharedPreferences.contains("PROPERTY_SHOW_FORCED_TAXIMETER_ORDER_DIALOG")) {
            setValue("PROPERTY_SHOW_FORCED_TAXIMETER_ORDER_DIALOG", "false");
        }

        if (!mSharedPreferences.contains("PAYMENT_MANAGER_MAIL")) {
            setValue("PAYMENT_MANAGER_MAIL", "");
        }

        if (!mSharedPreferences.contains("PAYMENT_MANAGER_PHONE")) {
            setValue("PAYMENT_MANAGER_PHONE", "");
        }

        if (!mSharedPreferences.contains("PAYMENT_MANAGER_WORK_TIME")) {
            setValue("PAYMENT_MANAGER_WORK_TIME", "");

        }
        if (!mSharedPreferences.contains("CHANGE_ROUTE_DISTANCE")) {
            setValue("CHANGE_ROUTE_DISTANCE", "0.2");
        }

        if (!mSharedPreferences.contains("NEXT_UPDATE_TIME")) {
            setValue("NEXT_UPDATE_TIME", "0");

        }
        if (!mSharedPreferences.contains("SHOW_TAXIMETER_ON_START")) {
            setValue("SHOW_TAXIMETER_ON_START", "true");
        }

        if (!mSharedPreferences.contains("IGNORE_AUCTION")) {
            setValue("IGNORE_AUCTION", "false");
        }

        if (!mSharedPreferences.contains("GPS_FILTER_RADIUS")) {
            setValue("GPS_FILTER_RADIUS", "60");
        }

        if (!mSharedPreferences.contains("QIWI_WALLET_PAYMENT_PHONE")) {
            setValue("QIWI_WALLET_PAYMENT_PHONE", "");
        }

        if (!mSharedPreferences.contains("USE_SHORT_SETTINGS")) {
            // Unlike most defaults, this one comes from a boolean resource and is stored as that
            // boolean's string form.
            setValue("USE_SHORT_SETTINGS", context.getResources().getBoolean(R.bool.use_short_setting));
        }

        if (!mSharedPreferences.contains("DISPLAY_FILTER")) {
            setValue("DISPLAY_FILTER", "");
        }
        if (!mSharedPreferences.contains("DISPLAY_FILTER_INDIVIDUAL")) {
            setValue("DISPLAY_FILTER_INDIVIDUAL", "");
        }

        if (!mSharedPreferences.contains("DISTANCE_FROM_ORDER_LAST_POINT")) {
            setValue("DISTANCE_FROM_ORDER_LAST_POINT", "false");

        }
        if (!mSharedPreferences.contains("CURRENCY")) {
                setValue("CURRENCY", "РУБ");
        }

        if (!mSharedPreferences.contains("USE_NAVI_ON_TAKE_ORDER")) {
            setValue("USE_NAVI_ON_TAKE_ORDER", true);
        }

        if (!mSharedPreferences.contains("PROPERTY_SHOW_ORDER_ABOVE_OTHER_WINDOWS")) {
            setValue("PROPERTY_SHOW_ORDER_ABOVE_OTHER_WINDOWS", false);
        }

        if (!mSharedPreferences.contains("EASY_SETTINGS_VERSION")) {
            // Stored as the string "-1", which getInt reads back as -1.
            setValue("EASY_SETTINGS_VERSION", -1);
        }

        // Created only when absent, so it stays true only until correctSettingsForBrand sets it
        // false.
        if(!mSharedPreferences.contains("FIRST_LAUNCH_3")) {
            setValue("FIRST_LAUNCH_3", true);
        }

        // Runs after all the defaults, so a fresh install first gets an empty UNIQUE_NUMBER and
        // then a generated ID here. Once the ID is stored non-empty it is kept across launches,
        // and an ID cleared to empty is generated again on the next init.
        if (mSharedPreferences.getString("UNIQUE_NUMBER", "").equals("")) {
            setValue("UNIQUE_NUMBER", createAppUniqueID());
        }
    }

    /**
     * Функция генерации уникального идентификатора приложения
     */
    private static String createAppUniqueID() {
        // Builds a 48-character ID by drawing each character from a 36-symbol alphabet of
        // upper-case letters and digits. The index is the absolute value of a random int modulo
        // the alphabet length.
        String number = "";
        Random rand = new Random();

        char[] chars = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q',
                'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '0', '1', '2', '3', '4', '5', '6', '7', '8',
                '9'};

        for (int i = 0; i < 48; i++) {
            number += chars[Math.abs(rand.nextInt()) % chars.length];
        }

        return number;
    }

    /**
     * Parses the stored string; an absent key reads as "" and fails to parse, so the method
     * returns 0 and also writes "0" under that key. E.g. a stored "abc" is logged and replaced by
     * "0".
     */
    public static int getInt(String key) {
        int res = 0;
        try {
            res = Integer.parseInt(getString(key));
        } catch (Exception e) {
            LogUtil.log(e);
            setValue(key, res);
        }
        return res;
    }

    /**
     * Same scheme as getInt but with long; a failed parse stores and returns 0.
     */
    public static long getLong(String key) {
        long res = 0;
        try {
            res = Long.parseLong(getString(key));
        } catch (Exception e) {
            LogUtil.log(e);
            setValue(key, res);
        }
        return res;
    }

    /**
     * Boolean.parseBoolean accepts only "true", ignoring case; anything else, including the "" of
     * an absent key, gives false.
     */
    public static boolean getBool(String key) {
        boolean res = false;
        try {
            res = Boolean.parseBoolean(getString(key));
        } catch (Exception e) {
            LogUtil.log(e);
            setValue(key, res);
        }
        return res;
    }

    /**
     * Returns "" for an absent key or when reading fails; exceptions are logged, not thrown.
     */
    public static String getString(String key) {
        String res = "";
        try {
            // адрес server.taxi-service.example отдаётся как taxi-service.example (миграция настроек)
            if (mSharedPreferences.contains(key)) {
                if (key.equalsIgnoreCase("SERVER_ADDRESS") && mSharedPreferences.getString(key, "").equalsIgnoreCase("server.taxi-service.example")) {
                    res = "taxi-service.example";
                } else res = mSharedPreferences.getString(key, "");
            }
        } catch (Exception e) {
            LogUtil.log(e);
        }
        return res;
    }


    /**
     * Despite the name, parses and returns a float. A value that fails to parse is replaced by
     * "0.0" in storage, and 0 is returned.
     */
    public static float getDouble(String key) {
        float res = 0;
        try {
            res = Float.parseFloat(getString(key));
        } catch (Exception e) {
            LogUtil.log(e);
            setValue(key, res);
        }
        return res;
    }

    /**
     * Every value becomes its String.valueOf form, so setValue("X", false) stores "false" and
     * setValue("X", 4) stores "4", and the typed getters parse these back. commit writes
     * synchronously and returns whether it succeeded; any exception yields false. Only the key is
     * logged, not the value.
     */
    public static boolean setValue(String key, Object value) {
        try {
            LogUtil.log(1, "Save shared key: %s", key);
            SharedPreferences.Editor edit = mSharedPreferences.edit();
            edit.putString(key, String.valueOf(value));
            return edit.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * All entries go into one editor and one commit, so they are saved together or the call
     * returns false. A null map returns false without touching storage.
     */
    public static boolean setValues(Map<String, Object> valueMap) {
        if (valueMap == null)
            return false;

        try {
            SharedPreferences.Editor edit = mSharedPreferences.edit();
            for (Map.Entry<String, Object> entry : valueMap.entrySet()) {
                edit.putString(entry.getKey(), String.valueOf(entry.getValue()));
            }
            return edit.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the commit result, which is also what a missing key produces, since removing it
     * still commits.
     */
    public static boolean remove(String key) {
        try {
            SharedPreferences.Editor edit = mSharedPreferences.edit();
            edit.remove(key);
            return edit.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Passing null means this overload only checks and never writes.
     */
    public static boolean contains(String key) {
        return contains(key, null);
    }

    /**
     * Returns whether the key existed before the call. When it did not and a value is given, the
     * value is stored as a side effect, yet the result is still false.
     */
    public static boolean contains(String key, Object value) {
        boolean contains = mSharedPreferences.contains(key);

        if (!contains && value != null) {
            setValue(key, value);
        }

        return contains;
    }

    /**
     * Exposes the raw instance; values written through this class are strings, so reading them
     * back needs getString rather than getBoolean or getInt.
     */
    public static SharedPreferences getPrefs() {
        return mSharedPreferences;
    }
}
