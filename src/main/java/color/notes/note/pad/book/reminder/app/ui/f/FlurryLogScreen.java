/*
 * Screen listener that sends Flurry events for its hosting activity. It logs a creation count at
 * init. On start it opens a session, sends a start event and begins page tracking. It logs page
 * duration when visible and tears down on stop and gone. Start and stop must pair, since start
 * opens a Flurry session and stop ends it after stopping page tracking, the reverse of start's
 * order. The visible and start events name the activity by its manifest label, or by its short
 * class name when the label is empty or equals the app title.
 */
package color.notes.note.pad.book.reminder.app.ui.f;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import color.notes.note.pad.book.reminder.app.R;
import color.notes.note.pad.book.reminder.app.ui.f.a.ScreenListener;
import color.notes.note.pad.book.reminder.app.ui.f.a.ScreenListenerDefaults;
import color.notes.note.pad.book.reminder.app.utils.ActivityUtils;
import color.notes.note.pad.book.reminder.app.utils.analytics.FlurryTracker;
import color.notes.note.pad.book.reminder.app.utils.debug.DebugConfig;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;

public class FlurryLogScreen implements ScreenListener {
    private Activity activity;

    public FlurryLogScreen(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onScreenInit(View view, Bundle savedInstanceState, Bundle extra) {
        // The anonymous HashMap subclass fills the single create entry in its initializer, so the
        // event carries just the page name.
        FlurryTracker.logEvent("Activity_count", new HashMap<String, String>() {
            {
                put("create", ActivityUtils.getPageName(activity));
            }
        });
    }

    @Override
    public void onScreenStart() {
        // The session opens before the start event and page tracking run; onScreenStop undoes
        // these steps in reverse order.
        FlurryAgent.onStartSession(activity);
        logActivityStart();
        FlurryTracker.onPageStart(activity);
    }

    @Override
    public void onScreenStop() {
        FlurryTracker.onPageStop(activity);
        FlurryAgent.onEndSession(activity);
    }

    @Override
    public void onScreenGone() {
        FlurryTracker.endPageDurationEvent(activity);
    }

    @Override
    public void onScreenVisible() {
        try {
            PackageManager pm = activity.getPackageManager();
            ActivityInfo activityInfo = pm.getActivityInfo(activity.getComponentName(), 0);
            String label = activityInfo.loadLabel(pm).toString();
            String appTitle = activity.getResources().getString(R.string.app_name);
            HashMap<String, String> params = new HashMap<>();
            // A label equal to the app title says nothing about the screen, so fall back to the
            // class name after the last dot; for example, a.b.MainActivity gives MainActivity. The
            // baseType entry is added in both cases.
            if (label == null || "".equals(label) || appTitle.equals(label)) {
                String name = activityInfo.name;
                params.put("activity", name.substring(name.lastIndexOf(".") + 1));
            } else {
                params.put("label", label);
            }
            params.put("baseType", "baseAppCompatActivity");
            FlurryAgent.logEvent("Activity_count", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        FlurryTracker.logPageDurationEvent(activity);
    }

    private void logActivityStart() {
        try {
            PackageManager pm = activity.getPackageManager();
            ActivityInfo activityInfo = pm.getActivityInfo(activity.getComponentName(), 0);
            String label = activityInfo.loadLabel(pm).toString();
            String appTitle = activity.getResources().getString(R.string.app_name);
            HashMap<String, String> params = new HashMap<>();
            final String name;
            // Same label-or-class-name choice as onScreenVisible, but with -onStart keys, so start
            // and visible events stay apart under the same Activity_count event name.
            if (label == null || "".equals(label) || appTitle.equals(label)) {
                name = activityInfo.name.substring(activityInfo.name.lastIndexOf(".") + 1);
                params.put("activity-onStart", name);

                if (DebugConfig.enabled) {
                    Log.v("analytics-tag", "PostStatisticsData  -  " + "name:" + name + "; simpleName:" +
                            ActivityUtils.mainActivityClass.getSimpleName() + "; " + name.equals(ActivityUtils.mainActivityClass.getSimpleName()));
                }
            } else {
                params.put("label-onStart", label);
            }
            params.put("baseType-onStart", "baseAppCompatActivity");
            FlurryAgent.logEvent("Activity_count", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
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
    public void onScreenNewBundle(Bundle extra) {
        ScreenListenerDefaults.onScreenNewBundle(this, extra);
    }
}
