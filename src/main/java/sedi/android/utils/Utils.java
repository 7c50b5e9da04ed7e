/*
 * Static helpers used across the client: literal string splitting and "|"-token lookup, parsing of
 * compact "DD.MM.YYYY HH:mm"-style strings, number rounding and formatting, file copying, in-place
 * image scaling and EXIF rotation, RSA-SHA256 signing, and small Android helpers for intents, the
 * keyboard, HTML and dp conversion. The only state is a lazily built DecimalFormat and three
 * public lock objects; no method here synchronizes on those locks.
 */
package sedi.android.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Build;
import android.os.IBinder;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.joda.time.DateTime;

import ru.dobrimir.driver.R;

import sedi.android.Application;
import sedi.android.fabrics.BuildTypes;
import sedi.android.ui.ToastHelper;

public class Utils {

    public static String AppLoggerTAG = "SeDiDriverClient";
    /**
     * Long-style date format for the default locale, built once when the class loads.
     */
    public static final DateFormat DefaultFromat = DateFormat.getDateInstance(DateFormat.LONG);

    /**
     * Plain monitors for callers to synchronize on.
     */
    public static final Object SENDING_SYNC = new Object();
    public static final Object SOCKET_SYNC = new Object();
    public static final Object CONNECT_SYNC = new Object();

    private Utils() {
    }

    /**
     * Разбиение строки на массив строк по разделителю
     */
    public static final String[] split(String strString, String strDelimiter) {
        String strWholeString = strString;

        Vector vResultStrings = new Vector();

        // The delimiter is matched literally, not as a regex. Empty pieces are kept and the
        // remainder is always appended, so "a||b" split on "|" gives ["a", "", "b"] and "" gives
        // [""].
        int iIndexOfDelimiter = strWholeString.indexOf(strDelimiter);
        while (iIndexOfDelimiter >= 0) {
            vResultStrings.addElement(strWholeString.substring(0, iIndexOfDelimiter));
            strWholeString = strWholeString.substring(iIndexOfDelimiter + strDelimiter.length());
            iIndexOfDelimiter = strWholeString.indexOf(strDelimiter);
        }
        vResultStrings.addElement(strWholeString);


        String[] strRetArray = new String[vResultStrings.size()];
        if (vResultStrings.size() > 0) {
            for (int i = 0; i < vResultStrings.size(); i++) {
                strRetArray[i] = (String) vResultStrings.elementAt(i);
            }
        }
        return strRetArray;
    }

    /**
     * Удаление окончания строки
     */
    public static String TrimEnd(String text, String value) {
        // Removes at most one trailing occurrence: TrimEnd("1.00", "0") returns "1.0".
        if (text.endsWith(value)) {
            text = text.substring(0, text.length() - value.length());
        }
        return text;
    }

    /**
     * Округление числа
     */
    public static double Round(double a, int digits) {
        double result = 0;
        try {
            // new BigDecimal(double) uses the exact binary value, so Round(2.675, 2) gives 2.67
            // because 2.675 is stored slightly below it. NaN or infinity throw here, and the
            // method then logs and returns 0.
            result = new BigDecimal(a).setScale(digits, BigDecimal.ROUND_HALF_UP).doubleValue();
        } catch (Exception e) {
            LogUtil.log(2, e.getMessage());
        }
        return result;
    }

    /**
     * Поиск максимального
     */
    public static double Max(double a, double b) {
        return Math.max(a, b);
    }

    /**
     * Поиск минимального
     */
    public static double Min(double a, double b) {
        return Math.min(a, b);
    }

