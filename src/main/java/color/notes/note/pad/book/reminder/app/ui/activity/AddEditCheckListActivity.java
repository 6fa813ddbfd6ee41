/*
 * Edits a checklist note. init loads the note and label named by the intent extras, then sets the
 * title, color, date and toolbar listeners. It then builds a row list that shares one mutable list
 * with EditChecklistAdapter. A row is appended only when the list is empty or the last row already
 * has text, and a new note starts with one empty row and the keyboard up. getNoteTitle and
 * getContent supply the title and the adapter's items serialized by NoteContentParser.
 */
package color.notes.note.pad.book.reminder.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import color.notes.note.pad.book.reminder.app.R;
import color.notes.note.pad.book.reminder.app.db.LabelRepository;
import color.notes.note.pad.book.reminder.app.db.NoteManager;
import color.notes.note.pad.book.reminder.app.note.NoteContentParser;
import color.notes.note.pad.book.reminder.app.ui.adapter.EditChecklistAdapter;
import color.notes.note.pad.book.reminder.app.ui.drag.ItemTouchCallback;
import color.notes.note.pad.book.reminder.app.utils.DateFormatUtils;
import color.notes.note.pad.book.reminder.app.utils.PreferencesUtils.SharedPrefsHelper;

import java.util.ArrayList;
import java.util.List;

