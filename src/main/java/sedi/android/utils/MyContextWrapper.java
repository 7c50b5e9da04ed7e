/*
 * Gives a context whose resources follow a chosen language. wrap copies the context's
 * configuration, sets a Locale built from the language code and wraps the resulting configuration
 * context. With a null context or an empty language it wraps the context unchanged.
 */
package sedi.android.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.text.TextUtils;

import java.util.Locale;

/** Wraps a context so its resources use the given language (the saved LANGUAGE setting). */
public class MyContextWrapper extends ContextWrapper {

    public MyContextWrapper(Context base) {
        super(base);
    }

    public static ContextWrapper wrap(Context context, String language) {
        if (context == null || TextUtils.isEmpty(language))
            return new MyContextWrapper(context);
        Locale locale = new Locale(language);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return new MyContextWrapper(context.createConfigurationContext(configuration));
    }
}
