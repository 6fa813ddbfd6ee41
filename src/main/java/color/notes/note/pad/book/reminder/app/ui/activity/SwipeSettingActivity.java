/*
 * Shows one checkbox that turns the easy swipe feature on or off and starts or stops it to match.
 * On Android M and later, checking it without the draw-over-apps permission first opens the system
 * screen for that permission with request code 100, leaving the feature off; onActivityResult then
 * enables the feature, or unchecks the box and disables it, depending on the permission.
 */
package color.notes.note.pad.book.reminder.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.quick.easyswipe.EasySwipeManager;

import color.notes.note.pad.book.reminder.app.R;
import color.notes.note.pad.book.reminder.app.ui.base.BaseActivity;
import color.notes.note.pad.book.reminder.app.utils.analytics.FlurryTracker;

public class SwipeSettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener{

    /**
     * Its listener is this activity; onActivityResult detaches it briefly.
     */
    private CheckBox easySwipeCheckBox;

    public static void start(Context context) {
        Intent starter = new Intent(context, SwipeSettingActivity.class);
        context.startActivity(starter);
    }

    @Override
    public void onScreenInit(View contentView, Bundle savedInstanceState, Bundle arguments) {
        TextView titleTV = findViewById(R.id.tv_header_title);
        titleTV.setText(R.string.easy_swipe_title);
        findViewById(R.id.iv_header_back).setOnClickListener(v -> onBackPressed());

        initEasySwipeCheckBox();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_swipe_setting;
    }

    private void initEasySwipeCheckBox() {
        easySwipeCheckBox = findViewById(R.id.checkbox_easy_swipe);
        // The saved state is set before the listener is attached, so it doesn't trigger
        // onCheckedChanged.
        easySwipeCheckBox.setChecked(EasySwipeManager.isEasySwipeOn());
        easySwipeCheckBox.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == easySwipeCheckBox) {
            if (isChecked) {
                // Without the overlay permission, ask for it first; the result is handled in onActivityResult
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && !Settings.canDrawOverlays(getApplicationContext())) {
                    try {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        // If no screen can handle the request, or starting it throws, the code
                        // falls through and enables the feature without the permission.
                        if (intent.resolveActivity(getPackageManager()) != null) {
                            startActivityForResult(intent, 100);
                            // The box stays checked while the permission screen is open; enabling
                            // and logging are left to onActivityResult.
                            return;
                        }
                    } catch (Exception e) {
                        ;
                    }
                }
                EasySwipeManager.toggleEasySwipe(true);
                EasySwipeManager.tryStartService26();
            } else {
                EasySwipeManager.toggleEasySwipe(false);
                EasySwipeManager.stopService();
            }
            FlurryTracker.logEvent("setting - switch - easy_swipe", isChecked + "");
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 matches the request made in onCheckedChanged.
        if (requestCode == 100
            && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(SwipeSettingActivity.this)) {
                if (easySwipeCheckBox != null) {
                    EasySwipeManager.toggleEasySwipe(true);
                    // The box is already checked from the user's tap, so this causes no change
                    // event and the event is logged only here.
                    easySwipeCheckBox.setChecked(true);
                    EasySwipeManager.tryStartService26();
                    FlurryTracker.logEvent("setting - switch - easy_swipe", "true");
                }
            } else {
                if (easySwipeCheckBox != null) {
                    // The listener is off while unchecking, so the feature is disabled and the
                    // event logged once, below.
                    easySwipeCheckBox.setOnCheckedChangeListener(null);
                    easySwipeCheckBox.setChecked(false);
                    easySwipeCheckBox.setOnCheckedChangeListener(this);
                }
                EasySwipeManager.toggleEasySwipe(false);
                EasySwipeManager.stopService();
                Toast.makeText(this, getString(R.string.permission_denied_txt), Toast.LENGTH_SHORT).show();
                FlurryTracker.logEvent("setting - switch - easy_swipe", "false");
            }
        }
    }
}
