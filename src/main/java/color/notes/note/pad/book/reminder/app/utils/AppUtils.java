/*
 * Reads app identity and state from the package manager, stored preferences and the activity
 * manager, with each method standing alone and no shared state. getChannel resolves a distribution
 * channel through a fallback chain of preferences and then manifest meta-data. isAppOnForeground
 * walks the running process list.
 */
package color.notes.note.pad.book.reminder.app.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import color.notes.note.pad.book.reminder.app.ApplicationEx;
import color.notes.note.pad.book.reminder.app.utils.PreferencesUtils.SharedPrefsHelper;

import java.util.List;

public class AppUtils {

    /**
     * Returns the package's integer version code as text, or null when the package lookup throws.
     */
    public static String getVersionCode(Context context) {
        String versionCode = null;
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            versionCode = info.versionCode + "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }


    public static String getVersionName(Context context) {
        String versionName = null;
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            // Concatenation turns a null versionName into the text "null" rather than null.
            versionName = info.versionName + "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * The stored "channel" preference wins, then the stored "from" preference, then the manifest
     * meta-data "channel" entry. The result is "empty" when none of these gives a non-empty value.
     */
    public static String getChannel() {
        String ret = "empty";
        Context context = ApplicationEx.getInstance();
        String localCh = SharedPrefsHelper.getString("channel", "");
        String localFrom = SharedPrefsHelper.getString("from", "");
        if (!TextUtils.isEmpty(localCh)) {
            ret = localCh;
        } else if (!TextUtils.isEmpty(localFrom)) {
            ret = localFrom;
        } else {
            // A missing meta-data bundle throws inside the try and leaves ret at "empty". A bundle
            // without the key yields null, which the check below turns back into "empty".
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                ret = info.metaData.getString("channel");
            } catch (Exception ex) {

            }

            if (TextUtils.isEmpty(ret)) {
                ret = "empty";
            }
        }
        return ret;
    }

    public static String getSubChannel() {
        return SharedPrefsHelper.getString("sub_ch", "");
    }

    /**
     * True only when a running process has the same name as the package and foreground importance;
     * a null process list counts as background.
     */
    public static boolean isAppOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

}
