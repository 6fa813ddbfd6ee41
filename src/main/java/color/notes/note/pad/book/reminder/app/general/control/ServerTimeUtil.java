/*
 * Stores the server timestamps passed to it in SettingsStorage: the first nonzero one under
 * ST_FIRST_SYNC and the latest under ST_LAST_UPDATE. afterInstallST returns the gap between the
 * two in milliseconds. Every read and write goes through the application instance, so values
 * persist across runs.
 */
package color.notes.note.pad.book.reminder.app.general.control;

import android.util.Log;

import color.notes.note.pad.book.reminder.app.ApplicationEx;
import color.notes.note.pad.book.reminder.app.utils.debug.DebugConfig;
import color.notes.note.pad.book.reminder.app.utils.settings.SettingsStorage;

import java.util.Calendar;

public class ServerTimeUtil {

    /**
     * Logging only; the month printed is Calendar's zero-based value.
     */
    private static void logServerTime(String message, long millis) {
        if (DebugConfig.enabled) {
            Calendar ca = Calendar.getInstance();
            ca.setTimeInMillis(millis);
            Log.v("server-config-time", message + ": "
                    + ca.get(Calendar.YEAR) + ", "//获取年
                    + ca.get(Calendar.MONTH) + ", "//获取月份，0表示1月份
                    + ca.get(Calendar.DAY_OF_MONTH) + ", "//获取当前天数
                    + ca.get(Calendar.HOUR_OF_DAY) + ", "//获取当前小时
                    + ca.get(Calendar.MINUTE) + ", "//获取当前分钟
                    + ca.get(Calendar.SECOND) //获取秒
            );
        }
    }

    public static void updateServerTime(long millis) {
        logServerTime("updateServerTime", millis);
        // The first-sync value is written only while the stored one is 0; passing 0 leaves it at
        // 0, so a later nonzero time still becomes the first-sync time.
        if (0 == firstSyncST()) {
            saveFirstSyncTime(millis);
        }
        saveLastUpdateTime(millis);
    }

    /**
     * 应用第一次使用服务器同步的时间点
     */
    public static long firstSyncST() {
        long result = SettingsStorage.getLong(ApplicationEx.getInstance(), "ST_FIRST_SYNC", 0L);
        if (DebugConfig.enabled) {
            Log.v("server-config-time", "firstSyncST: " + result);
        }
        return result;
    }

    private static void saveFirstSyncTime(long millis) {
        SettingsStorage.putLong(ApplicationEx.getInstance(), "ST_FIRST_SYNC", millis);
    }

    /**
     * 最后一次配置的上次时间点
     */
    public static long lastUpdateST() {
        long result = SettingsStorage.getLong(ApplicationEx.getInstance(), "ST_LAST_UPDATE", 0L);
        if (DebugConfig.enabled) {
            Log.v("server-config-time", "lastUpdateST: " + result);
        }
        return result;
    }

    private static void saveLastUpdateTime(long millis) {
        SettingsStorage.putLong(ApplicationEx.getInstance(), "ST_LAST_UPDATE", millis);
    }

    public static long afterInstallST() {
        // Example: a first sync of 1,000,000 and a latest update of 4,600,000 give 3,600,000 ms,
        // which is one hour; with nothing stored both are 0 and the result is 0.
        long result = lastUpdateST() - firstSyncST();
        if (DebugConfig.enabled) {
            Log.v("server-config-time", "afterInstallST: " + result);
        }
        return result;
    }

}
