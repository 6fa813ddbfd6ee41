/*
 * Shows a screen with two rows, one for the overlay permission and one for usage access, and sends
 * the user to the matching system request when an ungranted row is tapped. The permission extra
 * selects which row to hide; with no extra both rows stay visible. Results return through
 * onActivityResult, which rechecks after a short delay and finishes once the requested permission,
 * or both, are granted. Back closes the screen only when both permissions are granted, while the
 * close button always finishes it.
 */
package color.notes.note.pad.book.reminder.app.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import color.notes.note.pad.book.reminder.app.R;
import color.notes.note.pad.book.reminder.app.utils.PermissionUtils;
import color.notes.note.pad.book.reminder.app.utils.ToastUtils;
import color.notes.note.pad.book.reminder.app.utils.thread.ThreadUtils;

public class PermissionRequiredActivity extends Activity implements View.OnClickListener{

    /**
     * Values of the permission extra: overlays hides the usage-access row and appusage hides the
     * overlay row.
     */
    private static final String INTENT_EXTRA_PERMISSION = "permission";
    private static final String PERMISSION_OVERLAYS = "overlays";
    private static final String PERMISSION_APPUSAGE = "appusage";

    /**
     * Stays empty when no extra is given; that matches neither value, so results and back then
     * need both permissions before the screen finishes.
     */
    private String permissionType = "";

    /**
     * The caller receives the result under requestCode when this screen finishes.
     */
    public static void startActivityForOverlays(Activity activity,int requestCode){
        Intent intent = new Intent(activity, PermissionRequiredActivity.class);
        intent.putExtra(INTENT_EXTRA_PERMISSION, PERMISSION_OVERLAYS);
        activity.startActivityForResult(intent,requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_required);

        applyPermissionLayout();
        bindClickListeners();
    }

    private void applyPermissionLayout() {
        // An unknown value hides neither row.
        if (getIntent().hasExtra(INTENT_EXTRA_PERMISSION)){
            permissionType = getIntent().getStringExtra(INTENT_EXTRA_PERMISSION);
            if (PERMISSION_OVERLAYS.equals(permissionType)){
                findViewById(R.id.ll_access).setVisibility(View.GONE);
            } else if (PERMISSION_APPUSAGE.equals(permissionType)){
                findViewById(R.id.ll_overlay).setVisibility(View.GONE);
            }
        }
    }

    private void bindClickListeners() {
        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.ll_overlay).setOnClickListener(this);
        findViewById(R.id.ll_access).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_close:
                finish();

                break;
            case R.id.ll_access:
                // A permission that is already granted only shows a toast instead of opening the
                // request.
                if (!isUsageAccessGranted()){
                    PermissionUtils.requestStatAccessPermission(this,
                            REQ_REQUEST_USAGE_ACCESS_PERMISSION);
                }else {
                    ToastUtils.show(getResources().getString(R.string.perm_already_has),Toast.LENGTH_SHORT);
                }
                break;
            case R.id.ll_overlay:
                if (!isOverlayPermissionGranted()){
                    PermissionUtils.requestStartOverlaysPermission(this,REQ_START_OVERLAY_PERMISSION);
                }else {
                    ToastUtils.show(R.string.perm_already_has, Toast.LENGTH_SHORT);
                }
                break;
        }
    }

    private boolean isOverlayPermissionGranted(){
        return PermissionUtils.isStartOverlaysPermissionAllow();
    }

    private boolean isUsageAccessGranted(){
        return PermissionUtils.isStatAccessPermissionAllow(this,false);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back does nothing until both permissions are
        // granted.
        finishIfAllGranted();
    }

    /**
     * Request codes that route each permission result to its branch in onActivityResult.
     */
    private static final int REQ_START_OVERLAY_PERMISSION = 1020;
    private static final int REQ_REQUEST_USAGE_ACCESS_PERMISSION = 1421;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            case REQ_START_OVERLAY_PERMISSION:
                // After 700 ms, finishes if this screen was opened for overlays and that
                // permission is now granted; otherwise it finishes only if both are granted.
                ThreadUtils.scheduleTaskOnUiThread(700, new Runnable() {
                    @Override
                    public void run() {
                        if (PERMISSION_OVERLAYS.equals(permissionType)
                                && isOverlayPermissionGranted()){
                            finish();
                        }else {
                            finishIfAllGranted();
                        }
                    }
                });
                break;
            case REQ_REQUEST_USAGE_ACCESS_PERMISSION:
                // Mirrors the overlay branch for usage access: the requested permission alone is
                // enough in appusage mode, and both are needed otherwise.
                ThreadUtils.scheduleTaskOnUiThread(700, new Runnable() {
                    @Override
                    public void run() {
                        if (PERMISSION_APPUSAGE.equals(permissionType)
                                && isUsageAccessGranted()){
                            finish();
                        }else {
                            finishIfAllGranted();
                        }
                    }
                });
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    private void finishIfAllGranted() {
        // Both checks must pass; if either permission is missing, the screen stays open.
        if (isOverlayPermissionGranted() && isUsageAccessGranted()){
            finish();
        }
    }
}
