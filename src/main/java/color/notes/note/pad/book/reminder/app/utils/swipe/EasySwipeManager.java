/*
 * Sets up the easy-swipe library's floating menu and routes its taps to the app's editor screens.
 * initEasySwipe first initializes the library and then registers three callbacks. One logs each
 * time the swipe view is shown. One answers configuration questions, partly from
 * ServerConfigManager's espConfig and partly with fixed values. One handles quick switches and
 * does nothing custom. It then builds the six menu items, installs the tap handler and lastly
 * calls the library's tryStartService26. Each tap launches an activity from the application
 * context and logs the tapped position to Flurry.
 */
package color.notes.note.pad.book.reminder.app.utils.swipe;

import android.app.Application;
import android.content.Intent;
import android.util.Log;
import android.widget.FrameLayout;

import color.notes.note.pad.book.reminder.app.ApplicationEx;
import color.notes.note.pad.book.reminder.app.R;
import color.notes.note.pad.book.reminder.app.general.control.ServerConfigManager;
import color.notes.note.pad.book.reminder.app.ui.activity.AddEditCheckListActivity;
import color.notes.note.pad.book.reminder.app.ui.activity.AddEditDrawingActivity;
import color.notes.note.pad.book.reminder.app.ui.activity.AddEditNoteActivity;
import color.notes.note.pad.book.reminder.app.ui.activity.MainActivity;
import color.notes.note.pad.book.reminder.app.ui.activity.ScannerCameraActivity;
import color.notes.note.pad.book.reminder.app.utils.analytics.FlurryTracker;
import color.notes.note.pad.book.reminder.app.utils.debug.DebugConfig;

import com.quick.easyswipe.callback.EasySwipeViewCallback;
import com.quick.easyswipe.callback.QuickSwitchCallback;
import com.quick.easyswipe.callback.ServerConfigCallback;
import com.quick.easyswipe.model.SwipeMenuItem;

import java.util.ArrayList;
import java.util.List;

public class EasySwipeManager {

    /**
     * Shared instance, created lazily by getInstance under the class lock.
     */
    static EasySwipeManager instance;

    public static EasySwipeManager getInstance() {
        // Locking on every call means two threads never both create an instance.
        synchronized (EasySwipeManager.class) {
            if (instance == null) {
                instance = new EasySwipeManager();
            }
            return instance;
        }

    }

    public void initEasySwipe(Application application) {

        // The library is initialized before any of its callbacks or its menu are set.
        com.quick.easyswipe.EasySwipeManager.init(application);

        com.quick.easyswipe.EasySwipeManager.setEasySwipeViewCallback(new EasySwipeViewCallback() {
            @Override
            public void swipeViewShown(FrameLayout swipeView) {
                // Uses the session-wrapped log so the event needs no open activity.
                FlurryTracker.logEventWithSession("easy_swipe - show");
            }

            @Override
            public void swipeViewPrepareHide(long delay) {

            }

            @Override
            public void swipeViewHidden() {

            }
        });

        // server config callback
        com.quick.easyswipe.EasySwipeManager.setServerConfigCallback(new ServerConfigCallback() {
            @Override
            public boolean defaultEasySwipeOn() {
                // Each config answer is read from the server config when the library asks and is
                // not cached here, so a config update changes later answers; values are logged
                // only when DebugConfig.enabled is true.
                boolean defOn = ServerConfigManager.getInstance(ApplicationEx.getInstance()).espConfig().esp_def_on;
                if (DebugConfig.enabled)
                    Log.v("easy-swipe", "defaultEasySwipeOn: " + defOn);
                return defOn;
            }

            @Override
            public boolean blankClickCancelable() {
                boolean cclOn = ServerConfigManager.getInstance(ApplicationEx.getInstance()).espConfig().esp_blank_clk_ccb;
                if (DebugConfig.enabled)
                    Log.v("easy-swipe", "blankClickCancelable: " + cclOn);
                return cclOn;
            }

            @Override
            public boolean needDisplaySelf() {
                // The answers without config lookups are fixed: needHideInRecent always returns
                // true, while needDisplaySelf, enableFlashLight, enableBluetooth and
                // enableSwipeSetting always return false.
                return false;
            }

            @Override
            public boolean needHideInRecent() {
                return true;
            }

            @Override
            public long delayedCloseSwipeViewTimeMillis() {
                long delay = ServerConfigManager.getInstance(ApplicationEx.getInstance()).espConfig().esp_close_dly_mm;
                if (DebugConfig.enabled)
                    Log.v("easy-swipe", "delayedCloseSwipeViewTimeMillis: " + delay);
                return delay;
            }

            @Override
            public boolean enableFlashLight() {
                return false;
            }

            @Override
            public boolean enableBluetooth() {
                return false;
            }

            @Override
            public boolean enableScaleAnimation4Touch() {
                boolean enable = ServerConfigManager.getInstance(ApplicationEx.getInstance()).espConfig().esp_en_anim;
                if (DebugConfig.enabled)
                    Log.v("easy-swipe", "enableScaleAnimation4Touch: " + enable);
                return enable;
            }

            @Override
            public boolean enableSwipeSetting() {
                return false;
            }

            @Override
            public int catchViewSizeType() {
                int size = ServerConfigManager.getInstance(ApplicationEx.getInstance()).espConfig().esp_vw_sz;
                if (DebugConfig.enabled)
                    Log.v("easy-swipe", "catchViewSizeType: " + size);
                return size;
            }
        });

        // quick switch callback
        com.quick.easyswipe.EasySwipeManager.setQuickSwitchCallback(new QuickSwitchCallback() {
            @Override
            public boolean useCustomFlashlight() {
                // Both quick-switch hooks are inert: no custom flashlight is used and no settings
                // screen is opened.
                return false;
            }

            @Override
            public void openSettingActivity() {

            }
        });

        registerSwipeMenu();
        com.quick.easyswipe.EasySwipeManager.tryStartService26();
    }

