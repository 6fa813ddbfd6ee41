/*
 * Works out the user's country and language for the OCR extension check. The country comes from
 * the SIM when it is ready, otherwise from the locale of the app's resources, and is matched
 * against a fixed list. A second overload matches a language tag instead. A server-provided
 * country code is stored in settings separately.
 */
package color.notes.note.pad.book.reminder.app.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import color.notes.note.pad.book.reminder.app.ApplicationEx;
import color.notes.note.pad.book.reminder.app.utils.debug.DebugConfig;
import color.notes.note.pad.book.reminder.app.utils.settings.SettingsStorage;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class RegionUtils {

    public static void updateServerCountry(String countryCode) {
        // Stored under SERVER_COUNTRY_CODE; nothing in this class reads it back.
        SettingsStorage.putString(ApplicationEx.getInstance(), "SERVER_COUNTRY_CODE", countryCode);
        if(DebugConfig.enabled) {
            Log.v("region-locale", "updateServerCountry: " + countryCode);
        }
    }

    private static Locale getCurrentLocale() {
        Locale locale = null;
        try {
            Resources appResource = ApplicationEx.getInstance().getResources();
            Configuration configuration = appResource.getConfiguration();
            // Falls back to the JVM default locale if reading the resource configuration throws.
            locale = configuration.locale;
        } catch (Exception e) {
            locale = Locale.getDefault();
        }

        return locale;
    }

    private static String getCountryCode() {
        String strCode = "";
        try {
            TelephonyManager tel = (TelephonyManager) ApplicationEx.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
            if (tel != null && tel.getSimState() == TelephonyManager.SIM_STATE_READY) {
                strCode = tel.getSimCountryIso();
                // A SIM country shorter than two characters is replaced by the network country.
                if (TextUtils.isEmpty(strCode) || strCode.length() < 2) {
                    strCode = tel.getNetworkCountryIso();
                }
            } else if (null != getCurrentLocale()) {
                strCode = getCurrentLocale().getCountry();
            }
            // Uppercasing lets ISO codes such as "in" match the list entries; an exception
            // anywhere leaves the code as it stood at that point.
            strCode = strCode.toUpperCase();
        } catch (Exception e) {
        }
        return strCode;
    }

    private static final List<String> ocrCountries = Arrays.asList("IN", "JP", "KR", "RU", "SA", "CN");

    /**
     * ocr扩展国家语言
     */
    public static boolean isOCRExtendCountry() {
        String strCountry = getCountryCode();
        boolean isExtend = ocrCountries.contains(strCountry);
        if (DebugConfig.enabled) {
            Log.v("region-locale", "isExtend: " + isExtend + ", country: " + strCountry);
        }
        return isExtend;
    }

    /**
     * ocr扩展语言
     */
    public static boolean isOCRExtendCountry(String language) {
        // Tags are compared exactly and case-sensitively, so "zh-TW" matches but "zh-tw" or
        // "ja-JP" do not.
        return !TextUtils.isEmpty(language) && ("hi".equals(language) || "ja".equals(language) || "ko".equals(language) || "ru".equals(language)
            || "ar".equals(language) || "zh".equals(language) || "zh-TW".equals(language));
    }
}
