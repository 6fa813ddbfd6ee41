/*
 * Main notes screen: it lists notes in a RecyclerView and offers a drawer of labels and type
 * filters. It also has a recycle bin, a search header, a floating create menu, multi-select
 * editing, permission prompts, audio recording and ads. Four fields pick which NoteManager query
 * reloadNotes runs: currentLabel, filterType, inRecycleBin and inFilteredView. Drawer clicks,
 * label clicks and the back key set these fields, then reload. Selection state lives in
 * NoteAdapter, and the edit header's visibility marks selection mode. EventBus is registered in
 * onPreInit and unregistered in onScreenDeinit, so note and label change events posted anywhere
 * reload the lists here.
 */
package color.notes.note.pad.book.reminder.app.ui.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Keep;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import color.notes.note.pad.book.reminder.app.R;
import color.notes.note.pad.book.reminder.app.db.LabelRepository;
import color.notes.note.pad.book.reminder.app.db.NoteManager;
import color.notes.note.pad.book.reminder.app.broadcast.HomePressReceiver;
import color.notes.note.pad.book.reminder.app.general.ads.AdIdManager;
import color.notes.note.pad.book.reminder.app.general.ads.AdIds;
import color.notes.note.pad.book.reminder.app.general.ads.AdLoader;
import color.notes.note.pad.book.reminder.app.general.ads.MixAdLoader;
import color.notes.note.pad.book.reminder.app.general.ads.AdNetworkConfig;
import color.notes.note.pad.book.reminder.app.general.ads.AdSource;
import color.notes.note.pad.book.reminder.app.general.control.ServerConfigLoader;
import color.notes.note.pad.book.reminder.app.model.entity.LabelsUpdateEvent;
import color.notes.note.pad.book.reminder.app.model.entity.NotesUpdateEvent;
import color.notes.note.pad.book.reminder.app.model.dao.Label;
import color.notes.note.pad.book.reminder.app.model.dao.Note;
import color.notes.note.pad.book.reminder.app.note.KeyboardHelper;
import color.notes.note.pad.book.reminder.app.note.NoteContentParser;
import color.notes.note.pad.book.reminder.app.service.AudioRecordPlayService;
import color.notes.note.pad.book.reminder.app.ui.adapter.LabelAdapter;
import color.notes.note.pad.book.reminder.app.ui.adapter.NoteAdapter;
import color.notes.note.pad.book.reminder.app.ui.base.BaseActivity;
import color.notes.note.pad.book.reminder.app.ui.dialog.AudioRecordDialog;
import color.notes.note.pad.book.reminder.app.ui.dialog.ColorChooseDialog;
import color.notes.note.pad.book.reminder.app.ui.dialog.ExitDialog;
import color.notes.note.pad.book.reminder.app.ui.dialog.ImageChooseDialog;
import color.notes.note.pad.book.reminder.app.ui.dialog.InfoDialog;
import color.notes.note.pad.book.reminder.app.ui.dialog.LabelDialog;
import color.notes.note.pad.book.reminder.app.ui.dialog.WarningDialog;
import color.notes.note.pad.book.reminder.app.ui.page.FromSources;
import color.notes.note.pad.book.reminder.app.ui.page.PageOrigin;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import color.notes.note.pad.book.reminder.app.utils.AppUtils;
import color.notes.note.pad.book.reminder.app.utils.DateFormatUtils;
import color.notes.note.pad.book.reminder.app.utils.DisplayUtils;
import color.notes.note.pad.book.reminder.app.utils.NotificationUtils;
import color.notes.note.pad.book.reminder.app.utils.PermissionUtils;
import color.notes.note.pad.book.reminder.app.utils.StringUtils;
import color.notes.note.pad.book.reminder.app.utils.ToastUtils;
import color.notes.note.pad.book.reminder.app.utils.analytics.FlurryTracker;
import color.notes.note.pad.book.reminder.app.utils.debug.DebugConfig;
import color.notes.note.pad.book.reminder.app.utils.PreferencesUtils.SharedPrefsHelper;
import color.notes.note.pad.book.reminder.app.utils.settings.SettingKeys;
import color.notes.note.pad.book.reminder.app.utils.settings.SettingToggles;
import color.notes.note.pad.book.reminder.app.utils.swipe.SwipeEvents;
import color.notes.note.pad.book.reminder.app.utils.thread.ThreadUtils;

