/*
 * Holds the string keys under which the driver app's settings are stored and looked up. The
 * dialogs here pass them to Prefs: CURRENCY is read with getString, and AUCTION_NOTIFICATION is
 * read with getBool and written with setValue. Every member is a public static final String, so a
 * setting is identified by the string value, not by the field. Editing a string leaves any value
 * saved under the old string unread, and two fields sharing a string would read and write the same
 * entry.
 */
package sedi.configuration;

public class PropertyTypes {
    /**
     * Most key strings repeat their field name exactly; the exceptions are marked below, and
     * callers should reference the field rather than retype the string.
     */
    public static final String VOLUME = "VOLUME";
    public static final String USE_NAVI_ON_TAKE_ORDER = "USE_NAVI_ON_TAKE_ORDER";
    public static final String CHANGE_ROUTE_DISTANCE = "CHANGE_ROUTE_DISTANCE";
    /**
     * The stored key carries a _3 suffix that the field name lacks, so a lookup by the literal
     * FIRST_LAUNCH would hit a different entry.
     */
    public static final String FIRST_LAUNCH = "FIRST_LAUNCH_3";
    public static final String SERVER_ADDRESS = "SERVER_ADDRESS";
    public static final String SERVER_PORT = "SERVER_PORT";
    /**
     * The key string adds a PROPERTY_ prefix to the field name; SMS_AUTH_TYPE and several keys
     * near the end follow the same pattern.
     */
    public static final String HTTP_SERVER_ADDRESS = "PROPERTY_HTTP_SERVER_ADDRESS";
    public static final String SESSION_DATA = "SESSION_DATA";
    public static final String DISTANCE_FROM_ORDER_LAST_POINT = "DISTANCE_FROM_ORDER_LAST_POINT";
    public static final String WEB_SERVER_API_URL = "WEB_SERVER_API_URL";

    public static final String AUTO_CONNECT = "AUTO_CONNECT";
    public static final String AUTO_AUTHORIZATION = "AUTO_AUTHORIZATION";
    public static final String AUTO_GPS_CONNECT = "AUTO_GPS_CONNECT";
    public static final String AUTO_MOVE_BOURSE_PAGE = "AUTO_MOVE_BOURSE_PAGE";
    public static final String LANGUAGE = "LANGUAGE";
    public static final String SOUND = "SOUND";
    public static final String NIGHT_MODE = "NIGHT_MODE";
    /**
     * Stored under MAP_TYPE_1, not MAP_TYPE.
     */
    public static final String MAP_TYPE = "MAP_TYPE_1";
    public static final String FONT_SIZE = "FONT_SIZE";

    public static final String SOUND_NOTIFYCATION = "SOUND_NOTIFYCATION";
    public static final String SHOW_OFFER_WINDOW = "SHOW_OFFER_WINDOW";
    public static final String NAVIGATION_TYPE = "NAVIGATION_TYPE";
    public static final String GPS_FILTER_RADIUS = "GPS_FILTER_RADIUS";
    public static final String GEODATA_RADIUS = "GEODATA_RADIUS";
    public static final String GPS_INTERVAL = "GPS_INTERVAL";

    public static final String SOUND_GREETING_ENABLED = "SOUND_GREETING_ENABLED";
    public static final String SOUND_THANKS_ENABLED = "SOUND_THANKS_ENABLED";

    public static final String PARKING_LOCATION = "PARKING_LOCATION";

    public static final String IGNORE_AUCTION = "IGNORE_AUCTION";


    public static final String UNIQUE_NUMBER = "UNIQUE_NUMBER";
    public static final String AUTH_ACTIVE_TAB = "AUTH_ACTIVE_TAB";

    public static final String USE_SHORT_SETTINGS = "USE_SHORT_SETTINGS";
    public static final String NEXT_UPDATE_TIME = "NEXT_UPDATE_TIME";

    public static final String ORDER_SORT_TYPE = "ORDER_SORT_TYPE";
    public static final String ORDER_SORT_TYPE_LAST = "ORDER_SORT_TYPE_LAST";
    public static final String FILTER_BY_WORKING_TIME = "FILTER_BY_WORKING_TIME";
    public static final String SHOW_FULL_ROUTE = "SHOW_FULL_ROUTE";
    public static final String LOCATION_SAVED_CHOISE = "LOCATION_SAVED_CHOISE";
    public static final String AUTOADD_ON_LIST = "AUTOADD_ON_LIST";
    public static final String BLUETOOTH_ID = "BLUETOOTH_ID";

    public static final String BUTTON_FONT_SIZE = "BUTTON_FONT_SIZE";

    public static final String OBJECTNAME = "OBJECTNAME";

    public static final String AUTOCOMPLETE_CITY = "AUTOCOMPLETE_CITY";
    public static final String AUTOCOMPLETE_OBJECT = "AUTOCOMPLETE_OBJECT";
    public static final String AUTOCOMPLETE_STREET = "AUTOCOMPLETE_STREET";
    public static final String AUTOCOMPLETE_POSTCODE = "AUTOCOMPLETE_POSTCODE";

