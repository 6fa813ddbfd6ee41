/*
 * Runs a notes screen shown over the lock screen. It shows a clock, a wallpaper decoded from the
 * app's assets, a bottom sheet listing lock notes, an editor panel that slides up for text or
 * checklist notes, and a rate-limited ad. onScreenInit binds views, reads preferences, registers a
 * time broadcast receiver and the EventBus subscriber, and builds the note list; onScreenDeinit
 * unregisters the receiver and subscriber and destroys the ad. Each list row's view carries its
 * Note in its tag, and selectedView together with isNewNote decide whether a save inserts a new
 * note or updates the tagged one. A horizontal drag passed in from the hosting activity can slide
 * the whole root view off screen and finish the activity.
 */
package color.notes.note.pad.book.reminder.app.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;

import color.notes.note.pad.book.reminder.app.R;
import color.notes.note.pad.book.reminder.app.db.NoteManager;
import color.notes.note.pad.book.reminder.app.general.ServerConfigs;
import color.notes.note.pad.book.reminder.app.general.ads.AdCallback;
import color.notes.note.pad.book.reminder.app.general.ads.AdLoader;
import color.notes.note.pad.book.reminder.app.general.inspect.InspectConfigParser;
import color.notes.note.pad.book.reminder.app.general.inspect.InspectParam;
import color.notes.note.pad.book.reminder.app.general.control.ServerConfigLoader;
import color.notes.note.pad.book.reminder.app.general.control.ServerTimeUtil;
import color.notes.note.pad.book.reminder.app.model.event.WallPageChangeEvent;
import color.notes.note.pad.book.reminder.app.model.dao.Note;
import color.notes.note.pad.book.reminder.app.note.KeyboardHelper;
import color.notes.note.pad.book.reminder.app.note.NoteColors;
import color.notes.note.pad.book.reminder.app.ui.adapter.PageSnapHelper;
import color.notes.note.pad.book.reminder.app.ui.adapter.base.BaseViewHolder;
import color.notes.note.pad.book.reminder.app.ui.activity.LockScreenActivity;
import color.notes.note.pad.book.reminder.app.ui.activity.ScannerCameraActivity;
import color.notes.note.pad.book.reminder.app.ui.base.BaseFragment;
import color.notes.note.pad.book.reminder.app.ui.page.PageOrigin;
import color.notes.note.pad.book.reminder.app.ui.widget.BottomSheetLayout;
import color.notes.note.pad.book.reminder.app.ui.widget.CheckListView;
import color.notes.note.pad.book.reminder.app.ui.widget.stars.StateChangeListener;
import color.notes.note.pad.book.reminder.app.ui.widget.stars.SwipeStar;
import color.notes.note.pad.book.reminder.app.utils.BitmapUtils;
import color.notes.note.pad.book.reminder.app.utils.DateFormatUtils;
import color.notes.note.pad.book.reminder.app.utils.DeviceUtils;
import color.notes.note.pad.book.reminder.app.utils.DisplayUtils;
import color.notes.note.pad.book.reminder.app.utils.LanguageUtils;
import color.notes.note.pad.book.reminder.app.utils.PreferencesUtils.SharedPrefsHelper;
import color.notes.note.pad.book.reminder.app.utils.analytics.FlurryTracker;
import color.notes.note.pad.book.reminder.app.utils.debug.DebugConfig;
import color.notes.note.pad.book.reminder.app.utils.thread.ThreadUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements SheetProgressListener so the bottom sheet reports its drag progress and its open and
 * closed states to onProgress, onOpened and onClosed.
 */
public class LockNotesFragment extends BaseFragment implements BottomSheetLayout.SheetProgressListener {

    private ImageView upArrow;
    private BottomSheetLayout bottomSheet;
    private TextView timeView;
    private TextView dateView;
    private TextView dayOfWeekView;
    private View addNoteButton;
    private View editNoteButton;
    private View lockBackButton;
    private View slideView;
    private View addChecklistButton;
    private View copyNoteButton;
    private View appendNotebookButton;
    /**
     * Filled with the slide hint's global visible bounds once layout has run.
     */
    private Rect slideRect = new Rect();
    /**
     * Last touch point; it is moved on every drag event, so each move adds only the distance since
     * the previous event.
     */
    private PointF touchStart = new PointF();
    private boolean dragging = false;
    private TimeTickReceiver timeTickReceiver;
    private ImageView editBackButton;
    private ImageView editDeleteButton;
    private ImageView scanButton;
    private View addNotePanel;
    private EditText lockNoteEdit;
    private LinearLayout lockNotesLayout;
    private RecyclerView lockNotesRecycler;
    private List<Note> lockNotes;
    private int listHeight;
    private int noteColor;
    /**
     * Downward translationY that parks the editor panel below the sheet; it stays 0 until the
     * posted runnable in setupViews has measured the sheet.
     */
    private float hiddenOffset;
    private int horizontalMargin;
    private List<Integer> colorChoices;
    /**
     * Set by the show*Editor methods; when true, saving inserts a new note even if a row is still
     * selected.
     */
    private boolean isNewNote = false;
    private View rootView;
    /**
     * Row view whose tag holds the Note being edited; null means no row is selected.
     */
    private View selectedView;
    /**
     * Asset file name of the wallpaper last loaded by loadWallPage, compared with the stored
     * preference to detect a change.
     */
    private String wallPage;
    private PopupWindow menuPopup;
    private PopupWindow deletePopup;
    private CheckListView checkListView;
    /**
     * Time in milliseconds of the last swipe-star toggle that was acted on, used for a one-second
     * debounce.
     */
    private long lastStateChangeTime;
    private LockNotesAdapter notesAdapter;