public class AddEditCheckListActivity extends BaseNoteActivity implements
        View.OnClickListener{

    private RecyclerView recyclerView;
    private EditChecklistAdapter adapter;
    private List<NoteContentParser.ChecklistItem> checklist;
    private AppCompatEditText titleEdit;

    public static void start(Context context, long noteId, long labelId) {
        Intent intent = new Intent(context, AddEditCheckListActivity.class);
        intent.putExtra("noteId", noteId);
        intent.putExtra("labelId", labelId);
        context.startActivity(intent);
    }

    @Override
    public boolean isAutoSave() {
        return true;
    }

    @Override
    protected void init() {
        titleEdit = findViewById(R.id.edt_title);

        // -1 marks an absent extra, so only a real id causes a lookup and a new note leaves note
        // unset.
        long id = getIntent().getLongExtra("noteId",-1L);
        long labelId=getIntent().getLongExtra("labelId",-1L);
        if (id!= -1L){
            note = NoteManager.getInstance().queryUniqueByKey(id);
        }
        if (labelId!=-1L){
            label=LabelRepository.getInstance().queryById(labelId);
        }
        // An existing note keeps its own color and shows the trash button. A new note has nothing
        // to delete, so the button is hidden.
        if(note != null) {
            titleEdit.setText(note.getTitle());
            titleEdit.clearFocus();
            color=note.getColor();
            getView(R.id.iv_trash).setVisibility(View.VISIBLE);
        }
        else {
            // The saved theme color is used, with the yellow theme color as the fallback when the
            // preference has never been written.
            color=SharedPrefsHelper.getInt("CURRENT_THEME_COLOR",getResources().getColor(R.color.note_theme_yellow));
            getView(R.id.iv_trash).setVisibility(View.GONE);
        }
        // An existing note shows its creation date, while a new note shows the current time.
        String date = note != null ?
                DateFormatUtils.getDateTimeFormat(note.getCreateDate()) :
                DateFormatUtils.getCurrentTimeFormat();
        ((TextView) getView(R.id.tv_date)).setText(date);


        getView(R.id.iv_confirm).setOnClickListener(this);
        getView(R.id.iv_back).setOnClickListener(this);
        getView(R.id.iv_palette).setOnClickListener(this);
        getView(R.id.iv_label).setOnClickListener(this);
        getView(R.id.iv_trash).setOnClickListener(this);
        getView(R.id.ly_add_item).setOnClickListener(this);
        getView(R.id.iv_reminder).setOnClickListener(this);
        getView(R.id.iv_share).setOnClickListener(this);
        getView(R.id.iv_mark).setOnClickListener(this);

        // Must run before addNewItem, which reads both checklist and recyclerView created here.
        initRecyclerView();
        if(note == null) {
            addNewItem();
            // Posted so the soft input mode is set after the pending layout pass, keeping the
            // keyboard up for the first empty row.
            recyclerView.post(() -> getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE));
        }
    }

    @Override
    protected int getType() {
        return 2;
    }


    private void initRecyclerView() {
        if(note != null) {
            // The stored content is parsed into items. The same list object goes to the adapter,
            // so items later added to checklist here are the adapter's items too.
            checklist = NoteContentParser.convertToChecklist(note.getContent());
        }
        else {
            //add new info
            checklist = new ArrayList<>();
        }
        int margin = getResources().getDimensionPixelOffset(R.dimen.margin_medium);
        adapter = new EditChecklistAdapter(checklist, this);
        recyclerView = (RecyclerView) getView(R.id.rv_check_list);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Adds a medium margin above every row, the first row included.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.top=margin;
            }
        });
        // The touch helper is given to the adapter and attached to the list, so rows react to drag
        // and swipe gestures as ItemTouchCallback defines them.
        ItemTouchCallback callback = new ItemTouchCallback(adapter);
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        adapter.setItemTouchHelper(touchHelper);
        touchHelper.attachToRecyclerView(recyclerView);

        recyclerView.setAdapter(adapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_edit_checklist;
    }

    @Override
    protected String getContent() {
        return NoteContentParser.getChecklistText(adapter.getItems());
    }

    @Override
    protected String getNoteTitle() {
        return titleEdit.getText().toString();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            // The editor closes only when insertOrUpdateNote returns true. If it throws, the trace
            // is printed and the editor still closes. On false it stays open.
            case R.id.iv_confirm:
                try {
                    if (insertOrUpdateNote()){
                        onBackPressed();
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                    onBackPressed();
                }
                break;
            case R.id.iv_palette:
                showColorChooseDialog();
                break;
            case R.id.iv_label:
                showLabelDialog();
                break;
            case R.id.iv_trash:
                showDeleteConfirmDialog(getString(R.string.delete_confirm_hint));
                break;
            case R.id.ly_add_item:
                addNewItem();
                break;
            case R.id.iv_reminder:
                showReminderSettingDialog();
                break;
            case R.id.iv_share:
                toShare();
                break;
            case R.id.iv_mark:
                switchMark();
            break;
        }
    }

    /**
     * Treats the keyboard as showing when the visible frame ends above two thirds of the window
     * height. For example, with height 1800 the line is 1200, so a visible bottom of 1000 gives
     * 200 > 0 and counts as showing, while 1800 gives -600 and does not.
     */
    private boolean isKeyboardShowing() {
        int screenHeight = getWindow().getDecorView().getHeight();
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int heightDifference = screenHeight * 2/3 - rect.bottom;
        return heightDifference > 0;
    }

    private void addNewItem() {
        // This prevents piling up blank rows: tapping add while the last row is still empty does
        // nothing.
        if(checklist.isEmpty() || !TextUtils.isEmpty(checklist.get(checklist.size() -1).text)) {
            recyclerView.post(() -> showSoftKeyboard());
            // Already on the UI thread, so this runs at once. After the add, the new row's index
            // is size - 1, so with 3 existing items the new one lands at index 3, and that index
            // goes to focusItem and the insert notification.
            runOnUiThread(() -> {
                checklist.add(checklist.size(), new NoteContentParser.ChecklistItem());
                adapter.focusItem(checklist.size() - 1);
                adapter.notifyItemInserted(checklist.size() - 1);
            });
        }
        //if last item text is empty ,then do nothing
    }

    private void showSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // toggleSoftInput would close a keyboard that is already open, so it is called only when
        // the keyboard is judged hidden.
        if (imm!=null&&!isKeyboardShowing()){
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
