/*
 * Holds millisecond duration constants and Joda-Time pattern strings, plus stateless static
 * helpers. The helpers check whether a date falls on the current day, parse server timestamps and
 * measure the gap between two instants. Each helper works only from its arguments and the current
 * clock.
 */
package sedi.android.utils;

import org.joda.time.DateTime;
import org.joda.time.Hours;
import org.joda.time.LocalDateTime;
import org.joda.time.Minutes;
import org.joda.time.format.DateTimeFormat;

public class DateHelper {
    public static final long MINUTE = 1000 * 60;
    public static final long SECOND = 1000;
    public static final long HOUR = MINUTE * 60;
    public static final long DAY = HOUR * 24;


    public static final String TIME = "HH:mm";
    public static final String DATE = "dd.MM.yyyy";
    public static final String SHORT_DATE = "dd.MM";
    public static final String DATE_TIME = "dd.MM.yyyy HH:mm";
    public static final String FULL_DATE_TIME = "dd.MM.yyyy HH:mm:ss";
    public static final String WEB_DATE = "yyyy-MM-dd'T'HH:mm:ss";
    public static final String WEB_DATE_FULL = "yyyy-MM-dd'T'HH:mm:ss.SSS";
    public static final String DATE_WITH_TIMEZONE = "yyyy-MM-dd'T'HH:mm:ssZ";

    /**
     * Reads the first space-separated token as "day.month..." and compares only day and month with
     * today, so the year is ignored. Any failure, such as null, missing parts or non-numeric text,
     * is swallowed and gives false. Example: "05.03.2024 10:00" yields "5" and "3" for the
     * comparison.
     */
    public static boolean isToday(String date) {
        try {
            String filterDate[] = date.split(" ")[0].split("\\.");
            DateTime now = DateTime.now();
            // Values below 10 drop their zero characters so they match the unpadded output of
            // String.valueOf, e.g. "05" becomes "5". Values of 10 and above are left alone because
            // replace would also strip their inner zero.
            if (Integer.parseInt(filterDate[0]) < 10) {
                filterDate[0] = filterDate[0].replace("0", "");
            }
            if (Integer.parseInt(filterDate[1]) < 10) {
                filterDate[1] = filterDate[1].replace("0", "");
            }
            if (String.valueOf(now.getDayOfMonth()).equals(filterDate[0])
                    && String.valueOf(now.getMonthOfYear()).equals(filterDate[1])) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    public static boolean isToday(DateTime date) {
        return date != null && date.toLocalDate().isEqual(DateTime.now().toLocalDate());
    }

    public static boolean isToday(LocalDateTime date) {
        return date != null && date.toLocalDate().isEqual(DateTime.now().toLocalDate());
    }



    /**
     * Tries the pattern with milliseconds first and falls back to whole seconds. If the fallback
     * also fails, its exception reaches the caller. Neither pattern carries an offset.
     */
    public static DateTime getFromWeb(String receivedDate) {
        DateTime date;
        try {
            date = DateTime.parse(receivedDate, DateTimeFormat.forPattern(WEB_DATE_FULL));
        } catch (Exception ex) {
            date = DateTime.parse(receivedDate, DateTimeFormat.forPattern(WEB_DATE));
        }
        return date;
    }



    /**
     * Returns the absolute count, so argument order does not matter. Partial minutes are dropped,
     * e.g. 90 seconds gives 1.
     */
    public static int minutesBetween(DateTime startDate, DateTime endDate) {
        return Math.abs(Minutes.minutesBetween(startDate, endDate).getMinutes());
    }


    /**
     * Returns whole hours regardless of order, e.g. 59 minutes gives 0. PaymentManager uses this
     * to decide when to refresh.
     */
    public static int hoursBetween(DateTime startDate, DateTime endDate) {
        return Math.abs(Hours.hoursBetween(startDate, endDate).getHours());
    }
}
