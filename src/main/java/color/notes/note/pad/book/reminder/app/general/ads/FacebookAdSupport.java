/*
 * Gates Facebook ad requests on whether the package named here is installed, as SystemUtils
 * reports for the given context.
 */
package color.notes.note.pad.book.reminder.app.general.ads;

import android.content.Context;

import color.notes.note.pad.book.reminder.app.utils.SystemUtils;

/**
 * Facebook ads are asked for only where the Facebook app is installed.
 */
public class FacebookAdSupport {

    public static boolean supportFacebookAd(Context context) {
        return SystemUtils.isAppInstalled(context, "com.facebook.katana");
    }
}