    private PanelState panelState = PanelState.Hide;
    /**
     * Replaced by loadWallPageList with the file names under the assets "screen" folder;
     * Arrays.asList makes it fixed-size.
     */
    private List<String> wallPages = new ArrayList<>();

    private SwipeStar swipeStar;

    enum PanelState {
        Hide, Collapse, Expand, Edit
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_lock_screen;
    }

    /**
     * The host calls this with its touch events. The root view only moves right, and on release
     * the gesture's end is decided by integer division: with a width of 1080 the threshold is 270,
     * so a translation of 300 slides out and finishes, while 200 animates back to 0.
     */
    public void onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Whether to drag is decided once per gesture, at the down event.
                dragging = isTouchInside(event.getX(), event.getY());
                touchStart.x = event.getX();
                touchStart.y = event.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    float delta = event.getX() - touchStart.x;
                    // Adds the movement since the last event to the current offset and clamps at
                    // 0: an offset of 50 followed by a move of -80 gives max(-30, 0) = 0, so the
                    // view cannot pass its resting position.
                    rootView.setTranslationX(Math.max(delta + rootView.getTranslationX(), 0));
                    touchStart.x = event.getX();
                    touchStart.y = event.getY();
                }
                break;

            case MotionEvent.ACTION_UP:
                // A release with zero offset starts no animation, so plain taps leave the view
                // alone.
                if (dragging && rootView.getTranslationX() != 0) {
                    if (rootView.getTranslationX() >= rootView.getWidth() / 4) {

                        slideOutAndFinish();
                    } else if (rootView.getTranslationX() >= rootView.getWidth()) {

                        getActivity().finish();
                    } else {
                        restoreSlide();
                    }
                }
                // Cleared on every release so the next gesture starts fresh.
                dragging = false;
                break;
        }
    }

    private boolean isTouchInside(float rawX, float rawY) {

        return true;
    }

    /**
     * Animates from the current offset back to 0 using the animator's default duration.
     */
    private void restoreSlide() {
        ObjectAnimator restoreAnimator = ObjectAnimator.ofFloat(rootView, "translationX", rootView.getTranslationX(), 0);
        restoreAnimator.start();
    }

    /**
     * Animates the root view to a full width to the right, then finishes the activity; the end
     * listener checks the activity again because it may have detached or begun finishing while the
     * animation ran.
     */
    private void slideOutAndFinish() {
        ObjectAnimator slideOutAnimator = ObjectAnimator.ofFloat(rootView, "translationX", rootView.getTranslationX(), rootView.getWidth());
        slideOutAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                getActivity().finish();
            }
        });
        slideOutAnimator.start();
    }

    @Override
    public void onScreenVisible() {
        if (DebugConfig.enabled) {
            Log.v("lock-screen", "onScreenVisible");
        }
        // Passing false means an ad loads only if five minutes have passed since the last load.
        refreshAd(false);
        hideKeyboard();

    }

    @Override
    public void onScreenGone() {

        if (DebugConfig.enabled) {
            Log.v("lock-screen", "onScreenGone");
        }
        // Dismisses the wallpaper menu so it does not stay anchored while the screen is not
        // visible.
        if (menuPopup != null && menuPopup.isShowing()) {
            menuPopup.dismiss();
        }
    }

    /**
     * Steps run in order: close the wallpaper menu, then either save and close the editor panel if
     * it is visible or collapse an expanded sheet; if neither applies, nothing more happens here.
     */
    public void onBackPressed() {

        if (menuPopup != null && menuPopup.isShowing()) {
            menuPopup.dismiss();
        }
        if (isAddPanelVisible()) {
            // isShown is true only while the panel is visible and the checklist editor was chosen,
            // because the show*Editor methods make one editor GONE and the other VISIBLE.
            if (checkListView.isShown()) {
                saveChecklistNote();
            } else {
                saveTextNote();
            }
            hideAddPanel();
        } else if (bottomSheet.isExpand()) {
            bottomSheet.toggle();
            FlurryTracker.logEvent("lock_screen - collapse", "2");
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Keep
    public void tryUpdateWallPage(WallPageChangeEvent event) {
        if (isWallPageChanged()) {
            loadWallPage();
        }
    }

    private boolean isAddPanelVisible() {
        return addNotePanel.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onScreenInit(View rootView, Bundle savedInstanceState, Bundle arguments) {
        // These window flags let the activity appear above the keyguard and ask for the keyguard
        // to be dismissed.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        this.rootView = rootView;
        // Order matters: findViews sets the view fields that setupViews and setupListeners use,
        // and setupViews creates lockNotes, which refreshNoteList fills.
        findViews();
        setupViews();
        setupListeners();

        refreshNoteList();
        // Registered after the views exist, because the subscriber method reloads the wallpaper
        // into them.
        EventBus.getDefault().register(this);

        // Preloads the wallpaper names so the first swipe-star toggle can pick one at random.
        loadWallPageList();

    }

    private void findViews() {
        upArrow = rootView.findViewById(R.id.iv_up_arrow);
        bottomSheet = rootView.findViewById(R.id.bottom_sheet_layout);
        timeView = rootView.findViewById(R.id.tv_time);
        dateView = rootView.findViewById(R.id.tv_date);
        dayOfWeekView = rootView.findViewById(R.id.tv_day_of_week);
        addNoteButton = rootView.findViewById(R.id.iv_add_note);
        editNoteButton = rootView.findViewById(R.id.iv_edit_note);
        lockBackButton = rootView.findViewById(R.id.iv_lock_back);
        addChecklistButton = rootView.findViewById(R.id.iv_add_checklist);
        appendNotebookButton = rootView.findViewById(R.id.iv_append_notebook);
        copyNoteButton = rootView.findViewById(R.id.iv_copy_note);
        addNotePanel = rootView.findViewById(R.id.ly_add_note);
        lockNoteEdit = rootView.findViewById(R.id.edt_lock_note);
        checkListView = rootView.findViewById(R.id.edt_lock_checklist);
        lockNotesLayout = rootView.findViewById(R.id.ly_lock_notes);
        swipeStar = rootView.findViewById(R.id.swipe_btn);
        editBackButton = rootView.findViewById(R.id.iv_edit_note_back);
        editDeleteButton = rootView.findViewById(R.id.iv_edit_note_delete);
        scanButton = rootView.findViewById(R.id.iv_scan);
        lockNotesRecycler = rootView.findViewById(R.id.rv_lock_notes);

        // Runs last because hideKeyboard needs lockNoteEdit to have been found.
        hideKeyboard();
    }

    private void setupViews() {

        // loadWallPage below reads the preference again and overwrites this value.
        wallPage = SharedPrefsHelper.getString("WALL_PAGE", "1.jpg");
        slideView = rootView.findViewById(R.id.tv_slide);
        // Posted so the rect is read after layout; before layout the view has no visible bounds
        // yet.
        slideView.post(() -> slideView.getGlobalVisibleRect(slideRect));

        // The nested posts wait until both the sheet and the panel have been laid out. For
        // example, with a screen height of 1920 and a sheet measured at 1200, the offset is 720
        // px, which pushes the panel down out of view. The activity check covers a runnable that
        // runs after the fragment detaches.
        bottomSheet.post(() -> addNotePanel.post(() -> {
            if (getActivity() == null) {
                return;
            }
            hiddenOffset = DisplayUtils.getScreenHeight(getActivity()) - bottomSheet.getMeasuredHeight();
            rootView.findViewById(R.id.ly_add_note).setTranslationY(hiddenOffset);
        }));
        horizontalMargin = getResources().getDimensionPixelSize(R.dimen.dimen_default_margin_h);
        // Created before any list refresh; refreshNoteList and updateListState clear and refill
        // this same instance.
        lockNotes = new ArrayList<>();
        listHeight = getResources().getDimensionPixelOffset(R.dimen.dimen_lock_nots_list_height);

        final int[] colors = getResources().getIntArray(R.array.note_color_choice);
        colorChoices = new ArrayList<>(colors.length);
        for (int color : colors) {
            colorChoices.add(color);
        }
        loadWallPage();
        updateDateTime();
        // TIME_TICK arrives each minute, and the other two actions cover manual clock and time
        // zone changes, so the clock text stays current; TIME_TICK reaches only receivers
        // registered at run time, as here. onScreenDeinit unregisters it.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        timeTickReceiver = new TimeTickReceiver();
        getActivity().registerReceiver(timeTickReceiver, filter);
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    private void setupListeners() {
        upArrow.setOnClickListener(v -> {
            if (bottomSheet.isExpand()) {
                FlurryTracker.logEvent("lock_screen - collapse", "1");
            } else {
                FlurryTracker.logEvent("lock_screen - expand");
            }
            // The event is logged from the state before the toggle, so an expanded sheet logs a
            // collapse.
            bottomSheet.toggle();
        });

        addNoteButton.setOnClickListener(v -> {
            showTextEditor(true, null);
        });
        addChecklistButton.setOnClickListener(v -> {
            showChecklistEditor(true, null);
            FlurryTracker.logEventWithSession("lock_screen - add - checklist");
        });

        // The hint is visible only when there are no lock notes; tapping it opens a new text note.
        rootView.findViewById(R.id.tv_hint_note).setOnClickListener(v -> showTextEditor(true, null));
        rootView.findViewById(R.id.iv_wall_menu).setOnClickListener(v -> {
            if (menuPopup != null && menuPopup.isShowing()) {
                menuPopup.dismiss();
            } else {
                showWallMenu();
            }
        });
        bottomSheet.setOnProgressListener(this);

        // Debounced to one accepted toggle per second: toggles at 0 ms and 600 ms act only once,
        // while a toggle at 1000 ms acts again. Each accepted toggle changes the wallpaper and
        // forces an ad reload.
        swipeStar.setOnStateChangeListener(new StateChangeListener() {
            @Override
            public void onStateChange(boolean isOn) {
                if ((System.currentTimeMillis() - lastStateChangeTime) >= 1000) {
                    changeRandomWallPage();
                    refreshAd(true);
                    lastStateChangeTime = System.currentTimeMillis();
                }
            }
        });
        // Saves whichever editor is showing, then slides the panel away.
        editBackButton.setOnClickListener(v -> {
            if (lockNoteEdit.isShown()) {
                saveTextNote();
            } else {
                saveChecklistNote();
            }
            hideAddPanel();
        });
        editDeleteButton.setOnClickListener(v -> showDeleteMenu());
        copyNoteButton.setOnClickListener(v -> appendToNotebook());
        // When the server flag en_ov_lc_sc is true, the intent records this activity's class as
        // its origin and the lock screen stays open; otherwise the lock activity is finished
        // first. finish() only marks the activity as finishing, so getActivity() can still start
        // the scanner afterwards.
        scanButton.setOnClickListener(v -> {
            Context context = getContext();
            Intent intent = new Intent(context, ScannerCameraActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (ServerConfigLoader.getInstance().serverConfig().en_ov_lc_sc) {
                PageOrigin.setOrigin(intent, getActivity().getClass());
            } else {
                safeFinish("scan");
            }
            getActivity().startActivity(intent);
            FlurryTracker.logEventWithSession("lock_screen - scan");
        });
    }

    /**
     * Finishes the host only if it is not already destroyed or finishing, so repeated calls do
     * nothing.
     */
    private void safeFinish(String from) {
        if (DebugConfig.enabled) {
            Log.v("lock-screen", "LockNotesFragment.safeFinish()");
        }
        if (getActivity() != null && !getActivity().isDestroyed() && !getActivity().isFinishing()) {
            getActivity().finish();
        }
    }

    /**
     * The popup is inflated once and reused. Focusable together with outside-touchable lets a tap
     * outside close it. Both actions cast the host to LockScreenActivity, so the fragment must
     * live in that activity.
     */
    private void showWallMenu() {

        if (menuPopup == null) {
            View menuView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_lock_menu, null, false);
            menuPopup = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            menuView.findViewById(R.id.tv_select_wall_paper).setOnClickListener(v -> {
                menuPopup.dismiss();
                ((LockScreenActivity) getActivity()).jumpToWallPagerGallery();
                FlurryTracker.logEvent("lock_screen - wallpaper");
            });
            menuView.findViewById(R.id.tv_preferences).setOnClickListener(v -> {
                menuPopup.dismiss();
                ((LockScreenActivity) getActivity()).jumpToSetting();
                FlurryTracker.logEvent("lock_screen - preference");
            });

            menuPopup.setOutsideTouchable(true);
            menuPopup.setTouchable(true);
            menuPopup.setFocusable(true);
            // PopupWindow.setElevation exists only from API 21.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                menuPopup.setElevation(10);
            }
        }
        menuPopup.showAsDropDown(rootView.findViewById(R.id.iv_wall_menu));

    }

    /**
     * Lazily built like the wallpaper menu. Confirming deletes the selected note and closes the
     * editor; the drop-down is shifted 24 dp to the left of the delete icon.
     */
    private void showDeleteMenu() {

        if (deletePopup == null) {
            View menuView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_lock_delete_menu, null, false);
            deletePopup = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            menuView.findViewById(R.id.tv_delete_cancel).setOnClickListener(v -> {
                deletePopup.dismiss();
            });
            menuView.findViewById(R.id.tv_delete_confirm).setOnClickListener(v -> {
                deletePopup.dismiss();
                deleteSelectedNote();
                hideAddPanel();
            });

            deletePopup.setOutsideTouchable(true);
            deletePopup.setTouchable(true);
            deletePopup.setFocusable(true);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                deletePopup.setElevation(10);
            }
        }
        deletePopup.showAsDropDown(rootView.findViewById(R.id.iv_edit_note_delete), DeviceUtils.dp2Px(-24), 0);


    }

    /**
     * Compares the stored wallpaper name with the one last loaded.
     */
    private boolean isWallPageChanged() {
        String wall = SharedPrefsHelper.getString("WALL_PAGE", "5.jpg");
        return !TextUtils.equals(wallPage, wall);
    }

    /**
     * Decodes the bitmap off the main thread, then sets it as the root background on the UI
     * thread. Each side checks the fragment or activity first, since either may be gone by the
     * time the task runs.
     */
    private void loadWallPage() {

        wallPage = SharedPrefsHelper.getString("WALL_PAGE", "5.jpg");
        ThreadUtils.run(() -> {
            if (getActivity() == null || !isAdded()) {
                return;
            }
            final Bitmap bmp = BitmapUtils.getBitmapFromAssets(getActivity(), "screen/" + wallPage);
            ThreadUtils.runOnUiThread(() -> {

                if (getActivity() == null || getActivity().isDestroyed() || getActivity().isFinishing()) {
                    return;
                }

                rootView.findViewById(R.id.rl_lock_root).setBackground(new BitmapDrawable(getResources(), bmp));
            });

        });
    }

    /**
     * The name list is reloaded lazily if empty, and the method returns if the assets folder has
     * no files. The decode runs 500 ms later, and the preference is written only after the new
     * background is applied, so the stored name matches what is shown.
     */
    private void changeRandomWallPage() {

        if (wallPages.isEmpty()) {
            loadWallPageList();
        }
        if (wallPages.isEmpty()) {
            return;
        }

        // Each wallpaper is equally likely; the range check only guards get().
        int position = (int) (Math.random() * wallPages.size());
        if (position < 0 || position >= wallPages.size()) {
            return;
        }

        // Captured as a final local so the delayed task uses this pick even if wallPages is
        // replaced meanwhile.
        final String wall = wallPages.get(position);
        ThreadUtils.schedule(500L, () -> {
            if (getActivity() == null) {
                return;
            }
            final Bitmap bmp = BitmapUtils.getBitmapFromAssets(getActivity(), "screen/" + wall);
            ThreadUtils.runOnUiThread(() -> {
                if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
                    return;
                }

                rootView.findViewById(R.id.rl_lock_root).setBackground(new BitmapDrawable(getResources(), bmp));
                SharedPrefsHelper.putString("WALL_PAGE", wall);
            });
        });
    }

    /**
     * AssetManager.list returns names relative to the folder, so callers prefix "screen/". On an
     * IOException the previous list is kept.
     */
    private void loadWallPageList() {
        AssetManager manager = getActivity().getAssets();
        try {
            wallPages = Arrays.asList(manager.list("screen"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * onReceive runs on the main thread for a receiver registered this way, so it can update the
     * text views directly.
     */
    private class TimeTickReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            updateDateTime();
        }

    }

    /**
     * An empty checklist deletes the selected note (if any) and closes the panel. Non-empty
     * content inserts a new note when nothing is selected or the editor was opened as new;
     * otherwise it updates the tagged note. The list is reloaded in both branches, which also
     * clears the selection, and the editor is emptied last.
     */
    private synchronized void saveChecklistNote() {
        String content = checkListView.getContent();
        if (!TextUtils.isEmpty(content)) {
            if (selectedView == null || isNewNote) {
                insertChecklistNote(content);
            } else {
                updateNoteContent((Note) selectedView.getTag(), content);
            }
            updateListState();
        } else {
            deleteSelectedNote();
            hideAddPanel();
        }

        checkListView.clearContent();

    }

    /**
     * Same rules as the checklist save, applied to the plain text field.
     */
    private synchronized void saveTextNote() {
        String content = lockNoteEdit.getText().toString();
        if (!TextUtils.isEmpty(content)) {
            if (selectedView == null || isNewNote) {
                insertTextNote(content);
            } else {
                updateNoteContent((Note) selectedView.getTag(), content);
            }
            updateListState();
        } else {
            deleteSelectedNote();
            hideAddPanel();
        }
        lockNoteEdit.setText("");
    }

    /**
     * The color is the noteColor picked by getNextColor when the checklist editor was opened as
     * new. The title is fixed and the type is 4, which the list adapter shows as a checklist
     * because it is not 1.
     */
    private void insertChecklistNote(String content) {
        Note note = new Note();
        Date now = new Date();
        note.setTitle("Lock Title");
        note.setContent(content);
        note.setColor(noteColor);
        note.setLastModifyDate(now.getTime());
        note.setCreateDate(now.getTime());
        note.setType(4);
        NoteManager.getInstance().insert(note);
    }

    private void insertTextNote(String content) {
        Note note = new Note();
        Date now = new Date();
        note.setTitle("Lock Title");
        note.setContent(content);
        note.setColor(noteColor);
        note.setLastModifyDate(now.getTime());
        note.setCreateDate(now.getTime());
        // Type 1 is the only type the list adapter shows as plain text.
        note.setType(1);
        NoteManager.getInstance().insert(note);
    }

    /**
     * Changes the given Note instance in place and persists it; only the content is changed.
     */
    private void updateNoteContent(Note note, String content) {
        note.setContent(content);
        NoteManager.getInstance().update(note);
    }

    /**
     * Runs from onScreenInit. It builds the adapter, layout manager, item spacing, scroll logging
     * and snap helper; later data changes go through updateListState, which only reloads data.
     */
    private void refreshNoteList() {

        resetSelection();
        lockNotes.clear();
        lockNotes.addAll(NoteManager.getInstance().queryLockNotes());
        lockNotesRecycler.setVisibility(View.VISIBLE);
        notesAdapter = new LockNotesAdapter();
        lockNotesRecycler.setAdapter(notesAdapter);
        // With no notes, the hint is shown and the list area gets a white background; otherwise
        // the background is transparent.
        rootView.findViewById(R.id.tv_hint_note).setVisibility(lockNotes.isEmpty() ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.ly_note_list).setBackgroundColor(lockNotes.isEmpty() ? Color.WHITE : Color.TRANSPARENT);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        lockNotesRecycler.setLayoutManager(llm);
        llm.setOrientation(RecyclerView.VERTICAL);
        lockNotesRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

                // Adds an 8 dp gap below every row.
                outRect.bottom = DeviceUtils.dp2Px(8);
            }
        });
        lockNotesRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (DebugConfig.enabled) {
                    Log.v("lock-scroll", (recyclerView.computeVerticalScrollOffset() + ", dy: " + dy));
                }
            }
        });
        PageSnapHelper helper = new PageSnapHelper(Gravity.TOP);
        helper.attachToRecyclerView(lockNotesRecycler);
        notesAdapter.notifyDataSetChanged();
    }

    /**
     * Uses one row layout for every note and shows either the text child or the checklist child
     * depending on the note's type.
     */
    class LockNotesAdapter extends RecyclerView.Adapter<BaseViewHolder> {


        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_lock_note_checklist, parent, false);
            return BaseViewHolder.createViewHolder(getContext(), view);
        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position) {
            Note note = lockNotes.get(position);
            // Type 1 is shown as text; any other type is shown as a checklist.
            if (note.getType() == 1) {
                holder.getView(R.id.tv_lock_checlist_content).setVisibility(View.GONE);
                TextView textView = holder.getView(R.id.tv_lock_note_content);
                textView.setVisibility(View.VISIBLE);
                textView.setBackgroundColor(NoteColors.noteBgColor(getContext(), note.getColor()));
                textView.setText(note.getContent());
            } else {
                holder.getView(R.id.tv_lock_note_content).setVisibility(View.GONE);
                CheckListView checkListView = holder.getView(R.id.tv_lock_checlist_content);
                checkListView.setBackgroundColor(NoteColors.noteBgColor(getContext(), note.getColor()));
                checkListView.setContent(note.getContent());
                checkListView.setVisibility(View.VISIBLE);
                // Tapping the checklist first stores its current content, so checkbox changes made
                // in the row are kept, then opens the checklist editor for this row and marks it
                // selected.
                checkListView.setOnClickListener(v -> {
                    String content = ((CheckListView) v).getContent();
                    updateNoteContent(note, content);
                    showChecklistEditor(false, holder.getConvertView());
                    selectedView = holder.getConvertView();
                });
                // Each checkbox change is saved at once, without opening the editor.
                checkListView.setOnStateChangeListener((itemPosition, isChecked, fromUser) -> {
                    String content = checkListView.getContent();
                    updateNoteContent(note, content);
                });
            }
            // Tapping anywhere on the row selects it and opens the editor that matches the note's
            // type.
            holder.getConvertView().setOnClickListener(v -> {
                selectedView = v;
                if (note.getType() == 1) {
                    showTextEditor(false, v);
                } else {
                    showChecklistEditor(false, v);
                }
                if (DebugConfig.enabled) {
                    Log.v("lock-screen", "item click");
                }
            });
            // The tag is what the editors, delete and copy read to find this row's Note.
            holder.getConvertView().setTag(note);

        }

        @Override
        public int getItemCount() {
            return lockNotes == null ? 0 : lockNotes.size();
        }
    }

    /**
     * Reloads the notes into the same list and notifies the adapter. resetSelection clears
     * selectedView, so after any save the next editor starts with no row selected unless a row is
     * tapped.
     */
    private void updateListState() {
        resetSelection();
        lockNotes.clear();
        lockNotes.addAll(NoteManager.getInstance().queryLockNotes());
        rootView.findViewById(R.id.tv_hint_note).setVisibility(lockNotes.isEmpty() ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.ly_note_list).setBackgroundColor(lockNotes.isEmpty() ? Color.WHITE : Color.TRANSPARENT);
        notesAdapter.notifyDataSetChanged();
    }

    /**
     * Deletes the tagged note when a row is selected; the list is reloaded either way.
     */
    private void deleteSelectedNote() {
        if (selectedView != null) {
            Note note = (Note) selectedView.getTag();
            NoteManager.getInstance().delete(note);
        }
        updateListState();
    }

    /**
     * Copies the editor's current text into a new note with the default title and type 0, then
     * shows a confirmation. The lock note itself is not changed.
     */
    private void saveCopyAsNote(String noteText, int color) {

        Date now = new Date();
        Note note = new Note();
        note.setColor(color);
        note.setContent(noteText);
        note.setTitle(getString(R.string.note_defalut_title));
        note.setCreateDate(now.getTime());
        note.setLastModifyDate(now.getTime());
        note.setType(0);
        NoteManager.getInstance().insert(note);
        showCopySuccessHint(getString(R.string.copy_success_hint));

    }

    /**
     * Same as saveCopyAsNote, but the new note has type 2.
     */
    private void saveCopyAsChecklist(String checklistText, int color) {

        Date now = new Date();
        Note note = new Note();
        note.setColor(color);
        note.setContent(checklistText);
        note.setTitle(getString(R.string.note_defalut_title));
        note.setCreateDate(now.getTime());
        note.setLastModifyDate(now.getTime());
        note.setType(2);
        NoteManager.getInstance().insert(note);
        showCopySuccessHint(getString(R.string.copy_success_hint));
    }

    private void showCopySuccessHint(String text) {
        // The action has a null listener, so the button only dismisses the snackbar.
        Snackbar.make(getView(), text, Snackbar.LENGTH_SHORT)
                .setAction(getString(R.string.confirm_txt), null).show();
    }

    /**
     * Uses the selected note's color, or noteColor from the last new-note editor when no row is
     * selected. The copy comes from whichever editor is showing; if neither is showing, nothing is
     * saved but the event is still logged.
     */
    private void appendToNotebook() {
        int color;
        if (selectedView != null) {
            Note note = (Note) selectedView.getTag();
            color = note.getColor();
        } else {
            color = noteColor;
        }
        if (lockNoteEdit != null && lockNoteEdit.isShown()) {
            saveCopyAsNote(lockNoteEdit.getText().toString(), color);
        } else {
            if (checkListView != null && checkListView.isShown()) {
                saveCopyAsChecklist(checkListView.getContent(), color);
            }
        }
        FlurryTracker.logEventWithSession("lock_screen - append - notebook");
    }

    /**
     * Clears the checklist and sets isNewNote before starting the animation; the start callback
     * then makes the panel visible, fills it from the row's tag or picks a new color for a new
     * note, and shows the keyboard. The panel slides from hiddenOffset up to 0.
     */
    private void showChecklistEditor(boolean newNote, final View v) {

        ObjectAnimator animator = ObjectAnimator.ofFloat(addNotePanel, "translationY", hiddenOffset, 0);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                addNotePanel.setVisibility(View.VISIBLE);
                lockNoteEdit.setVisibility(View.GONE);
                checkListView.setVisibility(View.VISIBLE);
                if (!newNote && v != null) {
                    Note note = (Note) v.getTag();
                    checkListView.setContent(note.getContent());
                    checkListView.setBackgroundColor(NoteColors.noteBgColor(getContext(), ((Note) v.getTag()).getColor()));
                } else {
                    noteColor = getNextColor(getContext());
                    checkListView.setBackgroundColor(NoteColors.noteBgColor(getContext(), noteColor));
                }
                checkListView.setFocusable(true);
                checkListView.setFocusableInTouchMode(true);
                KeyboardHelper.showKeyboard(getContext(), checkListView);
            }
        });
        checkListView.clearContent();
        // Read by the save methods to choose between insert and update.
        isNewNote = newNote;
        animator.start();

        if (newNote) {
            FlurryTracker.logEvent("lock_screen - add - note");
        }

    }

    /**
     * Same flow as the checklist editor, for the text field; an existing note's content is loaded
     * with the cursor placed at its end.
     */
    private void showTextEditor(boolean newNote, final View v) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(addNotePanel, "translationY", hiddenOffset, 0);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                addNotePanel.setVisibility(View.VISIBLE);
                checkListView.setVisibility(View.GONE);
                lockNoteEdit.setVisibility(View.VISIBLE);
                if (!newNote && v != null) {
                    Note note = (Note) v.getTag();
                    lockNoteEdit.setText(note.getContent());
                    lockNoteEdit.setSelection(note.getContent().length());
                    lockNoteEdit.setBackgroundColor(NoteColors.noteBgColor(getContext(), ((Note) v.getTag()).getColor()));
                } else {
                    noteColor = getNextColor(getContext());
                    lockNoteEdit.setBackgroundColor(NoteColors.noteBgColor(getContext(), noteColor));
                }
                lockNoteEdit.setFocusable(true);
                lockNoteEdit.setFocusableInTouchMode(true);
                showKeyboard();
            }
        });
        lockNoteEdit.setText("");
        isNewNote = newNote;
        animator.start();

        if (newNote) {
            FlurryTracker.logEvent("lock_screen - add - note");
        }

    }


    /**
     * Picks the color after the top note's color in the resource array, wrapping around: with
     * colors [A, B, C] and a top note colored C at index 2, (2 + 1) % 3 = 0 gives A. With no notes
     * it picks a random color.
     */
    public int getNextColor(Context context) {

        int[] colors = context.getResources().getIntArray(R.array.note_color_choice);
        List<Integer> myColors = new ArrayList<>();
        for (int color : colors) {
            myColors.add(color);
        }

        // Stays the first choice when the top note's color is not in the array.
        int defaultColor = myColors.get(0);
        if (lockNotes == null || lockNotes.isEmpty()) {
            // Math.random() is below 1, so the index lies in [0, size).
            int index = (int) (Math.random() * myColors.size());
            if (DebugConfig.enabled) {
                Log.v("note-color", "index: " + index + ", color: " + myColors.get(index));
            }
            defaultColor = myColors.get(index);
            if (DebugConfig.enabled) {
                Log.v("lock-screen", "getNextColor: " + defaultColor);
            }

        } else {
            Note note = lockNotes.get(0);
            int color = note.getColor();
            for (int i = 0; i < myColors.size(); i++) {
                int candidate = myColors.get(i);
                if (candidate == color) {
                    defaultColor = myColors.get((i + 1) % myColors.size());
                    break;
                }
            }
        }
        return defaultColor;
    }

    /**
     * Slides the panel back to hiddenOffset and hides it only when the animation ends, so
     * isAddPanelVisible still reports true while the panel is sliding away.
     */
    private void hideAddPanel() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(addNotePanel, "translationY", 0, hiddenOffset);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                addNotePanel.setVisibility(View.INVISIBLE);
            }
        });
        animator.start();
        hideKeyboard();
    }

    /**
     * Focuses the text field and requests the soft keyboard; any exception, such as a missing
     * activity, is printed rather than thrown.
     */
    private void showKeyboard() {

        try {
            lockNoteEdit.requestFocus();
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(lockNoteEdit, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the keyboard using the text field's window token and clears its focus; exceptions are
     * printed.
     */
    private void hideKeyboard() {

        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(lockNoteEdit.getWindowToken(), 0);
            lockNoteEdit.clearFocus();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * With the sheet fully open, the add buttons appear and the slide hint is hidden.
     */
    @Override
    public void onOpened() {
        slideView.setVisibility(View.INVISIBLE);
        addNoteButton.setVisibility(View.VISIBLE);
        addChecklistButton.setVisibility(View.VISIBLE);
        if (DebugConfig.enabled) {
            Log.v("lock-screen", "onBottomLayout-opened");
        }
    }

    /**
     * Undoes onOpened once the sheet closes.
     */
    @Override
    public void onClosed() {
        slideView.setVisibility(View.VISIBLE);
        addNoteButton.setVisibility(View.GONE);
        addChecklistButton.setVisibility(View.GONE);
        if (DebugConfig.enabled) {
            Log.v("lock-screen", "onBottomLayout-closed");
        }
    }

    @Override
    public void onOpenStart() {

    }

    /**
     * Also hides the lock back button together with clearing the selection.
     */
    private void resetSelection() {
        lockBackButton.setVisibility(View.INVISIBLE);
        selectedView = null;
    }

    /**
     * Shows 24-hour time and month/day, and the abbreviated weekday in the saved app language, or
     * in the device language when none is saved.
     */
    private void updateDateTime() {

        timeView.setText(DateFormatUtils.getCurrentDateFormat("HH:mm"));
        dateView.setText(DateFormatUtils.getCurrentDateFormat("MM/dd"));
        String savedLang = LanguageUtils.getLanguage(getContext());
        dayOfWeekView.setText(DateFormatUtils.getCurrentWeekString("EEE", TextUtils.isEmpty(savedLang) ? Locale.getDefault().getLanguage() : savedLang));
    }


    /**
     * Releases what onScreenInit and loadAd set up: the time receiver, the EventBus registration
     * (removed only if present) and the ad loader.
     */
    @Override
    public void onScreenDeinit() {
        if (timeTickReceiver != null) {
            getActivity().unregisterReceiver(timeTickReceiver);
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        if (adManager != null) {
            adManager.destroy();
        }

    }

    /**
     * Rotates the arrow and darkens the sheet as it opens. At progress 0.5 the arrow is at -90
     * degrees and alpha = (int)(255 × 0.5 × 0.6) = 76, giving black at about 30% opacity; at
     * progress 1 the alpha is 153.
     */
    @Override
    public void onProgress(float progress) {
        upArrow.setRotation(progress * (-180));
        int alpha = 0xFF & (int) (0xFF * progress * 0.6f);
        // Shifting into the top byte with zero RGB produces translucent black.
        int color = alpha << 24;
        bottomSheet.setBackgroundColor(color);
    }

    //Ad Start
    AdLoader adManager;
    /**
     * Time of the last load, used to enforce the five-minute refresh interval.
     */
    long lastAdLoadTime;
    /**
     * Set when an ad is shown, so a click can empty the container.
     */
    ViewGroup adContainer;
    //Ad end

    private void loadAd(boolean immediate) {

        // A non-immediate call at 200,000 ms after the last load is skipped; at 300,000 ms or
        // more, or whenever immediate is true, the ad loads.
        long AD_REFRESH_INTERVAL = 5 * 60 * 1000;
        if (!immediate && (System.currentTimeMillis() - lastAdLoadTime < AD_REFRESH_INTERVAL)) {
            if (DebugConfig.enabled) {
                Log.v("ad-tag", "lockscreen : no exceed refresh interval");
            }
            return;
        }

        // The location only matters when the loader is first built, since later calls reuse the
        // existing loader.
        String location = "LOCK_SCREEN";
        if (isInpecAdEnabled()) {
            location = "LOCK_SCREEN_INPEC";
        }

        if (adManager == null) {

            adManager = new AdLoader.AdLoaderBuilder()
                    .setContext(getContext())
                    .setContainer((ViewGroup) getView().findViewById(R.id.ad_container))
                    .setAdmobLayoutResource(R.layout.ad_admob_lock_screen)
                    .setAdmobBannerSize(new AdSize(300, 250))
                    .setLocation(location)
                    .admobAnimated(true)
                    .setAdCallback(new AdCallback() {
                        @Override
                        public void onAdShown(Object ad, ViewGroup adContainer) {
                            if (DebugConfig.enabled) {
                                Log.v("lock-screen", "onAdShown");
                            }
                            LockNotesFragment.this.adContainer = adContainer;
                        }

                        @Override
                        public void onAdClicked() {
                            if (DebugConfig.enabled) {
                                Log.v("ad-tag", "LockScreen: onAdClicked");
                            }
                            if (adContainer != null) {
                                adContainer.removeAllViews();
                            }
                            if (getActivity() == null || getActivity().isFinishing()) {
                                return;
                            }
                            getActivity().finish();
                            if (DebugConfig.enabled) {
                                Log.v("ad-tag", "LockScreen: finish by click");
                            }
                        }
                    }).build();
        }
        adManager.loadAd();
        lastAdLoadTime = System.currentTimeMillis();
        if (DebugConfig.enabled) {
            Log.v("ad-tag", "loadAd");
        }
    }

    /**
     * All three conditions must hold. The delay is in hours: a delay of 24 requires
     * ServerTimeUtil.afterInstallST() to be at least 86,400,000 ms.
     */
    private boolean isInpecAdEnabled() {

        boolean enableAll = ServerConfigs.adConfig().en_inpec_ad;
        InspectParam param = InspectConfigParser.instance().getParam("LOCK_SCREEN_INPEC");
        boolean enableLocation = param.enable;
        boolean overDelay = ServerTimeUtil.afterInstallST() >= param.delay * 3600000L;

        if (DebugConfig.enabled) {
            Log.v("ad-tag-mag", "lock-screen: " + "enableAll: " + enableAll + ", enableLocation: " + enableLocation + ", overDelay: " + overDelay + ", delay: " + param.delay);
        }

        return enableAll && enableLocation && overDelay;
    }

    /**
     * Entry point for screen-visible and star-toggle refreshes; it forwards the immediate flag to
     * loadAd.
     */
    private void refreshAd(boolean immediate) {
        loadAd(immediate);
    }
}
