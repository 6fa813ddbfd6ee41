/*
 * Shows notes over the lock screen when the lock-screen setting is on, with a wallpaper gallery
 * and a preferences page that slide in over the notes on the fragment back stack. The setting's
 * default comes from the server config. When the setting is off, the activity finishes before any
 * fragment or listener is set up. While open, it watches phone-state and outgoing-call broadcasts,
 * call-state changes and the home receiver, and finishes through isSafe on ringing, phone-state
 * changes or home. Each close stores a timestamp that getCloseTime reads back.
 */
package color.notes.note.pad.book.reminder.app.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import color.notes.note.pad.book.reminder.app.ApplicationEx;
import color.notes.note.pad.book.reminder.app.R;
import color.notes.note.pad.book.reminder.app.general.control.ServerConfigLoader;
import color.notes.note.pad.book.reminder.app.ui.base.BaseActivity;
import color.notes.note.pad.book.reminder.app.ui.f.AnalyticsScreen;
import color.notes.note.pad.book.reminder.app.ui.f.FlurryLogScreen;
import color.notes.note.pad.book.reminder.app.ui.fragment.LockNotesFragment;
import color.notes.note.pad.book.reminder.app.ui.fragment.PreferencesFragment;
import color.notes.note.pad.book.reminder.app.ui.fragment.WallPaperGalleryFragment;
import color.notes.note.pad.book.reminder.app.utils.debug.DebugConfig;
import color.notes.note.pad.book.reminder.app.utils.settings.SettingKeys;
import color.notes.note.pad.book.reminder.app.utils.settings.SettingToggles;
import color.notes.note.pad.book.reminder.app.utils.settings.SettingsStorage;
import color.notes.note.pad.book.reminder.app.utils.thread.ThreadUtils;

public class LockScreenActivity extends BaseActivity {
  private static final String LOCK_NOTES_TAG = "lockNotes";
  private static final String WALL_PAPER_GALLERY_TAG = "wallPager";
  private static final String SETTING_TAG = "setting";
  /**
   * Settings key for the last close time, in milliseconds since the epoch; getCloseTime returns 0
   * when none was stored.
   */
  private static final String KEY_LOCK_SCREEN_CLOSE_TIME = "LOCK_SCREEN_CLOSE_TIME";

  private LockNotesFragment lockNotesFragment;
  private WallPaperGalleryFragment wallPaperFragment;
  private PreferencesFragment preferencesFragment;
  private LockScreenActivity.CallReceiver callReceiver;

  @Override protected int getLayoutId() {
    return R.layout.activity_lock_screen;
  }

  @Override protected void onPreInit() {
    addLifecycleComponent(new FlurryLogScreen(this));
    addLifecycleComponent(new AnalyticsScreen(this));
  }

  @Override public void onScreenInit(View contentView, Bundle savedInstanceState,
      Bundle extraNotNull) {

    // The server config supplies the default used while the user has never set the toggle.
    boolean defEnabled = ServerConfigLoader.getInstance().serverConfig().lc_nt_def_on;
    boolean enabled =
        SettingToggles.isSettingOn(getApplicationContext(), SettingKeys.LOCK_SCREEN_KEY, defEnabled);
    if (!enabled) {
      // Returning here leaves the fragments, the receiver and the telephony listener null;
      // onScreenDeinit checks the receiver and the telephony manager for null before releasing
      // them.
      finish();
      return;
    }

    lockNotesFragment = new LockNotesFragment();
    wallPaperFragment = new WallPaperGalleryFragment();
    preferencesFragment = new PreferencesFragment();
    // The notes fragment is the base layer and is not on the back stack, so an empty back stack
    // means it is the only page shown.
    showFragment(LOCK_NOTES_TAG);

    callReceiver = new LockScreenActivity.CallReceiver();

    IntentFilter filter = new IntentFilter();
    filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
    filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
    // Unregistered in onScreenDeinit.
    registerReceiver(callReceiver, filter);

    registerHomeReceiver(this, () -> finishIfSafe());
    registerPhoneStateListener();
  }

