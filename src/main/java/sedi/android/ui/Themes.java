/*
 * Holds theme colors, the night-mode flag and font sizes, caching the preference values at init or
 * on explicit update rather than reading Prefs per call. After the user changes NIGHT_MODE or a
 * font size, updateModeState or updateSizes must be called for the getters to reflect it. Flashing
 * animations are posted to the main looper, so callers may start them from any thread.
 */
package sedi.android.ui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import ru.dobrimir.driver.R;

import sedi.configuration.Prefs;

public class Themes {
    private static final int MINIMAL_FONT_SIZE = 15;

    /**
     * Snapshot of NIGHT_MODE, refreshed only by updateModeState.
     */
    private static boolean sIsNightMode;

    private static int sDayTextColor;
    private static int sDayBackgroundColor;
    private static int sNightTextColor;
    private static int sNightBackgroundColor;

    private static Context sContext;

    /**
     * Raw preference offsets; getters add MINIMAL_FONT_SIZE.
     */
    private static int sFontSize;
    private static int sButtonFontSize;

    /**
     * Bound to the main looper so posted work runs on the UI thread.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * The flag and sizes come from Prefs and do not need the context; the colors do, so sContext
     * is set first.
     */
    public static void init(final Context context) {
        sContext = context;

        updateModeState();
        updateSizes();

        sDayTextColor = getColor(R.color.black);
        sDayBackgroundColor = getColor(R.color.white);

        sNightTextColor = getColor(R.color.night_text);
        sNightBackgroundColor = getColor(R.color.night_background);
    }

    public static void updateModeState() {
        sIsNightMode = Prefs.getBool("NIGHT_MODE");
    }

    public static int getTextColor() {
        return sIsNightMode
                ? sNightTextColor
                : sDayTextColor;
    }

    public static int getBackgroundColor() {
        return sIsNightMode
                ? sNightBackgroundColor
                : sDayBackgroundColor;
    }

    @DrawableRes
    public static int getDefaultButtonDrawableResId() {
        return sIsNightMode
                ? R.drawable.button_dark
                : R.drawable.button_default;
    }

    @DrawableRes
    public static int getActiveButtonDrawableResId() {
        return R.drawable.active_dark_button;
    }

    /**
     * Defaults to the blue blink drawable.
     */
    public static void startFlashingAnimation(final View view) {
        startFlashingAnimation(view, false);
    }

    /**
     * A null view returns before anything is posted. Inside the post, the background must be an
     * animation-list for the AnimationDrawable cast to succeed.
     */
    public static void startFlashingAnimation(final View view, final boolean isRedColor) {
        if (view == null) {
            return;
        }

        mHandler.post(() -> {
            view.setBackgroundResource(isRedColor ? R.drawable.blinks_red_button : R.drawable.blinks_blue_action);
            final AnimationDrawable animationDrawable = (AnimationDrawable) view.getBackground();
            animationDrawable.start();
        });
    }

    public static void updateSizes() {
        sFontSize = Prefs.getInt("FONT_SIZE");
        sButtonFontSize = Prefs.getInt("BUTTON_FONT_SIZE");
    }

    /**
     * Example: a stored FONT_SIZE of 3 returns 18.
     */
    public static int getFontSize() {
        return sFontSize + MINIMAL_FONT_SIZE;
    }

    public static int getButtonFontSize() {
        return sButtonFontSize + MINIMAL_FONT_SIZE;
    }

    private static int getColor(final int colorId) {
        return ContextCompat.getColor(sContext, colorId);
    }
}