    /**
     * Возвращает значение по токену(разделитель|)
     */
    public static String getTextByKey(String text, int key) {
        // key is 1-based. Token 7 (index 6) is returned as is; every other token has its ';'
        // removed and is trimmed, so getTextByKey("a|b;|c", 2) gives "b". A key of 0 becomes index
        // -1, throws, and returns "".
        key--;
        String arText[] = split(text, "|");
        if (arText.length <= key) {
            return "";
        }
        if (key == 6) {
            return arText[key];
        }
        try {
            return arText[key].replace(";", "").trim();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Получение времени
     */
    public static String GetTime(String a) {
        try {
            // Dots, colons and spaces are removed, so "DD.MM.YYYY HH:mm" becomes "DDMMYYYYHHmm".
            // Characters 8–9 and 10–11 are then the hour and the minute.
            a = a.replaceAll("[\\.:]", "").replace(" ", "");
            return String.format("%s:%s", a.substring(8, 10), a.substring(10, 12));
        } catch (NumberFormatException nfe) {
            ToastHelper.ShowError(149, nfe.getMessage());
        }
        return "";
    }

    /**
     * Форматирование числа по шаблону
     */
    public static double GetDecimalInFormate(double a, char decimalSeparator, String patternSeparator) {
        DecimalFormat df;
        DecimalFormatSymbols otherSymbols;
        try {
            otherSymbols = new DecimalFormatSymbols();
            otherSymbols.setDecimalSeparator(decimalSeparator);
            df = new DecimalFormat(patternSeparator);
            df.setDecimalFormatSymbols(otherSymbols);
            // The formatted text is parsed back into a double. Double.parseDouble accepts only
            // '.', so passing ',' as the separator throws, shows toast 148 and returns 0. With
            // "#.##", the value 3.14159 becomes "3.14" and then 3.14.
            return Double.parseDouble(df.format(a));
        } catch (NumberFormatException nfe) {
            ToastHelper.showError(148, nfe);
        }
        return 0;
    }

    /**
     * Получение даты
     */
    public static String GetDate(String a) {
        try {
            // Uses the same compaction as GetTime and reads the first eight characters as day,
            // month and year.
            a = a.replaceAll("[\\.:]", "").replace(" ", "");
            return String.format("%s.%s.%s", a.substring(0, 2), a.substring(2, 4), a.substring(4, 8));
        } catch (NumberFormatException nfe) {
            ToastHelper.ShowError(146, nfe.getMessage());
        }
        return "";
    }

    /**
     * Получение В виде структуры  DateTime
     */
    public static DateTime GetDateTimeFromString(String a) {
        int day;
        int month;
        int year;
        int hour;
        int minute;

        try {
            // Any failure, whether a short string, non-digits or an impossible date, shows toast
            // 147 and returns the current time instead of throwing.
            a = a.replaceAll("[\\.:]", "").replace(" ", "");
            day = Integer.parseInt(a.substring(0, 2));
            month = Integer.parseInt(a.substring(2, 4));
            year = Integer.parseInt(a.substring(4, 8));
            hour = Integer.parseInt(a.substring(8, 10));
            minute = Integer.parseInt(a.substring(10, 12));

            // Месяцы в Joda DateTime начинаются с 1
            return new DateTime(year, month, day, hour, minute, 0);
        } catch (Exception e) {
            ToastHelper.ShowError(147, e.toString());
        }
        return DateTime.now();
    }

    /**
     * Получение строки из массива
     */
    public static String join(Collection<?> s, String delimiter) {
        // The delimiter is placed only between elements, so an empty collection gives "" and a
        // single element gives no delimiter.
        StringBuilder builder = new StringBuilder();
        Iterator iter = s.iterator();
        while (iter.hasNext()) {
            builder.append(iter.next());
            if (!iter.hasNext()) {
                break;
            }
            builder.append(delimiter);
        }
        return builder.toString();
    }

    /**
     * Округление вниз
     */
    public static double Floor(double a) {
        return Math.floor(a);
    }

    /**
     * Округление вверх
     */
    public static double Ceiling(double a) {
        return Math.ceil(a);
    }


    public static void showShareChooserDialog(Context context, String address, String message) {
        Intent myIntent = new Intent(Intent.ACTION_SEND);
        myIntent.putExtra(Intent.EXTRA_TEXT, message);
        myIntent.setType("text/plain");

        // The "address" extra is added only for a non-empty address.
        if (!TextUtils.isEmpty(address)) {
            myIntent.putExtra("address", address);
        }
        context.startActivity(Intent.createChooser(myIntent, context.getString(R.string.select)));
    }

    public static void showSendMessage(Context context, String phone, String message) {
        if (!TextUtils.isEmpty(phone)) {
            // Empty or null phones are skipped; SmsDialer also drops numbers shorter than three
            // characters.
            SmsDialer.GetInstance().sendSMS(context, phone, message);
        }
    }

    public static int parseInt(String str) {
        int result = 0;
        // Null or empty input gives 0. Any other non-numeric text throws NumberFormatException to
        // the caller.
        if (!TextUtils.isEmpty(str)) {
            result = Integer.parseInt(str);
        }
        return result;
    }

    public static double parseDouble(String str) {
        double result = 0;
        // Null or empty input gives 0. Malformed text throws NumberFormatException.
        if (!TextUtils.isEmpty(str)) {
            result = Double.parseDouble(str);
        }
        return result;
    }

    public static void copyFile(File src, File dst) throws IOException {
        // Opening dst truncates it. The nested finally blocks close both streams even when a read
        // or write fails.
        FileOutputStream out = new FileOutputStream(dst);
        try {
            FileInputStream in = new FileInputStream(src);
            try {
                byte[] buffer = new byte[1024];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                out.flush();
            } finally {
                in.close();
            }
        } finally {
            out.close();
        }
    }

    public static void compressImageFile(File file, int desiredWidth, int compression) throws IOException {
        // A file that cannot be decoded is left untouched.
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        if (bitmap == null)
            return;

        // Находим пропорции для уменьшения
        double bW = bitmap.getHeight();
        double bH = bitmap.getWidth();

        // The target height keeps the aspect ratio as height × desiredWidth / width. For example,
        // 4000×3000 with desiredWidth 1000 gives kW 4.0 and a height of 750.
        double kW = bH / desiredWidth;
        double desiredHeight = bW / kW;

        //Создаем сжатый битмап
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, desiredWidth, (int) desiredHeight, false);
        //Пишем битмап в поток
        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        // compression is the JPEG quality from 0 to 100. The result overwrites the source file.
        resizedBitmap.compress(Bitmap.CompressFormat.JPEG, compression, bs);

        if (!file.exists()) {
            file.createNewFile();
        }
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(bs.toByteArray());
        }
    }

