/*
 * Checks and requests runtime permissions and special access grants: usage-stats access, drawing
 * over other apps, and the phone-state plus contacts pair. Version checks treat grants that do not
 * exist on older Android releases as already given. Runtime checks run against the application
 * instance, while requests need an activity. That activity's onActivityResult or
 * onRequestPermissionsResult receives the outcome under the caller's request code.
 */
package color.notes.note.pad.book.reminder.app.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

import color.notes.note.pad.book.reminder.app.ApplicationEx;
import color.notes.note.pad.book.reminder.app.ui.activity.PermissionRequiredActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 权限申请辅助类
 */
public class PermissionUtils {

    /**
     * 获取悬浮窗权限-Android6.0之上
     */
    public static void tryShowOverlaysPermissionPage(Activity activity, int requestCode) {
        // Opens the explanatory screen only while overlay drawing is not yet allowed; when it is
        // allowed, nothing starts and no result comes back for requestCode.
        if (!isStartOverlaysPermissionAllow()) {
            PermissionRequiredActivity.startActivityForOverlays(activity, requestCode);
        }
    }

    /**
     * 判断是否允许获取usage access 权限
     */
    public static boolean isStatAccessPermissionAllow(Context context, boolean ignoreAndroid21) {
        boolean isAvailable = true;

        // Below Lollipop the usage-stats op does not exist, so access counts as allowed; at or
        // above it, a device without a usage-access settings screen also keeps the default true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            isAvailable = true;
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || isUsageAccessSettingsAvailable(context)) {
            // Starts at false so that any exception while reading the app op leaves access denied.
            isAvailable = false;
            ApplicationInfo applicationInfo;
            try {
                PackageManager packageManager = context.getPackageManager();
                applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
                AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                        applicationInfo.uid, applicationInfo.packageName);
                // Only MODE_ALLOWED counts; MODE_DEFAULT and MODE_IGNORED both report false.
                isAvailable = (mode == AppOpsManager.MODE_ALLOWED);
            } catch (Exception e) {
            }
        }

        return isAvailable;
    }

    private static boolean isUsageAccessSettingsAvailable(Context context) {
        // Defaults to true, so a failed query counts the settings screen as present.
        boolean available = true;
        try {
            final Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

            if (activities == null || activities.size() <= 0) {
                available = false;
            }
        } catch (Exception e) {

        }

        return available;
    }

    public static boolean requestStatAccessPermission(Activity activity, int reqCode) {
        // True means either access is already allowed or the settings screen was started; false
        // only when starting it threw, e.g. because no activity handles the action.
        boolean result = true;
        if (!isStatAccessPermissionAllow(activity, true)) {
            try {
                activity.startActivityForResult(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), reqCode);
            } catch (Exception e) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Android 6.0之上申请"Draw over other app"
     */
    public static boolean isStartOverlaysPermissionAllow() {
        boolean isAccess = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            isAccess = true;
        } else {
            // Read against the application instance, so it needs no activity.
            isAccess = Settings.canDrawOverlays(ApplicationEx.getInstance());
        }
        return isAccess;
    }

    public static void requestStartOverlaysPermission(Activity activity, int requestCode) {
        // Request the permission
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        // The package URI makes the settings screen open on this app's entry; if no activity
        // resolves the intent, nothing starts and the caller receives no result.
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    private static ArrayList<String> filterUngrantedPermissions(ArrayList<String> requiredPermissions) {
        // Keeps input order and duplicates, one entry for each ungranted occurrence.
        ArrayList<String> ungrantedPermissions = new ArrayList<>(requiredPermissions.size());

        for (String requiredPermission : requiredPermissions) {
            if (ActivityCompat.checkSelfPermission(ApplicationEx.getInstance(), requiredPermission)
                    != PackageManager.PERMISSION_GRANTED) {
                ungrantedPermissions.add(requiredPermission);
            }
        }

        return ungrantedPermissions;
    }

    /**
     * Permission check al permissions
     */
    public static boolean isPermissionsGranted(String[] requiredPermissions) {
        // A null or empty array counts as all granted.
        return requiredPermissions == null || filterUngrantedPermissions(new ArrayList<>(Arrays.asList(requiredPermissions))).isEmpty();
    }

    public static void requestForPermission(Activity activity, String[] requiredPermissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, requiredPermissions, requestCode);
    }

    /**
     * 申请电话与联系人权限
     */
    public static boolean tryRequireCallPermissions(Activity activity, int requestCode) {
        // Returns true when the system dialog was requested and false when both permissions were
        // already granted, so the caller knows whether to wait for onRequestPermissionsResult.
        boolean requested = true;
        String[] requiredPermissions = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS};
        if (!isPermissionsGranted(requiredPermissions)) {
            requestForPermission(activity, requiredPermissions, requestCode);
        } else {
            requested = false;
        }
        return requested;
    }

    /**
     * 电话与联系人权限是否允许
     *
     * @return 是否有权限
     */
    public static boolean isCallPermissionAllowed() {
        // Checks the same two permissions as isCallAndContactPermissionAllowed and
        // tryRequireCallPermissions.
        String[] requiredPermissions = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS};
        return isPermissionsGranted(requiredPermissions);
    }

    /**
     * 电话与联系人权限是否允许
     *
     * @return 是否有权限
     */
    public static boolean isCallAndContactPermissionAllowed() {
        String[] requiredPermissions = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS};
        return isPermissionsGranted(requiredPermissions);
    }

}
