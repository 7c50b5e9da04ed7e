/*
 * Writes text and exceptions to logcat under a single tag. log(level, ...) formats the message
 * with String.format only when arguments are given, and maps the level to a logcat priority
 * through priority().
 */
package sedi.android.utils;

import android.util.Log;

/** Logcat wrapper. Levels used by the code: 1 info, 2 warning/error, 3 debug. */
public class LogUtil {
    private static final String TAG = "SeDiDriver";

    public static void log(int level, String message, Object... args) {
        String text = message == null ? "null" : message;
        if (args != null && args.length > 0) {
            try {
                // A format error leaves the raw text to be logged, so a bad pattern still produces
                // a line.
                text = String.format(text, args);
            } catch (Exception ignored) {
                // keep the unformatted text
            }
        }
        Log.println(priority(level), TAG, text);
    }

    public static void log(Throwable e) {
        if (e != null)
            Log.e(TAG, String.valueOf(e.getMessage()), e);
    }

    private static int priority(int level) {
        switch (level) {
            case 1:
                return Log.INFO;
            case 2:
                return Log.WARN;
            case 3:
                return Log.DEBUG;
            default:
                // Other levels are used directly as logcat priorities, clamped between VERBOSE and
                // ASSERT: 0 becomes VERBOSE and 99 becomes ASSERT.
                return level > Log.ASSERT ? Log.ASSERT : Math.max(level, Log.VERBOSE);
        }
    }
}
