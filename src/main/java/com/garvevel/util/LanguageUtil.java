/*
 * Maps small integer language codes to locales, stores the user's chosen code in private
 * preferences, and pushes that locale into a Context's resources. A stored value of -1 means
 * follow the system and leaves the context untouched; -1 is also what is returned when nothing was
 * ever saved. applyLanguage and applySavedLanguage read the saved code and pick a path by API
 * level: applyLocaleApi24 from 24 up, applyLocale below it. Every path sets the locale on the
 * resources' current Configuration, calls updateConfiguration, and hands back the same Context it
 * was given.
 */
package com.garvevel.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.util.DisplayMetrics;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LanguageUtil {
    /**
     * Codes 0 to 10 are the supported set, eleven entries in all. Any other key makes getLocale
     * fall back to the system locale: 6 gives ru_RU, while 42 gives the device default.
     */
    private static Map<Integer, Locale> localeMap = new HashMap<Integer, Locale>(10) {
        {
            put(0, Locale.SIMPLIFIED_CHINESE);
            put(1, Locale.ENGLISH);
            put(2, Locale.FRANCE);
            put(3, Locale.GERMAN);
            put(4, new Locale("es", "ES"));
            put(5, Locale.ITALIAN);
            put(6, new Locale("ru", "RU"));
            put(7, new Locale("th", "TH"));
            put(8, Locale.JAPANESE);
            put(9, new Locale("pl", "PL"));
            put(10, new Locale("uk", "UA"));
        }
    };

    public static Context applyLanguage(Context context) {
        // -1 is the default from getSavedLanguage, so a user who never chose a language keeps the
        // context as it was created.
        int languageCode = getSavedLanguage(context);
        if (languageCode == -1) {
            return context;
        }
        AppLog.debug("Language","getLanguageCode ==" + languageCode);
        return applySavedLanguage(context);
    }

    public static int getSavedLanguage(Context context) {
        SharedPreferences settings = context.getSharedPreferences("Language", Context.MODE_PRIVATE);
        // Returns -1 when the key has never been written.
        return settings.getInt("language", -1);
    }


    public static void saveLanguage(Context context, int languageCode) {
        SharedPreferences settings = context.getSharedPreferences("Language", Context.MODE_PRIVATE);
        // commit() writes synchronously, so a following getSavedLanguage sees the new code. Saving
        // alone does not change resources; one of the apply methods must run afterwards.
        settings.edit().putInt("language", languageCode).commit();
    }

    public static void applyLocale(Context context, int languageCode) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Locale locale = getLocale(languageCode);
        AppLog.warning("Language "+locale.getDisplayName());
        // Each branch edits, in place, the Configuration object that the resources hold. Before
        // 4.2 only the public locale field exists, which is why that branch assigns it directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {// 7.0及以上
            configuration.setLocale(locale);
            configuration.setLocales(new LocaleList(locale));
            context.createConfigurationContext(configuration);
            resources.updateConfiguration(configuration, dm);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {// 4.2
            configuration.setLocale(locale);
            resources.updateConfiguration(configuration, dm);
        } else {// 4.2以下
            configuration.locale = locale;
            resources.updateConfiguration(configuration, dm);
        }
    }

    public static Context applySavedLanguage(Context context) {
        int languageCode = getSavedLanguage(context);
        if (languageCode == -1) {
            return context;
        }
        if (Build.VERSION.SDK_INT >= 24) {
            AppLog.debug("Language", ">24");
            return applyLocaleApi24(context,languageCode);
        } else {
            AppLog.debug("Language", "<24");
            applyLocale(context, languageCode);
        }
        return context;
    }

    @TargetApi(24)
    private static Context applyLocaleApi24(Context context,int languageCode) {
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();

        Locale locale = configuration.locale;
        if (languageCode == -1) {
            locale = getSystemLocale();
        } else {
            locale = getLocale(languageCode);
        }
        AppLog.warning("Language "+locale.getDisplayName());
        // Sets the locale on the shared Configuration and pushes it with updateConfiguration, so
        // the given context's resources resolve strings in the new language.
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, dm);
        return context;
    }

    public static boolean isSupportedLanguage(int languageCode) {
        return localeMap.containsKey(languageCode);
    }

    @TargetApi(24)
    public static Locale getLocale(int languageCode) {
        // isSupportedLanguage guards the lookup, so get never returns null here; unsupported codes
        // resolve to the system locale.
        if (isSupportedLanguage(languageCode)) {
            return localeMap.get(languageCode);
        } else {
            return getSystemLocale();
        }
    }

    public static Locale getSystemLocale() {
        Locale locale = null;
        if (Build.VERSION.SDK_INT >= 24) {
            // From API 24 the user's preferred-locale list is consulted and its first entry wins;
            // older releases only offer the JVM default.
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }
        AppLog.error("Language "+locale.getDisplayName());
        return locale;
    }
}
