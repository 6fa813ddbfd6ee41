/*
 * Screen listener that reports the hosting activity to the analytics SDK as active each time the
 * screen becomes visible. When debug output is enabled, it logs the page name first. Every other
 * lifecycle callback forwards to the shared no-op defaults.
 */
package color.notes.note.pad.book.reminder.app.ui.f;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import color.notes.note.pad.book.reminder.app.ui.f.a.ScreenListener;
import color.notes.note.pad.book.reminder.app.ui.f.a.ScreenListenerDefaults;
import color.notes.note.pad.book.reminder.app.utils.ActivityUtils;
import color.notes.note.pad.book.reminder.app.utils.debug.DebugConfig;

import com.common.sdk.analytics.AnalyticsConfig;

public class AnalyticsScreen implements ScreenListener {
    /**
     * Host activity, used only to derive the page name for the debug log line.
     */
    private Activity activity;

    public AnalyticsScreen(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onScreenInit(View view, Bundle savedInstanceState, Bundle extra) {

    }

    @Override
    public void onScreenVisible() {
        if (DebugConfig.enabled) {
            Log.v("analytics-tag", "onUserActive: " + ActivityUtils.getPageName(activity));
        }

        // Runs on every visible event, not only the first, so returning from another screen sends
        // another active report.
        AnalyticsConfig.onUserActive();
    }

    @Override
    public void onScreenContextAttached(Context context) {
        ScreenListenerDefaults.onScreenContextAttached(this, context);
    }

    @Override
    public void onScreenDeinit() {
        ScreenListenerDefaults.onScreenDeinit(this);
    }

    @Override
    public void onScreenGone() {
        ScreenListenerDefaults.onScreenGone(this);
    }

    @Override
    public void onScreenNewBundle(Bundle extra) {
        ScreenListenerDefaults.onScreenNewBundle(this, extra);
    }

    @Override
    public void onScreenStart() {
        ScreenListenerDefaults.onScreenStart(this);
    }

    @Override
    public void onScreenStop() {
        ScreenListenerDefaults.onScreenStop(this);
    }
}
