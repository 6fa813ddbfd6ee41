/*
 * Asks the user for a set of runtime permissions on behalf of a calling activity and reports back
 * one granted flag. A caller launches it with startActivity, which packs the permission list and a
 * message into the intent. onCreate shows the message and keeps only the permissions not yet
 * granted. It then either requests those under code 1 or, when none are missing, finishes at once
 * with true. onRequestPermissionsResult folds the grant results into one boolean, and
 * finishWithResult returns it in the extra "requested_permission", so callers read the outcome
 * from that extra rather than from the result code.
 */
package color.notes.note.pad.book.reminder.app.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.TextView;

import color.notes.note.pad.book.reminder.app.R;
import color.notes.note.pad.book.reminder.app.utils.debug.DebugConfig;

import java.util.ArrayList;
import java.util.Arrays;

public class RuntimePermissionActivity extends Activity {

    private TextView messageView;
    private RelativeLayout messageLayout;

    /**
     * Puts first ahead of the varargs so it is always the list's first item, and a null varargs
     * array adds nothing. For example, first = CAMERA with no further permissions sends a one-item
     * list, and the answer comes back to the caller's onActivityResult under code.
     */
    public static void startActivity(Activity activity, String message, int code, String first, String... permission) {
        final Intent intent = new Intent(activity, RuntimePermissionActivity.class);
        final int length = permission == null ? 0 : permission.length;
        final ArrayList<String> requestedPermission = new ArrayList<>(1 + length);
        requestedPermission.add(first);
        if (permission != null) {
            requestedPermission.addAll(Arrays.asList(permission));
        }
        intent.putStringArrayListExtra("requested_permission", requestedPermission);
        intent.putExtra("message", message);
        // Launching for a result is what lets finishWithResult hand the flag back to activity.
        activity.startActivityForResult(intent, code);
    }

    @Override
    protected void onStart() {
        super.onStart();
        setVisible(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_runtime_permission);
        messageView = findViewById(R.id.tv_message);
        messageLayout = findViewById(R.id.ly_message);

        String message = getIntent().getStringExtra("message");
        // An empty message leaves the layout's default text in tv_message.
        if(!message.isEmpty()) {
            messageView.setText(message);
        }

        final ArrayList<String> reqPermissions = getIntent().getStringArrayListExtra("requested_permission");
        // The two filters run in order: first the denied permissions, then among those the ones
        // the system would explain with a rationale. The rationale list is only counted in the log
        // and does not change what is requested.
        final ArrayList<String> permissionsNeeded = filterDeniedPermissions(reqPermissions);
        final ArrayList<String> permissionRationaleNeeded = filterRationalePermissions(permissionsNeeded);
        Log.d("tag-permission", "reqPermissions:" + reqPermissions.size() + "; permissionsNeeded:"
                + permissionsNeeded.size() + "; permissionRationaleNeeded:" + permissionRationaleNeeded.size() );
        // Only missing permissions are requested, so a caller asking for permissions already
        // granted gets true without any dialog.
        if (!permissionsNeeded.isEmpty()) {
            requestRuntimePermissions(permissionsNeeded.toArray(new String[permissionsNeeded.size()]));
        } else {
            finishWithResult(true);
        }
    }

    /**
     * 获取指定权限中，未授权的权限列表.
     *
     * @param allPermissions 权限列表.
     * @return 未授权的权限列表.
     */
    private ArrayList<String> filterDeniedPermissions(ArrayList<String> allPermissions) {
        // Keeps input order and duplicates. An empty input gives an empty list, which makes
        // onCreate finish with true.
        ArrayList<String> permissionsNeeded = new ArrayList<String>(allPermissions.size());
        for (String permission : allPermissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsNeeded.add(permission);
            }
        }

        return permissionsNeeded;
    }

    /**
     * 返回 权限列表中，需要提供请求权限原因的权限列表.
     */
    private ArrayList<String> filterRationalePermissions(ArrayList<String> permissionsNeeded) {
        // Takes the denied list from filterDeniedPermissions. shouldShowRequestPermissionRationale
        // is false for a permission never asked for before, so such permissions are left out.
        ArrayList<String> permissionsRationale = new ArrayList<String>(permissionsNeeded.size());
        for (String permission : permissionsNeeded) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this, permission)) {
                permissionsRationale.add(permission);
            }
        }

        return permissionsRationale;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if(DebugConfig.enabled) {
            Log.d("tag-permission", "动态权限size:" + permissions.length);
            for (String p : permissions) {
                Log.d("tag-permission", "动态权限:" + p);
            }
            for (int g : grantResults) {
                Log.d("tag-permission", "动态权限结果:" + g);
            }
        }
        // Only code 1, the code requestRuntimePermissions uses, ends this screen. Other codes go
        // to the default handling and leave the screen open.
        switch (requestCode) {
            case 1: {
                // The result is true only if every result is granted. An empty results array, as
                // an interrupted request gives, counts as not granted.
                boolean isGranted = grantResults.length > 0;
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        isGranted = false;
                        break;
                    }
                }
                finishWithResult(isGranted);
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 发起运行时权限请求.
     */
    private void requestRuntimePermissions(String[] permissionsNeeded) {
        // The system dialog answers through onRequestPermissionsResult with requestCode 1.
        ActivityCompat.requestPermissions(this,
                permissionsNeeded, 1);
    }

    private void finishWithResult(boolean result) {
        final Intent intent = new Intent();
        // The result code is RESULT_OK even on denial, so the outcome lives only in this boolean
        // extra. Its key is the same one that carries the permission list in the launching intent.
        intent.putExtra("requested_permission", result);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

}
