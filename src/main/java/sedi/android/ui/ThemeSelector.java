/*
 * Keeps day and night theme colors and applies them to views. init resolves the colors once from a
 * context, and the color getters then choose between day and night values by reading the
 * NIGHT_MODE preference on every call. The page methods (OrdersPage, BoursePage, StatusListId,
 * StatusBG) first call SetNightTheme or SetDayTheme to load the shared static button_bg, text_bg
 * and background fields. They then push those values onto views looked up by id. Text sizes are a
 * stored preference offset added to a base of 15.
 */
package sedi.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import ru.dobrimir.driver.R;

import sedi.configuration.Prefs;
import sedi.driverclient.SeDiDriverClient;

public class ThemeSelector {

    /**
     * Colors resolved by init; they stay 0 until init has run.
     */
    private static int m_textDayColor;
    private static int m_backgroundDayColor;
    private static int m_textNightColor;
    private static int m_backgroundNightColor;

    /**
     * Darker day background returned by getDarkBackgroundColor.
     */
    private static int m_backgroundDayColorDark;

    private static int m_backgroundNightColorDark;

    private Button button;
    private TextView textView;
    private LinearLayout lLayout;
    private RelativeLayout rLayout;

    /**
     * Shared scratch state: written by SetDayTheme/SetNightTheme and read by the page method that
     * called them, so the values always reflect the most recent page method call.
     */
    private static int button_bg;
    private static int text_bg;
    private static int background;

    private static Context mContext;

    private static int active_button_bg;

    /**
     * Set to true by FlashingButton once the blink drawable is in place; nothing in this class
     * sets it back to false.
     */
    public static boolean isFlashingMessage = false;

    /**
     * Base size added to the FONT_SIZE and BUTTON_FONT_SIZE offsets, so an offset of 0 yields 15.
     */
    private static int minTextSize = 15;

    public ThemeSelector() {

    }

    /**
     * Must run before any color getter or page method, because getColor resolves through the
     * cached mContext.
     */
    public static void init(final Context ctx) {

        mContext = ctx;
        m_textDayColor = getColor(R.color.black);
        m_backgroundDayColor = getColor(R.color.white);
        m_backgroundDayColorDark = getColor(R.color.middle_gray);

        m_textNightColor = getColor(R.color.night_text);
        m_backgroundNightColor = getColor(R.color.night_background);
        m_backgroundNightColorDark = getColor(R.color.night_background_dark);

    }

    /**
     * Resolves a color resource against the context cached by init.
     */
    private static int getColor(final int colorId){
        return ContextCompat.getColor(mContext, colorId);
    }

    /**
     * Reads the preference on each call, so toggling night mode takes effect without calling init
     * again; if Prefs throws, the day color is returned.
     */
    public static int getTextColor() {
        try {
            return Prefs.getBool("NIGHT_MODE")
                    ? m_textNightColor
                    : m_textDayColor;
        } catch (Exception e) {
            e.printStackTrace();
            return m_textDayColor;
        }
    }
    /**
     * Same selection and day fallback as getTextColor, for the normal background.
     */
    public static int getBackgroundColor() {
        try {
            return Prefs.getBool("NIGHT_MODE")
                    ? m_backgroundNightColor
                    : m_backgroundDayColor;
        } catch (Exception e) {
            e.printStackTrace();
            return m_backgroundDayColor;
        }
    }

    /**
     * Picks the darker background variant, falling back to the day variant if Prefs throws.
     */
    public static int getDarkBackgroundColor() {
        try {
            return Prefs.getBool("NIGHT_MODE")
                    ? m_backgroundNightColorDark
                    : m_backgroundDayColorDark;
        } catch (Exception e) {
            e.printStackTrace();
            return m_backgroundDayColorDark;
        }
    }

    /**
     * Resolves with the caller's context instead of the cached one, and has no try block, so a
     * Prefs exception reaches the caller.
     */
    public static int getActiveOrderHighlightColor(Context context){
        return ContextCompat.getColor(context, Prefs.getBool("NIGHT_MODE")
                ? R.color.night_highlight
                : R.color.red) ;
    }
    /**
     * Same choice as getBackgroundColor but without the exception fallback.
     */
    public static int GetBourseListViewColor(){
        return Prefs.getBool("NIGHT_MODE")
                ? m_backgroundNightColor
                : m_backgroundDayColor;
    }