import com.google.android.gms.ads.AdSize;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A single onClick switch on view id handles every clickable view bound in bindClickListeners,
 * initHeader and showIntroIfNeeded. This is why the activity implements View.OnClickListener
 * itself instead of using one listener per view.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key read by handleStartAction. When its value equals ACTION_AUDIO, the audio
     * recorder opens as soon as the screen is initialised.
     */
    public static String START_ACTION_KEY = "start_action";

    public static String ACTION_AUDIO = "action_audio";

    /**
     * Label the list is narrowed to; null means no label filter, and then filterType picks the
     * query. reloadLabels swaps this for the matching instance from the freshly loaded list, or
     * clears it when indexOf no longer finds it.
     */
    private Label currentLabel;

    private TextView headerTitleView;

    /**
     * Besides holding the edit header, its visibility is the selection-mode flag that
     * isSelectionMode reads.
     */
    private View editHeaderView;

    private TextView editHeaderTitleView;

    private TextView drawerTimeView;

    /**
     * Adapter over labelList. It is created once in initDrawer and refreshed by reloadLabels.
     */
    private LabelAdapter labelAdapter;

    private NoteAdapter noteAdapter;

    /**
     * Shared with labelAdapter by reference, so reloadLabels clears and refills it in place
     * instead of replacing it.
     */
    private List<Label> labelList;

    private FloatingActionsMenu floatingMenu;

    /**
     * Listener handed to the home-key receiver, registered in onScreenInit and dropped in
     * onScreenDeinit.
     */
    private HomePressHandler homePressHandler;

    /**
     * Kept after opening so onScreenDeinit can dismiss it and HomePressHandler can check whether
     * it is on screen while recording.
     */
    private AudioRecordDialog audioRecordDialog;

    /**
     * Request code sent with the RECORD_AUDIO request; onRequestPermissionsResult switches on it.
     */
    private final int requestRecordAudio = 2010;

    private final int requestOther = 2011;

    // current filter type
    private int filterType;

    private DrawerLayout drawerLayout;

    /**
     * Loaded exit-dialog ad, held as a plain Object. The MixAdLoader fill listener sets it and the
     * mix ad listener clears it. showExitDialog attaches it only while it is non-null.
     */
    private Object exitAd;

    /**
     * Backing list shared with NoteAdapter. reloadNotes and searchNotes clear and refill it in
     * place, so every initNoteList adapter sees the same list.
     */
    private ArrayList<Note> noteList = new ArrayList<Note>();
    /**
     * When true, every query returns recycled notes only. The toolbar then shows clear and undo
     * instead of search and layout, and item clicks only change the selection.
     */
    private boolean inRecycleBin = false;

    /**
     * True while the list is narrowed to a label, a type filter or the recycle bin. The back key
     * uses it to return to all notes before doing anything else.
     */
    private boolean inFilteredView = false;

    private long lastEventTime = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void onPreInit() {
        // Registers for the @Subscribe handlers onLabelsUpdate and onNotesUpdate before the screen
        // is built; onScreenDeinit unregisters when still registered.
        super.onPreInit();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onScreenInit(View contentView, Bundle savedInstanceState, Bundle extras) {
        // Order matters. initDrawer creates labelList and labelAdapter, and initNoteList creates
        // noteAdapter, before anything reloads them. The views looked up afterwards are only read
        // from listeners and callbacks that run later.
        showIntroIfNeeded();
        initHeader();
        initDrawer();
        initNoteList();
        bindClickListeners();
        registerHomePressReceiver();
        editHeaderView = findViewById(R.id.ly_main_edit_header);
        editHeaderTitleView = findViewById(R.id.tv_edit_header_title);
        drawerTimeView = findViewById(R.id.tv_drawer_header_time);
        drawerTimeView.setText(DateFormatUtils.getCurrentDateFormat());
        floatingMenu = findViewById(R.id.multiple_actions);
        handleStartAction();
        loadAds();
    }

    private void handleStartAction() {
        // TextUtils.equals returns false for a missing extra, so a plain launch without
        // START_ACTION_KEY does nothing here.
        if (getIntent() != null && TextUtils.equals(getIntent().getStringExtra(START_ACTION_KEY), ACTION_AUDIO)) {
            startAudioRecord();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the audio request is handled. The permission is rechecked through
        // hasRecordPermission instead of reading grantResults, so a denial simply leaves the
        // dialog closed.
        switch (requestCode) {
            case requestRecordAudio: {
                if (hasRecordPermission()) {
                    openAudioRecordDialog();
                }
                break;
            }
        }
    }

    private void bindClickListeners() {
        findViewById(R.id.fab_add_note).setOnClickListener(this);
        findViewById(R.id.fab_add_Check_list).setOnClickListener(this);
        findViewById(R.id.fab_add_reminder).setOnClickListener(this);
        findViewById(R.id.fab_add_image).setOnClickListener(this);
        findViewById(R.id.fab_add_write).setOnClickListener(this);
        findViewById(R.id.fab_add_scanner).setOnClickListener(this);
        findViewById(R.id.fab_add_record).setOnClickListener(this);

        findViewById(R.id.tv_edit).setOnClickListener(this);
        findViewById(R.id.lv_create_new_label).setOnClickListener(this);
        findViewById(R.id.iv_edit_header_back).setOnClickListener(this);
        findViewById(R.id.iv_edit_header_palette).setOnClickListener(this);
        findViewById(R.id.iv_edit_header_label).setOnClickListener(this);
        findViewById(R.id.iv_edit_header_delete).setOnClickListener(this);
        findViewById(R.id.ly_all_note).setOnClickListener(this);
        findViewById(R.id.ly_drawer_preferences).setOnClickListener(this);
        findViewById(R.id.ly_drawer_privacy_policy).setOnClickListener(this);
        findViewById(R.id.ly_drawer_about).setOnClickListener(this);
        findViewById(R.id.tv_edit).setOnClickListener(this);
        findViewById(R.id.ly_recycler_bin).setOnClickListener(this);
        findViewById(R.id.ly_checklist_note).setOnClickListener(this);
        findViewById(R.id.ly_reminder_note).setOnClickListener(this);
        findViewById(R.id.ly_marked_note).setOnClickListener(this);

        findViewById(R.id.ly_drawer_rate_us).setOnClickListener(this);

        getView(R.id.iv_search).setOnClickListener(this);
        getView(R.id.iv_clear_recycler_bin).setOnClickListener(this);
        getView(R.id.iv_undo).setOnClickListener(this);
        getView(R.id.iv_search_header_back).setOnClickListener(this);
        getView(R.id.edt_search_header_content).setOnClickListener(this);
        getView(R.id.iv_search_header_cancel).setOnClickListener(this);

        ((EditText) getView(R.id.edt_search_header_content)).setOnEditorActionListener((v, actionId, event) -> {
            return (actionId == EditorInfo.IME_ACTION_SEND
                    || actionId == EditorInfo.IME_ACTION_DONE
                    || event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode()
                    && event.getAction() == KeyEvent.ACTION_DOWN);
        });
        // Live search: every edit to the search field re-runs searchNotes with the current text
        // and toggles the clear icon.
        getView(EditText.class, R.id.edt_search_header_content).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    // The query text is bound as a parameter, so it is passed as typed. The search
                    // runs on every edit, including when the field is cleared.
                    searchNotes(s.toString());
                }
                // INVISIBLE rather than GONE keeps the cancel icon's space in the header, so the
                // field does not resize as text appears or disappears.
                if (s == null || s.length() == 0) {
                    getView(R.id.iv_search_header_cancel).setVisibility(View.INVISIBLE);
                } else {
                    getView(R.id.iv_search_header_cancel).setVisibility(View.VISIBLE);
                }
            }
        });
        findViewById(R.id.iv_layout_change).setOnClickListener(this);
    }

    /**
     * registerHomeReceiver ties homePressHandler to home-key broadcasts; onScreenDeinit calls
     * unregisterHomeReceiver to end it.
     */
    private void registerHomePressReceiver() {
        homePressHandler = new HomePressHandler();
        registerHomeReceiver(this, homePressHandler);
    }

    /**
     * A ViewStub can be inflated once; afterwards findViewById for the stub id returns null, so
     * later calls skip inflation and only show the inflated layout. The image switches between bin
     * and notes artwork, and the detail text is hidden in the bin.
     */
    private void showEmptyHint() {
        ViewStub stubEmptyHint = findViewById(R.id.stub_empty_hint);
        if (stubEmptyHint != null) {
            stubEmptyHint.inflate();
        }
        findViewById(R.id.layout_main_empty_hint).setVisibility(View.VISIBLE);
        ImageView ivEmptyHint = findViewById(R.id.iv_empty_hint);
        ivEmptyHint.setImageResource(inRecycleBin ? R.drawable.ic_empty_recycle_bin_hint : R.drawable.ic_empty_notes_hint);
        findViewById(R.id.tv_empty_hint_detail).setVisibility(inRecycleBin ? View.GONE : View.VISIBLE);
    }

    /**
     * The stub id resolves to null only after inflation. Before the hint has ever been shown there
     * is no inflated layout, so nothing is hidden.
     */
    private void hideEmptyHint() {
        ViewStub stubEmptyHint = findViewById(R.id.stub_empty_hint);
        if (stubEmptyHint == null) {
            findViewById(R.id.layout_main_empty_hint).setVisibility(View.GONE);
        }
    }

    /**
     * The flag is written as soon as the intro is inflated, so the intro appears on the first
     * launch only, whichever of its two buttons the user taps.
     */
    private void showIntroIfNeeded() {
        boolean everShow = SharedPrefsHelper.getBoolean("EVER_SHOW_NEW_INTRO", false);
        if (!everShow) {
            ((ViewStub) findViewById(R.id.stub_intro_container)).inflate();
            findViewById(R.id.tv_intro_skip).setOnClickListener(this);
            findViewById(R.id.tv_intro_button).setOnClickListener(this);
            SharedPrefsHelper.putBoolean("EVER_SHOW_NEW_INTRO", true);
        }
    }

    /**
     * The header's back icon is replaced by a menu icon, and onClick opens the drawer for that id.
     */
    private void initHeader() {
        findViewById(R.id.iv_header_back).setOnClickListener(this);
        ((ImageView) findViewById(R.id.iv_header_back)).setImageResource(R.drawable.ic_menu);
        headerTitleView = findViewById(R.id.tv_header_title);
        headerTitleView.setText(R.string.app_name);
    }

    /**
     * The list is refilled in place, newest modified first. currentLabel is then re-resolved: a
     * label deleted elsewhere gives indexOf -1 and clears the filter, and a surviving one is
     * replaced by its fresh instance. The edit-labels row is hidden when there are no labels.
     */
    private void reloadLabels() {
        labelList.clear();
        labelList.addAll(LabelRepository.getInstance().queryAllByLastModifyDateOrderDesc());
        if (currentLabel != null) {
            int index = labelList.indexOf(currentLabel);
            if (index == -1) {
                currentLabel = null;
            } else {
                currentLabel = labelList.get(index);
            }
        }
        labelAdapter.notifyDataSetChanged();
        getView(R.id.ly_edit_label).setVisibility(labelList.size() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Label clicks set currentLabel but leave filterType as it is. reloadNotes and updateTitle
     * check currentLabel first, so the label wins while it is set.
     */
    private void initDrawer() {
        drawerLayout = (DrawerLayout) getView(R.id.drawer_view);
        RecyclerView rvLabelList = (RecyclerView) getView(R.id.rv_label_list);
        rvLabelList.setLayoutManager(new LinearLayoutManager(this));
        labelList = new ArrayList<>();
        labelAdapter = new LabelAdapter(this, labelList);
        rvLabelList.setAdapter(labelAdapter);

        labelAdapter.setOnItemClickListener((position, itemView, label) -> {
            inFilteredView = true;
            inRecycleBin = false;
            currentLabel = label;
            drawerLayout.closeDrawer(Gravity.START);
            reloadNotes();
            setTitleText(currentLabel.getLabel());
        });
        // The date is refreshed on each open, so the header stays current even when the activity
        // lives across a day change.
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                drawerTimeView.setText(DateFormatUtils.getCurrentDateFormat());
            }
        });
    }

    /**
     * The query is chosen by state. A non-null label uses the label query, whatever filterType is.
     * Otherwise filterType 1, 2 or 5 selects checklist, reminder or marked notes, and any other
     * value selects all. Example: currentLabel null, filterType 2, inRecycleBin false gives
     * reminder notes not in the bin. updateToolbarVisibility reads noteList's emptiness, so it
     * runs after the refill.
     */
    private void reloadNotes() {
        noteList.clear();
        if (currentLabel == null) {// all notes
            if (filterType == 1) { // checklist type
                noteList.addAll(NoteManager.getInstance().queryNotesWithChecklistAndRecycled(inRecycleBin));
            } else if (filterType == 2) { // reminder type
                noteList.addAll(NoteManager.getInstance().queryNotesWithReminderAndRecycled(inRecycleBin));
            } else if (filterType == 5) { // marked
                noteList.addAll(NoteManager.getInstance().queryNotesWithMarkedAndRecycled(inRecycleBin));
            } else {// all the types
                noteList.addAll(NoteManager.getInstance().queryNotesWithRecycled(inRecycleBin));
            }
        } else {
            noteList.addAll(NoteManager.getInstance().queryNotesWithLabelAndRecycled(currentLabel, inRecycleBin));
        }
        updateEmptyHint();
        noteAdapter.notifyDataSetChanged();
        updateToolbarVisibility();
    }

    /**
     * search notes by keyword
     *
     * @param keyword search key word
     */
    private void searchNotes(String keyword) {
        // Mirrors reloadNotes' branching with the keyword overloads, so a search stays inside the
        // current label, filter and bin view. Only the adapter is notified here; the empty hint
        // and toolbar keep the state set by the last reloadNotes.
        noteList.clear();
        if (currentLabel == null) {// all notes
            if (filterType == 1) { // checklist type
                noteList.addAll(NoteManager.getInstance().queryNotesWithChecklistAndRecycled(inRecycleBin
                        , keyword));
            } else if (filterType == 2) { // reminder type
                noteList.addAll(NoteManager.getInstance().queryNotesWithReminderAndRecycled(inRecycleBin, keyword));
            } else if (filterType == 5) { // marked
                noteList.addAll(NoteManager.getInstance().queryNotesWithMarkedAndRecycled(inRecycleBin, keyword));
            } else {// all the types
                noteList.addAll(NoteManager.getInstance().queryNotesWithRecycled(inRecycleBin, keyword));
            }
        } else {
            noteList.addAll(NoteManager.getInstance().queryNotesWithLabelAndRecycled(currentLabel, inRecycleBin, keyword));
        }
        noteAdapter.notifyDataSetChanged();
    }

    /**
     * Switches the empty placeholder on or off to match the list that was just loaded.
     */
    private void updateEmptyHint() {
        if (noteList.isEmpty()) {
            showEmptyHint();
        } else {
            hideEmptyHint();
        }
    }

    /**
     * The stored value defaults to 1, and only 1 counts as grid, matching initNoteList, which
     * treats anything but 2 as grid.
     */
    private boolean isGridLayout() {
        int type = SharedPrefsHelper.getInt("MAIN_LAYOUT_TYPE", 1);
        return type == 1;
    }

    /**
     * Runs at screen init and again on each layout toggle. Each run builds a new NoteAdapter over
     * the same noteList and re-attaches its listeners. Selection held by the previous adapter does
     * not carry over.
     */
    private void initNoteList() {
        int layoutType = SharedPrefsHelper.getInt("MAIN_LAYOUT_TYPE", 1);
        noteAdapter = new NoteAdapter(this, noteList, layoutType);
        RecyclerView rvNoteList = findViewById(R.id.rv_note_list);
        rvNoteList.setAdapter(noteAdapter);
        // Existing decorations are removed first; otherwise each layout toggle would add another
        // set of offsets on top of the old ones.
        while (rvNoteList.getItemDecorationCount() > 0) {
            rvNoteList.removeItemDecorationAt(0);
        }
        if (layoutType == 2) {
            rvNoteList.setLayoutManager(new LinearLayoutManager(this));
            // Both layouts use a 16dp gap converted to pixels; call it m below.
            int margin = DisplayUtils.dp2Px(16);
            rvNoteList.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    // Linear example: item 0 gets top m, every item gets m/2 left and right and m
                    // below, so items are m apart vertically.
                    int position = parent.getChildAdapterPosition(view);
                    if (position == 0) {
                        outRect.top = margin;
                    }
                    outRect.left = margin / 2;
                    outRect.right = margin / 2;
                    outRect.bottom = margin;
                }
            });
        } else {
            // Two equal columns. The offsets below make the outer edges and the gap between
            // columns all equal m.
            rvNoteList.setLayoutManager(new GridLayoutManager(this, 2));
            int margin = DisplayUtils.dp2Px(16);
            rvNoteList.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    int position = parent.getChildAdapterPosition(view);
                    // position / 2 == 0 holds for positions 0 and 1 only, so only the first row
                    // gets a top margin.
                    if (position / 2 == 0) {
                        outRect.top = margin;
                    }
                    // With one span per item, even positions sit in the left column. Example:
                    // position 4 gets left m and right m/2, and position 5 gets left m/2 and right
                    // m. The columns touch at m/2 + m/2 = m, the same as the outer edges.
                    if (position % 2 == 0) {
                        outRect.left = margin;
                        outRect.right = margin / 2;
                    } else {
                        outRect.left = margin / 2;
                        outRect.right = margin;
                    }
                    outRect.bottom = margin;
                }
            });
        }

        // In the bin the main header title shows the selection count, because the bin does not use
        // the edit header. Elsewhere a long press only enters selection mode; once in it, further
        // long presses change nothing but the logged event.
        noteAdapter.setOnLongPressListener((position, itemView, note) -> {
            if (inRecycleBin) {
                toggleNoteSelection(note);
                noteAdapter.notifyItemChanged(position);
                if (noteAdapter.getSelectedSize() > 0) {
                    setTitleText(getString(R.string.select_count_hint, noteAdapter.getSelectedSize()));
                } else {
                    setTitleText(getString(R.string.txt_recycle_bin));
                }
            } else {
                // enterSelectionMode clears any earlier selection first, so the pressed note ends
                // up as the only selected one.
                if (!isSelectionMode()) {
                    //进入选择模式
                    enterSelectionMode();
                    //选中当前
                    toggleNoteSelection(note);
                    noteAdapter.notifyItemChanged(position);
                }
            }
            FlurryTracker.logEvent("main - long_press");
        });

        // In the bin a tap only changes the selection once something is already selected, so the
        // first pick needs a long press. Outside selection mode a tap opens the editor matching
        // the note's type; types other than 0, 2 and 3 do nothing.
        noteAdapter.setOnItemClickListener((position, itemView, note) -> {
            if (inRecycleBin) {
                //选择模式
                if (noteAdapter.getSelectedSize() > 0) {
                    //选中或取消选中当前项
                    toggleNoteSelection(note);
                    noteAdapter.notifyItemChanged(position);
                    if (noteAdapter.getSelectedSize() > 0) {
                        setTitleText(getString(R.string.select_count_hint, noteAdapter.getSelectedSize()));
                    } else {
                        setTitleText(getString(R.string.txt_recycle_bin));
                    }
                }
            } else {
                // When the last selected note is tapped off, the count reaches zero and selection
                // mode ends by itself.
                if (isSelectionMode()) {
                    //选中或取消选中当前项
                    toggleNoteSelection(note);
                    noteAdapter.notifyItemChanged(position);
                    if (noteAdapter.getSelectedSize() == 0) {
                        //退出选择模式
                        exitSelectionMode();
                    }
                } else {
                    //跳转到编辑详情
                    if (note.getType() == 0) {
                        // Existing notes are opened with -1L as the label id, the same value the
                        // create buttons pass when no label is active.
                        AddEditNoteActivity.start(this, note.getId(), -1L, 0);
                    } else if (note.getType() == 2) {
                        AddEditCheckListActivity.start(this, note.getId(), -1L);
                    } else if (note.getType() == 3) {
                        AddEditDrawingActivity.start(this, note.getId(), -1L);
                    }
                }
            }
        });
    }

    /**
     * Writes the count to the edit header's title; recycle-bin selection uses setTitleText on the
     * main header instead.
     */
    private void updateSelectionTitle() {
        editHeaderTitleView.setText(getString(R.string.select_count_hint, noteAdapter.getSelectedSize()));
    }

    /**
     * Maps the drawer's filter codes to their titles, using the same codes as reloadNotes. Any
     * unknown code falls back to the app name.
     */
    private String getTitleForType(int type) {
        String result;
        switch (type) {
            case 1:
                result = getString(R.string.title_checklist);
                break;
            case 2:
                result = getString(R.string.title_reminder);
                break;
            case 5:
                result = getString(R.string.txt_important);
                break;
            default:
                result = getString(R.string.app_name);
        }
        return result;
    }

    /**
     * Precedence is bin, then label, then non-zero filter, then the app name. The same state is
     * shown whether the screen returns from another activity or a drawer item was just tapped.
     */
    private void updateTitle() {
        String title;
        if (inRecycleBin) {
            title = getString(R.string.txt_recycle_bin);
        } else {
            if (currentLabel != null) {
                title = currentLabel.getLabel();
            } else if (filterType != 0) {
                title = getTitleForType(filterType);
            } else {
                title = getString(R.string.app_name);
            }
        }
        setTitleText(title);
    }

    private void setTitleText(String title) {
        headerTitleView.setText(title);
    }

    /**
     * Runs on every onScreenVisible. An empty list returns before the flag is set, so it retries
     * later. The first visit with at least one note opens RateUsActivity and sets the flag, and it
     * never opens again from here.
     */
    private void showRateUsIfNeeded() {
        boolean everRateUs = SharedPrefsHelper.getBoolean("EVER_RATE_US", false);
        if (!everRateUs) {
            if (noteList == null || noteList.size() < 1) {
                return;
            }
            Intent intent = new Intent(MainActivity.this, RateUsActivity.class);
            startActivity(intent);
            SharedPrefsHelper.putBoolean("EVER_RATE_US", true);
        }
    }

    /**
     * Delegates to the adapter's selectNote and refreshes the edit header count. Both click
     * handlers call it for tapped notes; they notify the changed item themselves.
     */
    private void toggleNoteSelection(Note note) {
        noteAdapter.selectNote(note);
        updateSelectionTitle();
    }

    /**
     * Hides the floating create menu while the edit header fades in; exitSelectionMode brings it
     * back.
     */
    private void enterSelectionMode() {
        fadeInEditHeader();
        noteAdapter.clearSelected();
        getView(R.id.multiple_actions).setVisibility(View.GONE);
    }

    /**
     * notifyDataSetChanged redraws every item, so no leftover selection marks stay on screen after
     * clearing.
     */
    private void exitSelectionMode() {
        fadeOutEditHeader();
        noteAdapter.clearSelected();
        noteAdapter.notifyDataSetChanged();
        getView(R.id.multiple_actions).setVisibility(View.VISIBLE);
    }

    /**
     * fadeOutEditHeader sets GONE only when its animation ends, so during the fade-out this still
     * reports selection mode.
     */
    private boolean isSelectionMode() {
        return editHeaderView.getVisibility() == View.VISIBLE;
    }

    private void fadeInEditHeader() {
        // Visibility is switched to VISIBLE when the animation starts, so the alpha change from 0
        // to 1 is seen instead of a hidden view animating.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(editHeaderView, "alpha", 0.0f, 1.0f);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                editHeaderView.setVisibility(View.VISIBLE);
            }
        });
        objectAnimator.start();
    }

    private void fadeOutEditHeader() {
        // GONE is applied only at the end, so the 1 to 0 fade is visible before the header leaves
        // the layout.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(editHeaderView, "alpha", 1.0f, 0.0f);
        objectAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                editHeaderView.setVisibility(View.GONE);
            }
        });
        objectAnimator.start();
    }

    private void showLabelPicker() {
        // The selected notes are captured before the dialog opens; the save callback labels and
        // persists those same notes.
        List<Note> notes = noteAdapter.getSelectedNotes();
        LabelDialog labelDialog = new LabelDialog(this, notes);
        labelDialog.setOnSaveLabelListener(label -> {
            labelDialog.dismiss();
            // A null label leaves each note's label untouched, but the notes are still saved, the
            // event is still posted and selection mode still ends.
            if (label != null) {
                for (Note note : notes) {
                    note.setLabel(label);
                }
            }
            NoteManager.getInstance().update(notes);
            // This event also reaches onNotesUpdate(NotesUpdateEvent) in this activity, so the
            // list reloads through EventBus.
            EventBus.getDefault().post(new NotesUpdateEvent());
            exitSelectionMode();
        }).show();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When the activity is brought back from the audio-record notification, that notification
        // is cancelled and the click is logged.
        if (PageOrigin.isFrom(intent, FromSources.fromAudioNotify)) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.cancel(3);
            FlurryTracker.logEvent("audio - notify - click");
        }
    }

    @Override
    public void onScreenVisible() {
        // Labels reload before notes so currentLabel is re-resolved, or cleared, before the note
        // query uses it. Notes are not reloaded during selection mode, so the list under an active
        // selection is not replaced.
        reloadLabels();
        if (!isSelectionMode())
            reloadNotes();
        updateTitle();
        showRateUsIfNeeded();
        SwipeEvents.toggleCatchView(false);
    }

    @Override
    public void onScreenDeinit() {
        // Guarded because unregistering an object EventBus does not hold throws.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Each cleanup step is independent. toggleCatchView is wrapped so a failure there still
        // lets the banner, dialog and receiver cleanup run.
        try {

            SwipeEvents.toggleCatchView(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        if (audioRecordDialog != null) {
            audioRecordDialog.dismiss();
        }
        unregisterHomeReceiver(this);
        homePressHandler = null;
    }

    @Override
    public void onClick(View v) {
        // One switch handles every view this activity registered itself on; unlisted ids fall to
        // the empty default.
        switch (v.getId()) {
            case R.id.iv_undo:
                if (inRecycleBin) {
                    confirmRecoverRecycleBin();
                }
                break;
            case R.id.iv_clear_recycler_bin:
                if (inRecycleBin) {
                    confirmClearRecycleBin();
                }
                break;
            case R.id.iv_header_back:
                drawerLayout.openDrawer(Gravity.START);
                break;
            case R.id.iv_edit_header_back:
                exitSelectionMode();
                break;
            case R.id.lv_create_new_label:
                AddEditLabelActivity.start(this, true);
                break;
            case R.id.tv_edit:
                AddEditLabelActivity.start(this, false);
                break;
            case R.id.iv_layout_change:
                // Flips the stored layout between 1 and 2. Example: grid (1) becomes linear (2).
                // updateToolbarVisibility then swaps the icon, and initNoteList rebuilds the list.
                // The logged value is the new layout.
                SharedPrefsHelper.putInt("MAIN_LAYOUT_TYPE", SharedPrefsHelper.getInt("MAIN_LAYOUT_TYPE", 1) == 1 ? 2 : 1);
                updateToolbarVisibility();
                initNoteList();
                FlurryTracker.logEvent("main - layout", isGridLayout() + "");
                break;
            case R.id.iv_edit_header_palette:
                // The palette, label and delete actions all require at least one selected note;
                // with none they only show a hint toast.
                if (isSelectionEmpty()) {
                    showSelectNoneHint();
                } else {
                    showColorPicker();
                }
                break;
            case R.id.iv_edit_header_label:
                if (isSelectionEmpty()) {
                    showSelectNoneHint();
                } else {
                    showLabelPicker();
                }
                break;
            case R.id.iv_edit_header_delete:
                if (isSelectionEmpty()) {
                    showSelectNoneHint();
                } else {
                    confirmDeleteNotes();
                }
                break;
            case R.id.iv_search:
                // The create menu is collapsed before the search header opens, because
                // showSearchHeader then hides it altogether.
                if (floatingMenu.isExpanded()) {
                    floatingMenu.collapse();
                }
                showSearchHeader();
                FlurryTracker.logEvent("main - search");
                break;
            case R.id.iv_search_header_back:
                hideSearchHeader();
                break;
            case R.id.iv_search_header_cancel:
                getView(EditText.class, R.id.edt_search_header_content).getText().clear();
                break;
            case R.id.fab_add_note:
                // A new note inherits the label being viewed, or -1L when none is. The search
                // header closes one second later, after the editor has been launched.
                AddEditNoteActivity.start(this, -1L, currentLabel == null ? -1L : currentLabel.getId(), 0);
                floatingMenu.collapseImmediately();
                hideSearchHeaderDelayed();
                FlurryTracker.logEvent("main - floating - note");
                break;
            case R.id.fab_add_Check_list:
                AddEditCheckListActivity.start(this, -1L, currentLabel == null ? -1L : currentLabel.getId());
                floatingMenu.collapseImmediately();
                hideSearchHeaderDelayed();
                FlurryTracker.logEvent("main - floating - checklist");
                break;
            case R.id.fab_add_reminder:
                AddEditNoteActivity.startWithAction(this, -1L, currentLabel == null ? -1L : currentLabel.getId(), 0, 1);
                floatingMenu.collapseImmediately();
                hideSearchHeaderDelayed();
                FlurryTracker.logEvent("main - floating - reminder");
                break;
            case R.id.fab_add_image:
                showInsertImageChooser();
                floatingMenu.collapseImmediately();
                hideSearchHeaderDelayed();
                FlurryTracker.logEvent("main - floating - image");
                break;
            case R.id.fab_add_write://新画图
                AddEditDrawingActivity.start(MainActivity.this, -1L, currentLabel == null ? -1L : currentLabel.getId());
                floatingMenu.collapseImmediately();
                hideSearchHeaderDelayed();
                FlurryTracker.logEvent("main - floating - drawing");
                break;
            case R.id.fab_add_scanner:
                ScannerCameraActivity.start(this);
                floatingMenu.collapseImmediately();
                hideSearchHeaderDelayed();
                FlurryTracker.logEvent("main - floating - ocr");
                break;
            case R.id.fab_add_record:
                // Unlike the other create buttons, recording leaves the search header open.
                startAudioRecord();
                floatingMenu.collapseImmediately();
                FlurryTracker.logEvent("main - floating - audio");
                break;
            case R.id.ly_recycler_bin:
                // The bin drops any label or type filter and clears the adapter's selection before
                // loading recycled notes.
                inFilteredView = true;
                inRecycleBin = true;
                currentLabel = null;
                filterType = 0;
                noteAdapter.clearSelected();
                setTitleText(getString(R.string.txt_recycle_bin));
                reloadNotes();
                drawerLayout.closeDrawer(Gravity.START);
                FlurryTracker.logEvent("drawer - recycle");
                break;
            case R.id.ly_all_note:
                // Returns to the unfiltered view; inFilteredView false means the next back press
                // goes on to the remaining back-key checks.
                inFilteredView = false;
                inRecycleBin = false;
                currentLabel = null;
                filterType = 0;
                setTitleText(getResources().getString(R.string.app_name));
                reloadNotes();
                drawerLayout.closeDrawer(Gravity.START);
                FlurryTracker.logEvent("drawer - all");
                break;
            case R.id.ly_checklist_note:
                inFilteredView = true;
                inRecycleBin = false;
                currentLabel = null;
                filterType = 1;
                noteAdapter.clearSelected();
                reloadNotes();
                setTitleText(getString(R.string.title_checklist));
                drawerLayout.closeDrawer(Gravity.START);
                FlurryTracker.logEvent("drawer - checklist");
                break;
            case R.id.ly_marked_note:
                inFilteredView = true;
                inRecycleBin = false;
                currentLabel = null;
                filterType = 5;
                reloadNotes();
                setTitleText(getString(R.string.txt_important));
                drawerLayout.closeDrawer(Gravity.START);
                FlurryTracker.logEvent("drawer - marked");
                break;
            case R.id.ly_reminder_note:
                inFilteredView = true;
                inRecycleBin = false;
                currentLabel = null;
                filterType = 2;
                reloadNotes();
                setTitleText(getString(R.string.title_reminder));
                drawerLayout.closeDrawer(Gravity.START);
                FlurryTracker.logEvent("drawer - reminder");
                break;
            case R.id.ly_drawer_rate_us:
                startActivity(new Intent(this, RateUsActivity.class));
                break;
            case R.id.ly_drawer_preferences:
                SettingsActivity.start(this);
                drawerLayout.closeDrawer(Gravity.START);
                FlurryTracker.logEvent("main - setting");
                break;
            case R.id.ly_drawer_privacy_policy:
                PrivacyPolicyActivity.start(this);
                drawerLayout.closeDrawer(Gravity.START);
                break;
            case R.id.ly_drawer_about:
                // The drawer closes with animation, and the about dialog is scheduled on the UI
                // thread 500 ms later, so it appears after the drawer has had time to close.
                drawerLayout.closeDrawer(Gravity.START, true);
                ThreadUtils.scheduleTaskOnUiThread(500, new Runnable() {
                    @Override
                    public void run() {
                        showAbout();
                    }
                });
                break;
            case R.id.tv_intro_button:
                // Turns on both settings before asking for overlay permission. When that
                // permission is already held, requestOverlayPermission starts the swipe service at
                // once.
                SettingToggles.setSetting(getApplicationContext(), SettingKeys.LOCK_SCREEN_KEY, true);
                SettingToggles.setSetting(getApplicationContext(), SettingKeys.PHONE_CALL_KEY, true);
                requestOverlayPermission();
                findViewById(R.id.layout_new_intro).setVisibility(View.GONE);
                FlurryTracker.logEvent("intro - enable");
                break;
            case R.id.tv_intro_skip:
                findViewById(R.id.layout_new_intro).setVisibility(View.GONE);
                FlurryTracker.logEvent("intro - skip");
                // The first-permission step runs once per install, guarded by its own flag. When
                // either storage permission is missing it continues with the overlay and
                // call-permission checks.
                boolean everRequest = SharedPrefsHelper.getBoolean("EVER_SHOW_FIRST_PERMISSION", false);
                if (!everRequest) {
                    if (!checkPermission()) {
                        checkOverlayPermissions();
                    }
                    SharedPrefsHelper.putBoolean("EVER_SHOW_FIRST_PERMISSION", true);
                }
                break;
            default:
                break;
        }
    }

    private void startAudioRecord() {
        // When permission is missing, the dialog opens later from onRequestPermissionsResult once
        // the grant comes back.
        if (!hasRecordPermission()) {
            requestRecordPermission();
        } else {
            openAudioRecordDialog();
        }
    }

    private void checkOverlayPermissions() {
        // The overlay settings page comes first. Its request code has no case in onActivityResult,
        // so its result reaches the superclass. Only when overlays are already allowed and the
        // server flag is set are phone-state and contacts requested, with code 1002, whose result
        // onActivityResult logs.
        if (!PermissionUtils.isStartOverlaysPermissionAllow()) {
            PermissionUtils.tryShowOverlaysPermissionPage(this, 12345);
        } else if (ServerConfigLoader.getInstance().serverConfig().ma_req_ca_per) {
            if (!PermissionUtils.isCallAndContactPermissionAllowed()) {
                RuntimePermissionActivity.startActivity(this,
                        getString(R.string.permission_require_call),
                        1002,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.READ_CONTACTS);
            }
        }
    }

    public boolean checkPermission() {
        // True only when both external storage permissions are granted; one missing fails the
        // whole check.
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    private void showInsertImageChooser() {
        new ImageChooseDialog(this)
                .setOnInsertImageChooseListener((dialog, result) -> {
                    // Both choices open the note editor with a new note and the current label.
                    // They differ only in the action code passed (3 or 2), in the same way
                    // fab_add_reminder passes 1.
                    switch (result) {
                        case INSERT_IMAGE:
                            dialog.dismiss();
                            AddEditNoteActivity.startWithAction(this, -1L, currentLabel == null ? -1L
                                            : currentLabel.getId(),
                                    0, 3);
                            break;
                        case INSERT_CAMERA:
                            dialog.dismiss();
                            AddEditNoteActivity.startWithAction(this, -1L, currentLabel == null ? -1L
                                            : currentLabel.getId(),
                                    0, 2);
                            break;
                        default:
                            break;
                    }
                }).show();
    }

    private void confirmClearRecycleBin() {
        final WarningDialog warningDialog = new WarningDialog(this);
        // With nothing selected, every recycled note in the current list is deleted permanently;
        // with a selection, only the selected ones are. Each note's audio files are removed from
        // disk along with the database row.
        if (noteAdapter.getSelectedSize() == 0) {
            warningDialog.setContent(getString(R.string.hint_clear_recycle_bin))
                    .setConfirm(getString(R.string.confirm_txt), v -> {
                        for (Note note : noteList) {
                            if (note.getRecycled()) {
                                deleteAudioFiles(note);
                                NoteManager.getInstance().delete(note);
                            }
                        }
                        warningDialog.dismiss();
                        noteAdapter.clearSelected();
                        setTitleText(getString(R.string.txt_recycle_bin));
                        reloadNotes();
                    });
        } else {
            warningDialog.setContent(getString(R.string.hint_clear_selected_recycle_bin))
                    .setConfirm(getString(R.string.confirm_txt), v -> {
                        List<Note> notes = noteAdapter.getSelectedNotes();
                        for (Note note : notes) {
                            if (note.getRecycled()) {
                                deleteAudioFiles(note);
                                NoteManager.getInstance().delete(note);
                            }
                        }
                        warningDialog.dismiss();
                        noteAdapter.clearSelected();
                        setTitleText(getString(R.string.txt_recycle_bin));
                        reloadNotes();
                    });
        }
        warningDialog.setCancel(getString(R.string.cancel_txt), v -> {
            warningDialog.dismiss();
        }).show();
    }

    private void confirmRecoverRecycleBin() {
        final WarningDialog warningDialog = new WarningDialog(this);
        // Same split as clearing: no selection restores every recycled note in the view, and a
        // selection restores only those. Each note is saved one at a time and then the list
        // reloads.
        if (noteAdapter.getSelectedSize() == 0) {
            warningDialog.setContent(getString(R.string.hint_recover_recycle_bin))
                    .setConfirm(getString(R.string.confirm_txt), v -> {
                        for (Note note : noteList) {
                            if (note.getRecycled()) {
                                note.setRecycled(false);
                                NoteManager.getInstance().update(note);
                            }
                        }
                        warningDialog.dismiss();
                        noteAdapter.clearSelected();
                        setTitleText(getString(R.string.txt_recycle_bin));
                        reloadNotes();
                    });
        } else {
            warningDialog.setContent(getString(R.string.hint_recover_selected_recycle_bin))
                    .setConfirm(getString(R.string.confirm_txt), v -> {
                        List<Note> notes = noteAdapter.getSelectedNotes();
                        for (Note note : notes) {
                            if (note.getRecycled()) {
                                note.setRecycled(false);
                                NoteManager.getInstance().update(note);
                            }
                        }
                        warningDialog.dismiss();
                        noteAdapter.clearSelected();
                        setTitleText(getString(R.string.txt_recycle_bin));
                        reloadNotes();
                    });
        }
        warningDialog.setCancel(getString(R.string.cancel_txt), v -> {
            warningDialog.dismiss();
        }).show();
    }

    private void showSearchHeader() {
        // The floating menu is hidden while searching and restored by hideSearchHeader.
        getView(R.id.ly_main_search_header).setVisibility(View.VISIBLE);
        KeyboardHelper.showKeyboard(this, getView(EditText.class, R.id.edt_search_header_content));
        floatingMenu.setVisibility(View.GONE);
    }

    private void hideSearchHeader() {
        getView(R.id.ly_main_search_header).setVisibility(View.GONE);
        // Clearing the field fires afterTextChanged, which runs searchNotes with an empty string,
        // so the list refreshes as the header closes.
        getView(EditText.class, R.id.edt_search_header_content).getText().clear();
        KeyboardHelper.hideKeyboard(this, getView(EditText.class, R.id.edt_search_header_content));
        floatingMenu.setVisibility(View.VISIBLE);
    }

    private void hideSearchHeaderDelayed() {
        // Runs one second later on the UI thread; the create buttons call it right after launching
        // their editors.
        ThreadUtils.scheduleTaskOnUiThread(1000, () -> hideSearchHeader());
    }

    private boolean isSearchHeaderShown() {
        // isShown is true only when the header and all its ancestors are visible, not just the
        // header itself.
        return getView(R.id.ly_main_search_header).isShown();
    }

    private void requestOverlayPermission() {
        // On Android 6.0 and above, without overlay permission, the settings page opens with
        // request code 100 and the method returns; onActivityResult later starts the service. In
        // every other case, including a missing settings page or an exception, the swipe service
        // starts directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(getApplicationContext())) {
                try {
                    Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION");
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivityForResult(intent, 100);
                        return;
                    }
                } catch (Exception e) {
                }
            }
        }
        SwipeEvents.toggleSwipeService(true);
    }

    private void updateToolbarVisibility() {
        // Example: in the bin with three notes, search and layout are hidden while clear and undo
        // show. In an empty bin all four are hidden.
        getView(R.id.iv_search).setVisibility(inRecycleBin ? View.GONE : View.VISIBLE);
        getView(R.id.iv_layout_change).setVisibility(inRecycleBin ? View.GONE : View.VISIBLE);
        // The icon shows the layout a tap switches to: grid mode shows the linear icon.
        getView(ImageView.class, R.id.iv_layout_change).setImageResource(isGridLayout() ? R.drawable.ic_layout_linear :
                R.drawable.ic_layout_grid);
        getView(R.id.iv_clear_recycler_bin).setVisibility((inRecycleBin && !noteList.isEmpty()) ? View.VISIBLE : View.GONE);
        getView(R.id.iv_undo).setVisibility((inRecycleBin && !noteList.isEmpty()) ? View.VISIBLE : View.GONE);
        getView(R.id.multiple_actions).setVisibility(!inRecycleBin ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Cases that return skip super.onActivityResult; only unmatched codes reach it.
        switch (requestCode) {
            case 100: {
                // Overlay permission is checked again one second after returning from settings.
                // When granted the swipe service starts; otherwise a denial toast is shown.
                ThreadUtils.scheduleTaskOnUiThread(1000, () -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (Settings.canDrawOverlays(MainActivity.this)) {
                            //有悬浮窗权限开启服务绑定 绑定权限
                            SwipeEvents.toggleSwipeService(true);
                        } else {
                            //没有悬浮窗权限
                            Toast.makeText(MainActivity.this, getString(R.string.permission_denied_txt), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                ThreadUtils.runOnUiThread(() -> {
                    // Same once-only first-permission step as the intro skip button, sharing the
                    // EVER_SHOW_FIRST_PERMISSION flag, so it runs at most once across both paths.
                    boolean everRequest = SharedPrefsHelper.getBoolean("EVER_SHOW_FIRST_PERMISSION", false);
                    if (!everRequest) {
                        if (!checkPermission()) {
                            checkOverlayPermissions();
                        }
                        SharedPrefsHelper.putBoolean("EVER_SHOW_FIRST_PERMISSION", true);
                    }
                });
                return;
            }
            case 1002:
                FlurryTracker.logEvent("perm - call - main", PermissionUtils.isCallPermissionAllowed() ? "success" : "fail");
                return;
            case 1020:// 动态权限申请结果回调
                boolean result = false;
                // Success needs both the returned extra set to true and the storage permissions
                // actually granted. A missing intent or extra counts as failure and shows the
                // denial toast.
                if (data != null && data.hasExtra("requested_permission")) {
                    if (data.getBooleanExtra("requested_permission", false) && checkPermission()) {
                        result = true;
                    }
                }
                if (!result) {
                    if (DebugConfig.enabled) {
                        Log.d("tag-permission", "动态权限申请失败！");
                    }
                    Toast.makeText(MainActivity.this, getString(R.string.permission_denied_txt),
                            Toast.LENGTH_SHORT).show();
                } else {
                    if (DebugConfig.enabled) {
                        Log.d("tag-permission", "动态权限申请成功！");
                    }
                }
                return;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showColorPicker() {
        ColorChooseDialog colorDialog = new ColorChooseDialog(
                this, noteAdapter.getSelectedNotes()
        );
        // Picking a color applies it, closes the dialog and leaves selection mode.
        colorDialog.setItemClickListener((position, itemView, data) -> {
            applyColorToSelected(data);
            colorDialog.dismiss();
            exitSelectionMode();
        }).show();
    }

    private void applyColorToSelected(int color) {
        List<Note> selectedNotes = noteAdapter.getSelectedNotes();
        if (!selectedNotes.isEmpty()) {
            boolean hasHandWriteBefore = false;
            // Example: two text notes and one drawing are selected and a color is picked. The two
            // text notes change, the drawing keeps its color, all three are saved, and the toast
            // explains the skipped drawing.
            for (Note note : selectedNotes) {
                // drawings keep their background color
                if (note.getType() == 3) {
                    hasHandWriteBefore = true;
                    continue;
                }
                note.setColor(color);
            }
            // The whole selected list is saved, including skipped drawings, whose color is
            // unchanged.
            NoteManager.getInstance().update(selectedNotes);
            noteAdapter.clearSelected();
            updateSelectionTitle();
            reloadNotes();
            if (hasHandWriteBefore) {
                ToastUtils.show(getString(R.string.hand_writing_dont_change_bg_color), Toast.LENGTH_SHORT);
            }
        }
    }

    private void confirmDeleteNotes() {
        final WarningDialog warningDialog = new WarningDialog(this);
        // Confirming moves the selected notes to the recycle bin through recycleNotes; permanent
        // deletion happens only from the bin.
        warningDialog.setContent(getString(R.string.delete_confirm_hint))
                .setCancel(getString(R.string.cancel_txt), v -> {
                    warningDialog.dismiss();
                })
                .setConfirm(getString(R.string.confirm_txt), v -> {
                    recycleSelectedNotes();
                    warningDialog.dismiss();
                    exitSelectionMode();
                }).show();
    }

    private void showAbout() {
        final InfoDialog infoDialog = new InfoDialog(this);
        infoDialog.setContent(buildAboutText())
                .setConfirm(getString(R.string.txt_ok), v -> {
                    infoDialog.dismiss();
                }).show();
    }

    private boolean isSelectionEmpty() {
        return noteAdapter.getSelectedNotes().isEmpty();
    }

    private void showSelectNoneHint() {
        ToastUtils.show(getString(R.string.select_none_not_hint), Toast.LENGTH_SHORT);
    }

    private void recycleSelectedNotes() {
        // An empty selection does nothing. Otherwise the notes are recycled, the selection is
        // cleared and the list reloads, which drops them from any non-bin view.
        List<Note> selectedNotes = noteAdapter.getSelectedNotes();
        if (!selectedNotes.isEmpty()) {
            NoteManager.getInstance().recycleNotes(selectedNotes);
            noteAdapter.clearSelected();
            updateSelectionTitle();
            reloadNotes();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Keep
    public void onLabelsUpdate(LabelsUpdateEvent labelsEvent) {
        // ThreadMode.MAIN delivers on the UI thread, so the adapter can be refreshed directly.
        reloadLabels();
    }

    /**
     * Handles note changes and reloads the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Keep
    public void onNotesUpdate(NotesUpdateEvent noteEvent) {
        // Unlike onScreenVisible, this reloads even during selection mode.
        reloadNotes();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled in priority order. A filtered view returns to all notes first. Then a
        // bin selection is cleared, an expanded create menu collapses, the search header closes
        // and selection mode ends. Only then does the exit dialog appear. Returning true consumes
        // the key, so back never finishes the activity directly.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (inFilteredView) {
                    inFilteredView = false;
                    inRecycleBin = false;
                    currentLabel = null;
                    filterType = 0;
                    setTitleText(getResources().getString(R.string.app_name));
                    reloadNotes();
                } else if (inRecycleBin && noteAdapter.getSelectedSize() > 0) {
                    noteAdapter.clearSelected();
                    noteAdapter.notifyDataSetChanged();
                    setTitleText(getString(R.string.txt_recycle_bin));
                } else if (floatingMenu.isExpanded()) {
                    floatingMenu.collapse();
                } else if (isSearchHeaderShown()) {
                    hideSearchHeader();
                } else if (isSelectionMode()) {
                    exitSelectionMode();
                } else {
                    showExitDialog();
                }
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void exitApp() {
        // finish runs first. The process exit is posted 500 ms later on the root view.
        finish();
        getRootView().postDelayed(() -> exitProcess(), 500);
    }

    private void exitProcess() {
        System.exit(0);
    }

    private String buildAboutText() {
        StringBuilder sb = new StringBuilder();
        try {
            sb.append(getString(R.string.app_sub_name)).append("\n");
            sb.append(String.format(getString(R.string.text_version), AppUtils.getVersionName(this))).append("\n");
            sb.append(String.format(getString(R.string.text_version_code), AppUtils.getVersionCode(this)));
        } catch (Exception e) {
        }
        return sb.toString();
    }

    public static void reStart(Context context) {
        // NEW_TASK with CLEAR_TASK discards the existing task and starts a fresh MainActivity as
        // its root. NEW_TASK also allows a non-activity context to start it.
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Created once by loadBannerAd and destroyed in onScreenDeinit.
     */
    AdLoader bannerAd;

    private void loadAds() {
        loadBannerAd();
        loadExitAd();
    }

    private void loadBannerAd() {
        // The loader is built only on first use, into ad_container; later calls reuse it and just
        // request another ad.
        if (bannerAd == null) {
            bannerAd = new AdLoader.AdLoaderBuilder()
                    .setContext(this)
                    .setContainer((ViewGroup) findViewById(R.id.ad_container))
                    .setAdmobLayoutResource(R.layout.ad_admob_banner)
                    .setLocation("MAIN_PAGE")
                    .build();
        }
        bannerAd.loadAd();
    }

    private void loadExitAd() {
        if (exitAd == null) {
            // Loading happens only when no exit ad is held and the server flag allows it. The ad
            // ids come from AdIdManager, falling back to the built-in defaults.
            if (ServerConfigLoader.getInstance().adConfig().en_ma_ex_ad) {
                String admobId = AdIdManager.getInstance().getAdId("EXIT_DIALOG", AdSource.AdType.Admob, AdIds.defaultAdmobId("EXIT_DIALOG"));
                String admobBannerId = AdIdManager.getInstance().getAdId("EXIT_DIALOG", AdSource.AdType.AdmobBanner, AdIds.defaultAdmobBannerId("EXIT_DIALOG"));
                MixAdLoader mixAdLoader = new MixAdLoader.Builder()
                        .setContext(MainActivity.this)
                        .setAdmobNativeId(admobId)
                        .setAdmobBannerId(admobBannerId)
                        .setAdmobBannerSize(new AdSize(300, 250))
                        .setLocation("EXIT_DIALOG")
                        .setFillListener(ad -> {
                            // Stores the filled ad for showExitDialog to attach.
                            exitAd = ad;
                        })
                        .setMixAdListener(() -> {
                            // Clears the held ad so the next loadExitAd call loads a fresh one.
                            exitAd = null;
                        })
                        .build();
                // Uses the AdMob network priority list, with the banner fallback sized 300 by 250.
                mixAdLoader.setDefaultPriority(AdNetworkConfig.admobNetworks);
                mixAdLoader.load();
            }
        }
    }

    private void showExitDialog() {
        final ExitDialog exitDialog = new ExitDialog(this);
        exitDialog.setContent(getString(R.string.confirm_to_exit))
                .setCancel(getString(R.string.cancel_txt), v -> {
                    exitDialog.dismiss();
                    // Cancelling the dialog starts a new exit ad load, which does nothing while an
                    // ad is still held.
                    loadExitAd();
                })
                .setConfirm(getString(R.string.text_exit_now), v -> {
                    exitDialog.dismiss();
                    exitApp();
                });
        // The ad is attached only when one is loaded and the server flag is still on; otherwise
        // the dialog shows without it.
        if (exitAd != null && ServerConfigLoader.getInstance().adConfig().en_ma_ex_ad) {
            exitDialog.showAd(exitAd);
            FlurryTracker.logEventWithSession("ad - show - exit");
        }
        exitDialog.show();

    }

    //判断当前 AudioRecord 是否赋予了录制权限
    private boolean hasRecordPermission() {
        // Checked both before requesting and again in onRequestPermissionsResult, so the dialog
        // only opens with the permission granted.
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    //未授权的话可以使用此方法获取
    private void requestRecordPermission() {
        // The result comes back through onRequestPermissionsResult under requestRecordAudio.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, requestRecordAudio);
    }

    private void openAudioRecordDialog() {
        try {
            audioRecordDialog = new AudioRecordDialog(this, true);
            // A finished recording's file path opens in the note editor as a Uri. Any failure
            // while building or showing the dialog is only printed.
            audioRecordDialog.setOnAudioRecordListener(path -> {
                AddEditNoteActivity.start(this, Uri.parse(path));
            });
            audioRecordDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * delete the audio files of the note
     */
    private void deleteAudioFiles(Note note) {
        // Null notes and empty content are skipped. Otherwise the audio paths parsed from the
        // content are deleted if the files exist. Any exception is printed, so clearing the bin
        // goes on to delete the database row.
        try {
            if (note == null)
                return;
            String content = note.getContent();
            if (!TextUtils.isEmpty(content)) {
                List<String> audioPaths = NoteContentParser.getContentAudioPaths(content);
                if (audioPaths != null && audioPaths.size() > 0)
                    for (String path : audioPaths) {
                        File file = new File(path);
                        if (file.exists())
                            file.delete();
                    }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When home is pressed while the record dialog is showing and the service reports recording, a
     * notification pointing at MainActivity is posted and the event is logged. Failures are only
     * printed.
     */
    public class HomePressHandler implements HomePressReceiver.HomeKeyListener {
        @Override
        public void onHomePressed() {
            try {
                if (audioRecordDialog != null && audioRecordDialog.isShowing()
                        && AudioRecordPlayService.recording) {
                    NotificationUtils.showAudioRecordNotify(MainActivity.this, MainActivity.class);
                    FlurryTracker.logEvent("audio - notify - show");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
