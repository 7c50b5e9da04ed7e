package sedi.android.utils;

public class Validator {

    /** True when the whole value matches the regular expression. */
    public static boolean valid(String regex, String value) {
        return value != null && value.matches(regex);
    }
}