    private void registerSwipeMenu() {
        List<SwipeMenuItem> items = new ArrayList<>();
        // The first argument is the item number that the tap handler's switch below maps to a
        // screen; for example, 3 opens the scanner and 5 opens the main screen with the audio
        // action.
        SwipeMenuItem note = new SwipeMenuItem(0, R.drawable.ic_swipe_note, R.string.txt_note, R.drawable.circle_swipe_bg_blue);
        SwipeMenuItem checklist = new SwipeMenuItem(1, R.drawable.ic_swipe_checklist, R.string.txt_checklist, R.drawable.circle_swipe_bg_red);
        SwipeMenuItem drawing = new SwipeMenuItem(2, R.drawable.ic_swipe_drawing, R.string.txt_drawing, R.drawable.circle_swipe_bg_green);
        SwipeMenuItem scanner = new SwipeMenuItem(3, R.drawable.ic_swipe_scan, R.string.txt_scanner, R.drawable.circle_swipe_bg_yellow);
        SwipeMenuItem more = new SwipeMenuItem(4, R.drawable.ic_swipe_more, R.string.text_more, R.drawable.circle_swipe_bg_blue);
        SwipeMenuItem audio = new SwipeMenuItem(5, R.drawable.ic_swipe_audio, R.string.txt_record, R.drawable.circle_swipe_bg_purple);

        items.add(note);
        items.add(checklist);
        items.add(drawing);
        // The list puts more (4) ahead of scanner (3), so list order and item numbers differ for
        // those two.
        items.add(more);
        items.add(scanner);
        items.add(audio);

        com.quick.easyswipe.EasySwipeManager.customSwipeMenu(items, R.drawable.ic_swipe_custom_menu, false);

        com.quick.easyswipe.EasySwipeManager.setEasySwipeFunctionCallback(position -> {
            switch (position) {
                case 0: {
                    Intent intent = new Intent(ApplicationEx.getInstance(), AddEditNoteActivity.class);
                    // The activity is started from the application context, outside any activity
                    // task, which Android only allows with FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ApplicationEx.getInstance().startActivity(intent);
                }
                break;
                case 1: {
                    Intent intent = new Intent(ApplicationEx.getInstance(), AddEditCheckListActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ApplicationEx.getInstance().startActivity(intent);
                }
                break;
                case 2: {
                    Intent intent = new Intent(ApplicationEx.getInstance(), AddEditDrawingActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ApplicationEx.getInstance().startActivity(intent);
                }
                break;
                case 3: {
                    Intent intent = new Intent(ApplicationEx.getInstance(), ScannerCameraActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ApplicationEx.getInstance().startActivity(intent);
                }
                break;
                case 4: {
                    Intent intent = new Intent(ApplicationEx.getInstance(), MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ApplicationEx.getInstance().startActivity(intent);
                }
                break;
                case 5: {
                    // More and audio both open MainActivity; audio differs only by the
                    // START_ACTION_KEY extra that asks for ACTION_AUDIO.
                    Intent intent = new Intent(ApplicationEx.getInstance(), MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(MainActivity.START_ACTION_KEY, MainActivity.ACTION_AUDIO);
                    ApplicationEx.getInstance().startActivity(intent);
                }
                break;
            }
            // Runs after the switch for every position, including one with no matching case that
            // starts nothing, so each tap is logged with its number as the value.
            FlurryTracker.logEventWithSession("swipe - click", "" + position);
        });
    }
}
