/*
 * Keeps the user's chosen UI language as a tag in SettingsStorage under "SETTINGS_LANGUAGE", maps
 * that tag to a Locale, and pushes the Locale into contexts and the app's Resources. The stored
 * value "DEFAULT" means follow the system, and getLanguage turns it into a tag built from
 * Locale.getDefault(). applyLocale and setApplicationLanguage both call Locale.setDefault, so
 * later reads of the default locale in this class return the app's choice, not the device's.
 * saveLanguage stores the choice and then applies it.
 */
package color.notes.note.pad.book.reminder.app.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import color.notes.note.pad.book.reminder.app.R;
import color.notes.note.pad.book.reminder.app.utils.debug.DebugConfig;
import color.notes.note.pad.book.reminder.app.utils.settings.SettingsStorage;

import java.util.Locale;

public class LanguageUtils {
    /**
     * Only Chinese keeps the country, giving e.g. "zh-CN" or "zh-TW", because getSetLanguageLocale
     * needs it to pick simplified or traditional. Any other language is cut to its code, e.g. "en"
     * for en_US. A Chinese locale with no country yields "zh-", which matches no branch there and
     * falls back to the default locale.
     */
    public static String getDefaultLanguageTag() {
        Locale defaultLocale = Locale.getDefault();
        if (defaultLocale.getLanguage().equals("zh")) {
            return defaultLocale.getLanguage() + "-" + defaultLocale.getCountry();
        } else {
            return defaultLocale.getLanguage();
        }
    }

    /**
     * From API 21 this is the BCP 47 tag. Earlier it is language and country joined with "-",
     * which gives e.g. "en-" when the country is empty.
     */
    public static String toLanguageTag(Locale locale) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return locale.toLanguageTag();
        }
        return locale.getLanguage() + "-" + locale.getCountry();
    }

    /**
     * Tags must match exactly. Anything unlisted, such as a regional form like "pt-BR", falls to
     * Locale.getDefault().
     */
    public static Locale getSetLanguageLocale(Context context) {
        Locale locale;
        String currentLanguage = getLanguage(context);
        if (currentLanguage.equals("zh-CN")) {
            locale = Locale.CHINA;
        } else if (currentLanguage.equals("zh-TW")) {
            locale = Locale.TAIWAN;
        } else if (currentLanguage.equals("zh")) {
            locale = Locale.CHINESE;
        } else if (currentLanguage.equals("en")) {
            locale = Locale.ENGLISH;
        } else if (currentLanguage.equals("de")) {
            locale = Locale.GERMAN;
        } else if (currentLanguage.equals("es")) {
            locale = new Locale("es");
        } else if (currentLanguage.equals("fr")) {
            locale = Locale.FRENCH;
        } else if (currentLanguage.equals("it")) {
            locale = Locale.ITALIAN;
        } else if (currentLanguage.equals("ja")) {
            locale = Locale.JAPANESE;
        } else if (currentLanguage.equals("ko")) {
            locale = Locale.KOREAN;
        } else if (currentLanguage.equals("pt")) {
            locale = new Locale("pt");
        } else if (currentLanguage.equals("ru")) {
            locale = new Locale("ru");
        } else if (currentLanguage.equals("tr")) {
            locale = new Locale("tr");
        } else {
            locale = Locale.getDefault();
        }
        if (DebugConfig.enabled) {
            Log.v("language", "getSetLanguageLocale" + locale.toString());
        }
        return locale;
    }

    /**
     * Example: nothing saved gives "DEFAULT", then getDefaultLanguageTag() gives "de" on a German
     * device, which getSetLanguageLocale maps to Locale.GERMAN.
     */
    public static String getLanguage(Context context) {
        String ret = SettingsStorage.getString(context, "SETTINGS_LANGUAGE", "DEFAULT");
        if (TextUtils.equals("DEFAULT", ret)) {
            ret = getDefaultLanguageTag();
        }
        return ret;
    }

    public static void saveLanguage(Context context, String language) {
        SettingsStorage.putString(context, "SETTINGS_LANGUAGE", language);
        setApplicationLanguage(context);
    }

    public static Context setLocal(Context context) {
        Locale locale = getSetLanguageLocale(context);
        return applyLocale(context, locale);
    }

    /**
     * Sets the process default locale and then applies the locale to context, by one of two paths
     * chosen by API level.
     */
    private static Context applyLocale(Context context, Locale locale) {
        Locale.setDefault(locale);

        Resources res = context.getResources();
        // Works on a copy, so on the API 17+ path the live configuration of res is left as it was.
        Configuration config = new Configuration(res.getConfiguration());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
            // The caller must use the returned context. The context passed in keeps its old locale
            // on this path.
            context = context.createConfigurationContext(config);
        } else {
            config.locale = locale;
            // Before API 17 the shared Resources are changed in place, and the same context is
            // returned.
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
        return context;
    }

    /**
     * Unlike applyLocale, this edits the application Resources' own Configuration object in place
     * and commits it with updateConfiguration, so resources read through the application context
     * use the chosen locale.
     */
    public static void setApplicationLanguage(Context context) {
        Context appContext = context.getApplicationContext();
        Resources resources = appContext.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        Locale locale = getSetLanguageLocale(context);
        config.locale = locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = new LocaleList(locale);
            LocaleList.setDefault(localeList);
            config.setLocales(localeList);
            appContext.createConfigurationContext(config);
            Locale.setDefault(locale);
        }
        resources.updateConfiguration(config, dm);
    }

    public static void saveSystemCurrentLanguage(Context context) {
        // Reads the current system locale; the value is not kept
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList.getDefault().get(0);
        } else {
            Locale.getDefault();
        }
    }

    /**
     * Reapplies the stored choice, first through setLocal's Locale.setDefault and then to the
     * application Resources, after the system configuration has changed.
     */
    public static void onConfigurationChanged(Context context) {
        saveSystemCurrentLanguage(context);
        setLocal(context);
        setApplicationLanguage(context);
    }

    /**
     * Returns the index of the first entry in lang_abb_list that occurs anywhere inside lang, or
     * -1 if none does or the list is empty. Because this is a substring test, order matters: with
     * an entry "zh" listed before "zh-TW", the input "zh-TW" matches "zh". lang must not be null.
     */
    public static int getTranslateLangIndex(Context ctx, String lang) {
        int ret = -1;

        String[] array = ctx.getResources().getStringArray(R.array.lang_abb_list);
        if (array != null && (array.length > 0)) {
            for (int i = 0; i < array.length; i++) {
                if (lang.contains(array[i])){
                    ret = i;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Reverse lookup. Returns "" when index is at or past the end; callers pass a non-negative
     * index.
     */
    public static String getTranslateAbbByIndex(Context ctx, int index) {
        String ret = "";

        String[] array = ctx.getResources().getStringArray(R.array.lang_abb_list);
        if (array != null && (array.length > index)) {
            ret = array[index];
        }
        return ret;
    }
}
