/*
 * Wraps each activity lifecycle callback so that the subclass hook runs first and the dispatcher
 * then relays the same event to the registered components. The activity adds itself to
 * ApplicationEx.activityManager on create and removes itself on destroy. It also wraps its base
 * context through LanguageUtils and can hold one home-press receiver at a time. Extras are always
 * handed on as a non-null Bundle.
 */
package color.notes.note.pad.book.reminder.app.ui.base;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import color.notes.note.pad.book.reminder.app.ApplicationEx;
import color.notes.note.pad.book.reminder.app.broadcast.HomePressReceiver;
import color.notes.note.pad.book.reminder.app.ui.f.AnalyticsScreen;
import color.notes.note.pad.book.reminder.app.ui.f.FlurryLogScreen;
import color.notes.note.pad.book.reminder.app.ui.f.PinLockScreen;
import color.notes.note.pad.book.reminder.app.ui.f.a.ScreenListener;
import color.notes.note.pad.book.reminder.app.ui.f.a.ScreenListenerDispatcher;
import color.notes.note.pad.book.reminder.app.utils.LanguageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's screens. onCreate runs onPreInit, sets the content view from getLayoutId and
 * then calls onScreenInit; the lifecycle is handed to the screen's own hooks and fanned out to the
 * components added with addLifecycleComponent.
 */
public abstract class BaseActivity extends AppCompatActivity implements ScreenListener {

    /**
     * Filled by onPreInit and addLifecycleComponent, then handed to the dispatcher in onCreate.
     */
    private final List<ScreenListener> lifecycleComponents = new ArrayList<>();
    private ScreenListenerDispatcher dispatcher;
    private View rootView;
    private HomePressReceiver homePressReceiver;

    protected abstract int getLayoutId();

    @Override
    protected void attachBaseContext(Context base) {
        // The context is wrapped before any resources are loaded, so resources resolve from the
        // wrapped context.
        super.attachBaseContext(LanguageUtils.setLocal(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationEx.activityManager.addActivity(this);
        // Runs before setContentView and before the dispatcher is built, so components added here
        // are in the list the dispatcher receives and get initContextAttached and init.
        onPreInit();
        setContentView(getLayoutId());
        // The first child of the content frame is the root of the layout from getLayoutId.
        rootView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        dispatcher = new ScreenListenerDispatcher(lifecycleComponents);
        dispatcher.initContextAttached(this);
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            // A launch without extras still gets an empty Bundle, so hooks never need a null
            // check.
            extras = new Bundle();
        }
        // The subclass sees init before the components do.
        onScreenInit(rootView, savedInstanceState, extras);
        dispatcher.init(rootView, savedInstanceState, extras);
    }

    /**
     * Runs before the content view is set. Screens that skip the PIN lock override it without
     * calling super.
     */
    protected void onPreInit() {
        addLifecycleComponent(new FlurryLogScreen(this));
        addLifecycleComponent(new AnalyticsScreen(this));
        addLifecycleComponent(new PinLockScreen(this));
    }

    public void addLifecycleComponent(ScreenListener component) {
        lifecycleComponents.add(component);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        onScreenNewBundle(extras);
        dispatcher.onNewBundle(extras);
    }

    @Override
    protected void onStart() {
        super.onStart();
        onScreenStart();
        // Event codes sent by the lifecycle methods: 0 on start, 1 on resume, 2 on pause, 3 on
        // stop.
        dispatcher.publish(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        onScreenVisible();
        dispatcher.publish(1);
    }

    @Override
    protected void onPause() {
        super.onPause();
        onScreenGone();
        dispatcher.publish(2);
    }

    @Override
    protected void onStop() {
        super.onStop();
        onScreenStop();
        dispatcher.publish(3);
    }

    @Override
    protected void onDestroy() {
        // Teardown hooks and the dispatcher run before super.onDestroy, and removal from
        // activityManager comes last of the app's own steps.
        onScreenDeinit();
        dispatcher.deinit();
        ApplicationEx.activityManager.removeActivity(this);
        super.onDestroy();
    }

    public View getView(int id) {
        return findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(Class<T> type, int id) {
        return (T) findViewById(id);
    }

    public View getRootView() {
        return rootView;
    }

    public boolean isSafe() {
        // True only while the activity is neither finishing nor destroyed.
        return !isFinishing() && !isDestroyed();
    }

    public void registerHomeReceiver(Context context, HomePressReceiver.HomeKeyListener listener) {
        // Any earlier receiver is dropped first, so at most one is held.
        unregisterHomeReceiver(context);
        homePressReceiver = new HomePressReceiver();
        homePressReceiver.setListener(listener);
        // ACTION_CLOSE_SYSTEM_DIALOGS is broadcast when the home key is pressed, among other
        // cases.
        context.registerReceiver(homePressReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    public void unregisterHomeReceiver(Context context) {
        if (homePressReceiver != null) {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered with this context; the field is cleared either way.
            try {
                context.unregisterReceiver(homePressReceiver);
            } catch (IllegalArgumentException e) {
                // not registered with this context
            }
            homePressReceiver = null;
        }
    }

    /**
     * Empty hooks, so subclasses override only the events they need.
     */
    @Override
    public void onScreenContextAttached(Context context) {
    }

    @Override
    public void onScreenInit(View view, Bundle savedInstanceState, Bundle extra) {
    }

    @Override
    public void onScreenNewBundle(Bundle extra) {
    }

    @Override
    public void onScreenStart() {
    }

    @Override
    public void onScreenVisible() {
    }

    @Override
    public void onScreenStop() {
    }

    @Override
    public void onScreenGone() {
    }

    @Override
    public void onScreenDeinit() {
    }
}
