/*
 * Formats a phone number for display, using a two-letter country code from the telephony service,
 * with the default locale as the last fallback. It reaches the system service through the
 * application singleton, so it needs that instance to exist.
 */
package color.notes.note.pad.book.reminder.app.call;

import android.content.Context;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import color.notes.note.pad.book.reminder.app.ApplicationEx;

import java.util.Locale;

public class PhoneNumberLocalizer {

    /**
     * The number formatted for the device's country: the network's, else the SIM's, else the
     * locale's. A number the framework cannot format comes back unchanged.
     */
    public static String getLocalizationNumber(String number) {
        TelephonyManager telephonyManager = (TelephonyManager) ApplicationEx.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        // The network country is tried first; an empty result falls through to the SIM and then to
        // the locale.
        String country = telephonyManager == null ? null : telephonyManager.getNetworkCountryIso();
        if (TextUtils.isEmpty(country) && telephonyManager != null) {
            country = telephonyManager.getSimCountryIso();
        }
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        // The code is upper-cased before formatting, so us becomes US. A null or empty number
        // skips formatting and is returned as it came.
        String formatted = TextUtils.isEmpty(number) ? null : PhoneNumberUtils.formatNumber(number, country.toUpperCase(Locale.ROOT));
        return formatted == null ? number : formatted;
    }
}
