/*
 * Hosts the settings screen as a single SettingsFragment, which is put into content_frame when the
 * screen is initialized, and passes permission results on to that fragment.
 */
package color.notes.note.pad.book.reminder.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import color.notes.note.pad.book.reminder.app.R;
import color.notes.note.pad.book.reminder.app.ui.base.BaseActivity;
import color.notes.note.pad.book.reminder.app.ui.fragment.SettingsFragment;

public class SettingsActivity extends BaseActivity {

    private SettingsFragment settingsFragment;

    public static void start(Context context) {
        Intent intent = new Intent(context, SettingsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_settings;
    }

    @Override
    public void onScreenInit(View root, Bundle savedState, Bundle intentBundle) {
        settingsFragment = SettingsFragment.newInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, settingsFragment).commit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the request code reaches the fragment; the permission names and grant results are
        // not passed on. The null check covers a result that arrives before onScreenInit has
        // created the fragment.
        if(settingsFragment != null) {
            settingsFragment.onRequestPermissionsResult(requestCode);
        }
    }
}