    public static void rotatePhotoByExif(File photoPath) throws IOException {
        ExifInterface exif = new ExifInterface(photoPath.getAbsolutePath());//get the exif orientation.

        int orientation = exif.getAttributeInt(
                ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

        int rotate = 0;

        // EXIF orientations are mapped to clockwise degrees. Any other value, including mirrored
        // ones, leaves rotate at 0, and the file is not rewritten.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotate = 270;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotate = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotate = 90;
                break;
        }

        if (rotate != 0) {
            LogUtil.log(1, "Image rotated on %d*", rotate);
            Matrix matrix = new Matrix();
            matrix.postRotate(rotate);
            Bitmap bm = BitmapFactory.decodeFile(photoPath.getAbsolutePath());
            int w = bm.getWidth();
            int h = bm.getHeight();
            // Applying the matrix produces a rotated copy; for 90 and 270 degrees, width and
            // height swap. The copy is written over the original as JPEG at quality 100.
            bm = Bitmap.createBitmap(bm, 0, 0, w, h, matrix, false);
            FileOutputStream fOut = new FileOutputStream(photoPath);
            try {
                bm.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                fOut.flush();
            } finally {
                fOut.close();
            }
        }
    }

    /**
     * Built on first use by toStringWithFormat.
     */
    private static DecimalFormat sDecimalFormat;

    public static String toStringWithFormat(double value) {
        if (sDecimalFormat == null) {
            // English symbols force '.' as the separator, and "#.##" drops trailing zeros: 2.5
            // gives "2.5" and 2.0 gives "2".
            sDecimalFormat = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.ENGLISH));
        }

        if (Application.isBuildType(BuildTypes.LiveTaxi)) {
            // For the LiveTaxi build type, exactly two decimals are always shown, so 2.5 gives
            // "2.50".
            return String.format(Locale.ENGLISH, "%.2f", value);
        } else {
            return sDecimalFormat.format(value);
        }
    }


    public static String sha256rsa(String privateAlias, String message) throws SecurityException {
        // Removes the -----BEGIN/END … PRIVATE KEY----- markers and all whitespace, leaving the
        // base64 body of a PKCS#8 key.
        String privateKeyPEM = privateAlias
                .replaceAll("-----\\w+ PRIVATE KEY-----", "")
                .replaceAll("\\s", "");
        byte[] byteKey;
        try {
            byteKey = Base64.decode(privateKeyPEM, 0);
            KeyFactory kf;
            // API 28 and above use the default provider; older versions name the "BC" provider
            // explicitly.
            if (Build.VERSION.SDK_INT >= 28)
                kf = KeyFactory.getInstance("RSA");
            else
                kf = KeyFactory.getInstance("RSA", "BC");

            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(byteKey);
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(kf.generatePrivate(keySpec));
            // The message is encoded with the platform default charset. The signature is returned
            // as base64 without line breaks. Any failure is rethrown as SecurityException carrying
            // the original message.
            signature.update(message.getBytes());
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new SecurityException(e.getMessage());
        }
    }

    public static boolean hasApplicationForIntent(Context context, Intent intent) {
        List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent, 0);
        // True only when at least one activity can resolve the intent.
        return activities != null && activities.size() > 0;
    }

    public static void showKeyboard(Context context, View v) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard open until it is hidden explicitly.
        imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
    }

    public static void hideKeyboard(Context context, IBinder windowToken) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        try {
            // Failures while hiding the keyboard are printed, not thrown.
            imm.hideSoftInputFromWindow(windowToken, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String tryEncodeString(String value) {
        try {
            // Form-style URL encoding, so spaces become '+'. If the encoding is not supported, the
            // input is returned unchanged.
            return URLEncoder.encode(value, "utf-8");
        } catch (UnsupportedEncodingException e) {
            LogUtil.log(e);
            return value;
        }
    }

    public static Spanned fromHtml(String html) {
        Spanned result;
        // API 24 and above require a mode flag. FROM_HTML_MODE_LEGACY keeps the behaviour of the
        // older single-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(html);
        }
        return result;
    }

    public static float dpToPx(Context context, int dp) {
        Resources r = context.getResources();
        // Multiplies by the display density, so 16 dp at density 2.0 gives 32.0 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, r.getDisplayMetrics()
        );
    }
}
