/*
 * Answers questions about the running process and device state, and opens the system security
 * settings. The process checks scan the running app processes for an entry with this process's pid
 * whose name is the package name, or the package name plus a colon and suffix. Keyguard and
 * package lookups report false on failure.
 */
package color.notes.note.pad.book.reminder.app.utils;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;

import color.notes.note.pad.book.reminder.app.ApplicationEx;

import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

/**
 * System Utilities
 * Static class used to manipulate system objects.
 */
public class SystemUtils {


    /**
     * 是否为主进程
     */
    public static boolean isMainProcess(Context context)
    {
        List<ActivityManager.RunningAppProcessInfo> processes = ((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        // A null process list is treated as a match, so the check returns true when the system
        // gives no list.
        if (processes != null)
        {
            Iterator<ActivityManager.RunningAppProcessInfo> iterator = processes.iterator();
            while (iterator.hasNext())
            {
                ActivityManager.RunningAppProcessInfo processInfo = iterator.next();
                // Both name and pid must match; an entry with the same name that belongs to
                // another process is skipped.
                if (!processInfo.processName.equals(context.getPackageName()) || processInfo.pid != Process.myPid()) {
                    continue;
                }
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * 是否为remote进程
     */
    public static boolean isRemoteProcess(Context context){
        // Matches a process named as the package followed by ":remote".
        return isProcess(context, "remote");
    }

    /**
     * 是否为指定进程
     */
    public static boolean isProcess(Context context, String processSubName) {
        // For example, package "a.b" with sub name "remote" gives "a.b:remote".
        String processRemoteName = context.getPackageName() + ":" + processSubName;
        List<ActivityManager.RunningAppProcessInfo> processes = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        if (processes != null) {
            Iterator<ActivityManager.RunningAppProcessInfo> iterator = processes.iterator();
            while (iterator.hasNext()) {
                ActivityManager.RunningAppProcessInfo processInfo = iterator.next();
                if (!TextUtils.equals(processInfo.processName, processRemoteName) || processInfo.pid != Process.myPid()) {
                    continue;
                }
                return true;
            }
            return false;
        }
        // As in isMainProcess, a null process list counts as a match.
        return true;
    }

    /**
     * 获取当前设置的时区
     */
    public static String getTimeZoneId() {

        // Returns the ID of the JVM default time zone, such as "Europe/Paris".
        TimeZone tz = TimeZone.getDefault();
        return tz.getID();
    }

    public static boolean isScreenLocked() {
        boolean result = false;
        try {
            KeyguardManager mKeyguardManager = (KeyguardManager) ApplicationEx.getInstance().getSystemService(Context.KEYGUARD_SERVICE);
            // True while the keyguard is showing; failing to get the service reports unlocked.
            result = mKeyguardManager.inKeyguardRestrictedInputMode();
        } catch (Exception e) {
        }

        return result;
    }


    /**
     * 跳转到安全设置界面。
     */
    public static void toSecuritySetting(Context context) {
        try {
            Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
            // NEW_TASK lets a non-activity context start the screen; a missing settings activity
            // is ignored.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * 检查包是否已安装
     *
     * @param cxt 上下文
     * @param pkgName 包名
     * @return 是否已安装
     */
    public static boolean isAppInstalled(Context cxt, String pkgName) {
        boolean result = false;
        if (cxt != null) {
            PackageInfo info = null;
            try {
                // Flag 0 asks for no extra package details; an unknown package throws
                // NameNotFoundException, which leaves the result false, as does a null context.
                info = cxt.getPackageManager().getPackageInfo(pkgName, 0);
            } catch (PackageManager.NameNotFoundException e) {

            }

            if (info != null) {
                result = true;
            }
        }
        return result;
    }
}