    public static final String COUNTRY = "COUNTRY";
    public static final String CITY = "CITY";
    public static final String STREET = "STREET";
    public static final String HOUSENUMBER = "HOUSENUMBER";
    public static final String POSTCODE = "POSTCODE";
    /**
     * Read as text by AdvanceCostDialog and shown beside the sum field and inside its over-limit
     * message.
     */
    public static final String CURRENCY = "CURRENCY";

    public static final String SERVICE_ORDER_DATA = "SERVICE_ORDER_DATA";

    /**
     * This and the next three fields name stored entries; the values themselves are not held in
     * this class.
     */
    public static final String YANDEX_NAVIGATOR_KEY = "YANDEX_NAVIGATOR_KEY";

    public static final String FIREBASE_KEY = "FIREBASE_KEY";
    public static final String API_KEY = "API_KEY";
    public static final String SMS_AUTH_TYPE = "PROPERTY_SMS_AUTH_TYPE";

    public static final String DEFAULT_TARIFF = "DEFAULT_TARIFF";

    public static final String KEY_CALL_DEFAULT = "KEY_CALL_DEFAULT";
    public static final String KEY_SHOW_DIALOG = "KEY_SHOW_DIALOG";
    public static final String KEY_SMS_DEFAULT = "KEY_SMS_DEFAULT";

    public static final String PAYMENT_MANAGER_PHONE = "PAYMENT_MANAGER_PHONE";
    public static final String PAYMENT_MANAGER_MAIL = "PAYMENT_MANAGER_MAIL";
    public static final String PAYMENT_MANAGER_WORK_TIME = "PAYMENT_MANAGER_WORK_TIME";

    public static final String LOCATION_TYPE = "LOCATION_TYPE";
    public static final String ENABLED_PHOTOCONTROL = "ENABLED_PHOTOCONTROL";

    public static final String CHAT_SOUND = "CHAT_SOUND";
    public static final String DEVELOPER_MODE = "DEVELOPER_MODE";
    public static final String APPOINTED_ORDER_SOUND = "APPOINTED_ORDER_SOUND";
    public static final String ALL_ORDER_SOUND = "ALL_ORDER_SOUND";
    public static final String PAYMENT_SYSTEM_UPDATE_TIME = "PAYMENT_SYSTEM_UPDATE_TIME";

    public static final String MAX_ORDER_COUNT = "MAX_ORDER_COUNT";
    public static final String COUNTDOWN_TIME_IN_SEC = "COUNTDOWN_TIME_IN_SEC";
    public static final String USE_GEODATA = "USE_GEODATA";
    public static final String DISPLAY_FILTER = "DISPLAY_FILTER";
    public static final String DISPLAY_FILTER_INDIVIDUAL = "DISPLAY_FILTER_INDIVIDUAL";
    public static final String DISTANCE_ON_ROADS = "DISTANCE_ON_ROADS";
    public static final String OSRM_URI = "OSRM_URI";
    public static final String OSMR_TIMEOUT = "OSMR_TIMEOUT";
    public static final String SHOW_TAXIMETER_ON_START = "SHOW_TAXIMETER_ON_START";

    public static final String EASY_SETTINGS_VERSION = "EASY_SETTINGS_VERSION";
    /**
     * The key string has the PROPERTY_ prefix, as do the two fields after OSM_MAP_ZOOM.
     */
    public static final String SHOW_FORCED_TAXIMETER_ORDER_DIALOG = "PROPERTY_SHOW_FORCED_TAXIMETER_ORDER_DIALOG";
    /**
     * The key string is "30" rather than the field name, so no other field here may use that same
     * string.
     */
    public static final String OSM_MAP_ZOOM = "30";
    public static final String SHOW_ORDER_ABOVE_OTHER_WINDOWS = "PROPERTY_SHOW_ORDER_ABOVE_OTHER_WINDOWS";
    public static final String MIN_SOUND_NOTIFY_WITH_ORDER = "PROPERTY_MIN_SOUND_NOTIFY_WITH_ORDER";
    /**
     * Shared boolean setting: AuctionBetForm and BourseCostForm both preload their notification
     * checkbox from it and write the checkbox state back.
     */
    public static final String AUCTION_NOTIFICATION = "AUCTION_NOTIFICATION";
    public static final String QIWI_WALLET_PAYMENT_PHONE = "QIWI_WALLET_PAYMENT_PHONE";

    public static final String PLATE_TEXT = "PLATE_TEXT";
    public static final String PLATE_BGCOLOR = "PLATE_BGCOLOR";
    public static final String PLATE_FONTCOLOR = "PLATE_FONTCOLOR";
    public static final String PLATE_TEXTSIZE = "PLATE_TEXTSIZE";

    /**
     * Private, so the class is used only through its static fields.
     */
    private PropertyTypes() {
    }

}