    /**
     * Returns a drawable resource id, not a color; true selects the dark button drawable.
     */
    public static int getButtonColor(Boolean isTheme) {
        return isTheme ? R.drawable.button_dark : R.drawable.button_default;
    }
    /**
     * The isTheme argument is not consulted; the same drawable id comes back either way.
     */
    public static int getActiveButtonColor(Boolean isTheme) {
        return R.drawable.active_dark_button;
    }

    /**
     * Example: BUTTON_FONT_SIZE 4 gives 4 + 15 = 19; if the read throws, the base 15 is returned.
     */
    public static int getButtonTextSize(){
        try {
            return Prefs.getInt("BUTTON_FONT_SIZE") + ThemeSelector.minTextSize;
        } catch (Exception ex){
            return ThemeSelector.minTextSize;
        }
    }

    /**
     * Example: FONT_SIZE 2 gives 17; on an exception from Prefs, 15.
     */
    public static int getTextSize(){
        try {
            return Prefs.getInt("FONT_SIZE") + ThemeSelector.minTextSize;
        } catch (Exception ex){
            return ThemeSelector.minTextSize;
        }
    }

    /**
     * Loads the day values into the shared fields used by the page methods.
     */
    private static void SetDayTheme() {
        button_bg = R.drawable.button_default;
        text_bg = m_textDayColor;
        background = m_backgroundDayColor;
    }
    /**
     * Loads the night values, including the active button drawable, into the shared fields.
     */
    private static void SetNightTheme() {
        ThemeSelector.button_bg = R.drawable.button_dark;
        ThemeSelector.active_button_bg = R.drawable.active_dark_button;
        ThemeSelector.text_bg = m_textNightColor;
        ThemeSelector.background = m_backgroundNightColor;
    }

    /**
     * isTheme true means night. The theme fields must be loaded first because every view update
     * below reads them. Each lookup is null-checked because the client's current content may not
     * contain every id.
     */
    public static void OrdersPage(SeDiDriverClient Instance, Boolean isTheme)
    {
        if(isTheme) {
            SetNightTheme();
        } else {
            SetDayTheme();
        }
        LinearLayout mainlayout = Instance.findViewById(R.id.ll_toolbar);
        if(mainlayout!=null) {
            mainlayout.setBackgroundColor(background);
        }

        TextView text = Instance.findViewById(R.id.tv_tittle);
        if(text!=null) {
            text.setTextColor(text_bg);
        }

        ImageView imageview = Instance.findViewById(R.id.iv_tittle);
        if(imageview!=null){
            if(isTheme) {
                imageview.setImageResource(R.drawable.ic_arrow_back_white_24dp);
            } else {
                imageview.setImageResource(R.drawable.ic_arrow_back_black_24dp);
            }
        }
        RelativeLayout ordersLayout = Instance.findViewById(R.id.ordersLayout);
        if(ordersLayout!=null) {
            ordersLayout.setBackgroundColor(background);
        }
        mainlayout = Instance.findViewById(R.id.listNavigation);
        if(mainlayout!=null) {
            mainlayout.setBackgroundColor(background);
        }
        RelativeLayout relativeLayout = Instance.findViewById(R.id.rlBourseButton);
        if(relativeLayout!=null){
            relativeLayout.setBackgroundResource(button_bg);
        }
        // The order button always gets the default drawable, whatever the theme.
        relativeLayout = Instance.findViewById(R.id.rlOrderButton);
        if(relativeLayout!=null){
            relativeLayout.setBackgroundResource(R.drawable.button_default);
        }
        relativeLayout = Instance.findViewById(R.id.rlMessageButton);
        if(relativeLayout!=null){
            relativeLayout.setBackgroundResource(button_bg);
        }

        relativeLayout= Instance.findViewById(R.id.rlSubscriptionButton);
        if(relativeLayout!=null){
            relativeLayout.setBackgroundResource(button_bg);
        }

        if (!isTheme) {
            button_bg = R.drawable.button_default;
        }

        Button formsButton = Instance.findViewById(R.id.formButton);
        if(formsButton!=null) {
        formsButton.setBackgroundResource(button_bg);
        formsButton.setTextColor(text_bg);
        formsButton.setTextSize(ThemeSelector.getButtonTextSize());

        }
        LinearLayout txbtnLayout= Instance.findViewById(R.id.llTaximeter);
        if(txbtnLayout!=null){
            txbtnLayout.setBackgroundResource(button_bg);
        }
        Button settingsButton = Instance.findViewById(R.id.btnMenu);
        if(settingsButton!=null) {
            settingsButton.setBackgroundResource(button_bg);
            settingsButton.setTextColor(text_bg);
            settingsButton.setTextSize(ThemeSelector.getButtonTextSize());
        }

        // The size here is FONT_SIZE plus the base, read directly rather than through getTextSize,
        // so a Prefs exception is not caught.
        TaximeterButtonView taximeterButton = Instance.findViewById(R.id.txbtn_view);
        if(taximeterButton!=null){
            taximeterButton.updateTheme(button_bg, text_bg, Prefs.getInt("FONT_SIZE") + ThemeSelector.minTextSize);
        }

        // Balance, rating and driver id labels share the text color and the FONT_SIZE-based size.
        TextView balanceTV = Instance.findViewById(R.id.tvBalance);
        TextView ratingTV = Instance.findViewById(R.id.tvRating);
        TextView driverIdTV = Instance.findViewById(R.id.tvDriverId);

        if(balanceTV!=null){
            balanceTV.setTextColor(text_bg);
            balanceTV.setTextSize(Prefs.getInt("FONT_SIZE") + ThemeSelector.minTextSize);
        }

        if(ratingTV!=null){
            ratingTV.setTextColor(text_bg);
            ratingTV.setTextSize(Prefs.getInt("FONT_SIZE") + ThemeSelector.minTextSize);
        }

        if(driverIdTV!=null){
            driverIdTV.setTextColor(text_bg);
            driverIdTV.setTextSize(Prefs.getInt("FONT_SIZE") + ThemeSelector.minTextSize);
        }
    }

