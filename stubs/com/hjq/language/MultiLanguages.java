package com.hjq.language;

import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.LocaleList;
import java.util.Locale;

/**
 * Stands for MultiLanguages (getActivity/MultiLanguages, not served here): the app language is the choice stored in
 * SharedPreferences "language_setting" (a BCP 47 tag under "key_language"), or the system language when none is stored.
 */
public final class MultiLanguages {
    private static final String PREFS = "language_setting", KEY = "key_language";

    private MultiLanguages() {}

    /** Keeps the application's resources on the app language, also after a system configuration change. */
    public static void init(Application application) {
        updateAppLanguage(application);
        application.registerComponentCallbacks(new ComponentCallbacks() {
            @Override public void onConfigurationChanged(Configuration newConfig) { updateAppLanguage(application); }
            @Override public void onLowMemory() {}
        });
    }

    /** Returns a context whose resources use the app language (for attachBaseContext/onAttach). */
    public static Context attach(Context context) {
        Locale locale = getAppLanguage(context);
        Configuration config = new Configuration(context.getResources().getConfiguration());
        if (locale.equals(config.getLocales().get(0))) return context;
        config.setLocales(new LocaleList(locale));
        return context.createConfigurationContext(config);
    }

    /** Applies the app language to the resources of this context. */
    @SuppressWarnings("deprecation")
    public static void updateAppLanguage(Context context) {
        Locale locale = getAppLanguage(context);
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        Locale.setDefault(locale);
        if (locale.equals(config.getLocales().get(0))) return;
        config.setLocales(new LocaleList(locale));
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /** Stores the app language and applies it to this context; true when it changed. */
    public static boolean setAppLanguage(Context context, Locale locale) {
        boolean changed = !locale.equals(getAppLanguage(context));
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, locale.toLanguageTag()).apply();
        updateAppLanguage(context);
        return changed;
    }

    /** Forgets the stored choice, so the app follows the system language again. */
    public static void clearAppLanguage(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(KEY).apply();
        updateAppLanguage(context);
    }

    /** True when both locales are of one language (zh-CN and zh-TW are). */
    public static boolean equalsLanguage(Locale locale1, Locale locale2) {
        return locale1.getLanguage().equals(locale2.getLanguage());
    }

    /** The stored choice, or the system language when none is stored. */
    public static Locale getAppLanguage(Context context) {
        String tag = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null);
        return tag != null ? Locale.forLanguageTag(tag) : Resources.getSystem().getConfiguration().getLocales().get(0);
    }
}