  /**
   * Runs on every onScreenVisible. From Lollipop on, content is laid out behind a transparent
   * status bar; on KitKat the translucent-status flag is added to the existing flags; below KitKat
   * nothing changes.
   */
  private void applyWindowFlags() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        // transparent status bar drawn over the content
        final Window window = getWindow();
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // finally change the color
        window.setStatusBarColor(Color.TRANSPARENT);
      } else {
        WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
        localLayoutParams.flags =
            (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags);
        getWindow().setAttributes(localLayoutParams);
      }
    }
  }

  @Override public void onScreenVisible() {
    applyWindowFlags();
  }

  public void jumpToWallPagerGallery() {
    showFragment(WALL_PAPER_GALLERY_TAG);
  }

  /**
   * Pages are added rather than replaced, so the notes fragment stays underneath. The gallery and
   * settings pages slide in from the right, slide out to the right when popped, and go on the back
   * stack.
   */
  private void showFragment(String tag) {
    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    switch (tag) {
      case LOCK_NOTES_TAG:
        ft.add(R.id.fragment_container, lockNotesFragment, WALL_PAPER_GALLERY_TAG);
        break;
      case WALL_PAPER_GALLERY_TAG:
        ft.setCustomAnimations(R.anim.anim_slide_from_right, 0, 0,
            R.anim.anim_slide_to_right);
        ft.add(R.id.fragment_container, wallPaperFragment, WALL_PAPER_GALLERY_TAG);
        ft.addToBackStack(null);
        break;
      case SETTING_TAG:
        ft.setCustomAnimations(R.anim.anim_slide_from_right, 0, 0,
            R.anim.anim_slide_to_right);
        ft.add(R.id.fragment_container, preferencesFragment, WALL_PAPER_GALLERY_TAG);
        ft.addToBackStack(null);
        break;
    }
    // The commit still goes through if it happens after the activity's state has been saved.
    ft.commitAllowingStateLoss();
  }

  public void jumpToSetting() {
    showFragment(SETTING_TAG);
  }

  @Override public void onScreenDeinit() {
    // Null when the activity finished early in onScreenInit.
    if (callReceiver != null) {
      unregisterReceiver(callReceiver);
    }
    if (telephonyManager != null) {
      telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }
    // Recorded on every deinit, including the early finish when the setting is off.
    markCloseTime();
    unregisterHomeReceiver(this);
  }

  public static void markCloseTime() {
    SettingsStorage.putLong(ApplicationEx.getInstance(), KEY_LOCK_SCREEN_CLOSE_TIME, System.currentTimeMillis());
  }

  public static long getCloseTime() {
    return SettingsStorage.getLong(ApplicationEx.getInstance(), KEY_LOCK_SCREEN_CLOSE_TIME, 0L);
  }

  /**
   * Touches reach the notes fragment only while no gallery or settings page is on top; the event
   * still goes on to the default handling.
   */
  @Override public boolean onTouchEvent(MotionEvent event) {
    if (isBackStackEmpty()) {
      lockNotesFragment.onTouchEvent(event);
    }
    return super.onTouchEvent(event);
  }

  private boolean isBackStackEmpty() {
    return getSupportFragmentManager().getBackStackEntryCount() == 0;
  }

  /**
   * Back pops the top gallery or settings page. With only the notes page shown, the notes fragment
   * handles it, and the default back behaviour is never invoked here.
   */
  @Override public void onBackPressed() {
    FragmentManager fragmentManager = getSupportFragmentManager();
    if (isBackStackEmpty()) {
      lockNotesFragment.onBackPressed();
    } else {
      fragmentManager.popBackStack();
    }
  }

  /**
   * The check and finish are posted to the UI thread, so callers on any thread can use this
   * method.
   */
  private void finishIfSafe() {
    ThreadUtils.runOnUiThread(() -> {
      if (isSafe()) {
        finish();
        if (DebugConfig.enabled) {
          Log.v("lock-screen", "safe-finish");
        }
      }
    });
  }

  PhoneStateListener phoneStateListener;

  /**
   * Failures here, such as a null telephony service, are ignored, and the screen is then left
   * without call-state tracking.
   */
  private void registerPhoneStateListener() {
    try {
      phoneStateListener = new LockScreenActivity.PhoneCallListener();
      telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
      telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    } catch (Exception e) {
    }
  }

  private TelephonyManager telephonyManager;

  /**
   * Written by PhoneCallListener: true while ringing or off-hook, false when idle.
   */
  private boolean inCall;

  // incoming and outgoing
  class PhoneCallListener extends PhoneStateListener {
    /**
     * Only ringing closes the screen; off-hook and idle just update inCall.
     */
    @Override public void onCallStateChanged(int state, String incomingNumber) {
      switch (state) {
        case TelephonyManager.CALL_STATE_IDLE:
          inCall = false;
          break;
        case TelephonyManager.CALL_STATE_OFFHOOK:
          inCall = true;
          break;
        case TelephonyManager.CALL_STATE_RINGING:
          inCall = true;
          //phone ringing
          finishIfSafe();
          break;
      }
    }
  }

  // phone state changes and outgoing calls
  class CallReceiver extends BroadcastReceiver {

    /**
     * Every broadcast except an outgoing-call one, including one with no action, closes the screen
     * when isSafe allows it. So phone-state changes close the screen, and outgoing calls do not.
     */
    @Override public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (action == null || !action.equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
        // not an outgoing call
        if (isSafe()) {
          finish();
          if (DebugConfig.enabled) {
            Log.v("lock-screen", "safe-finish-2");
          }
        }
      }
    }
  }
}