    /**
     * Only the bourse page background is recolored.
     */
    public static void BoursePage(SeDiDriverClient Instance, Boolean isTheme) {

        if(isTheme) {
            SetNightTheme();
        } else {
            SetDayTheme();
        }

        RelativeLayout relativeLayout = Instance.findViewById(R.id.boli_rlBackground);

        if(relativeLayout!=null) {
            relativeLayout.setBackgroundColor(background);
        }
    }

    /**
     * Works on a passed-in view rather than the activity. The lookups are used without null
     * checks, so the view must contain statusListId and statusCaption.
     */
    public static void StatusListId(View view, Boolean isTheme){
        if(isTheme) {
            SetNightTheme();
        } else {
            SetDayTheme();
        }
        LinearLayout l = view.findViewById(R.id.statusListId);
        l.setBackgroundColor(background);

        TextView caption = view.findViewById(R.id.statusCaption);
        caption.setTextColor(text_bg);
        caption.setTextSize(Prefs.getInt("FONT_SIZE") + ThemeSelector.minTextSize);
    }

    /**
     * Recolors the status list view's background; the view must contain StatesListView.
     */
    public static void StatusBG(View view, Boolean isTheme) {
        if(isTheme) {
            SetNightTheme();
        } else {
            SetDayTheme();

        }
        ListView liststatusrelativelayout = view.findViewById(R.id.StatesListView);
        liststatusrelativelayout.setBackgroundColor(background);

    }

    /**
     * Uses literal color strings rather than resources, so it works even before init.
     */
    public static int SubscriptionPrelimBackground(){
        return (Color.parseColor(Prefs.getBool("NIGHT_MODE")
                ? "#252728"
                : "#F0FFFF"));
    }
    /**
     * Like SubscriptionPrelimBackground, picks one of two literal colors by night mode.
     */
    public static int SubscriptionRushTurnedOnBackground(){
        return (Color.parseColor(Prefs.getBool("NIGHT_MODE")
                ? "#116a00"
                : "#8FBC8F"));
    }

    /**
     * Runs on the client activity's UI thread. It installs the blinking drawable, casts the
     * background to AnimationDrawable and starts it. Any exception, such as a failed cast, is
     * printed instead of thrown. A null layout does nothing.
     */
    public static void FlashingButton(final RelativeLayout l){
        SeDiDriverClient.Instance.runOnUiThread(() -> {
            if(l!=null)
                try {
                    l.setBackgroundResource(R.drawable.blinks_blue_action);
                    AnimationDrawable animationDrawable = (AnimationDrawable) l.getBackground();
                    isFlashingMessage = true;
                    animationDrawable.start();
                }catch (Exception ex){
                    ex.printStackTrace();
                }
        });
    }
}
