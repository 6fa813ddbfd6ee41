/*
 * Shows a note's checklist as a reorderable list and converts between that list and the note text.
 * initView inflates the layout, then builds the RecyclerView, its adapter and a drag helper.
 * setContent parses text into the items list, and getContent turns the adapter's items back into
 * text. Row state changes travel from the adapter to the listener set here. When the autoAddItem
 * attribute is true, an add-row area appends blank rows and raises the keyboard.
 */
package color.notes.note.pad.book.reminder.app.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import color.notes.note.pad.book.reminder.app.R;
import color.notes.note.pad.book.reminder.app.note.NoteContentParser;
import color.notes.note.pad.book.reminder.app.ui.adapter.ChecklistAdapter;
import color.notes.note.pad.book.reminder.app.ui.drag.ItemTouchCallback;
import color.notes.note.pad.book.reminder.app.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class CheckListView extends FrameLayout {

    private RecyclerView recyclerView;
    /**
     * Handed to the adapter in setupList; setContent and clearContent change this same list in
     * place instead of replacing it, then notify the adapter.
     */
    private List<NoteContentParser.ChecklistItem> items;
    private ChecklistAdapter adapter;
    private String content;
    /**
     * Read from the autoAddItem styleable attribute; stays false when no attributes are given.
     */
    private boolean autoAddItem = false;
    /**
     * Receives the adapter's state changes with the row view dropped; while null, those changes
     * are ignored.
     */
    OnStateChangeListener listener;

    public CheckListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public CheckListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    public void initView(Context context, AttributeSet attrs) {
        FrameLayout root = (FrameLayout) inflate(getContext(), R.layout.layout_checklist_view, null);
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CheckListView);
            autoAddItem = ta.getBoolean(R.styleable.CheckListView_autoAddItem, false);
            ta.recycle();
        }
        // Must come before setupList, whose findViewById for the RecyclerView searches this view's
        // children and finds nothing until the inflated root is attached.
        addView(root);
        setupList(context);
        // With autoAddItem, one blank row is queued at start; otherwise the add-row area is
        // hidden, though setupAddButton still gives it a click handler.
        if (autoAddItem) {
            addEmptyItem();
        } else {
            findViewById(R.id.ly_add_item).setVisibility(GONE);
        }
        setupAddButton();
    }

    private void setupList(Context context) {
        // setupList runs only from initView, before content has been set, so the list starts empty
        // and text arrives later through setContent.
        if (!TextUtils.isEmpty(content)) {
            items = NoteContentParser.convertToChecklist(content);
        } else {
            items = new ArrayList<>();
        }

        final int margin = getResources().getDimensionPixelOffset(R.dimen.dimen_small_margin);
        adapter = new ChecklistAdapter(items, autoAddItem, context);
        adapter.setOnStateChangeListener((pos, view, checked, fromUser) -> {
            if (listener != null) {
                listener.onStateChanged(pos, checked, fromUser);
            }
        });
        recyclerView = findViewById(R.id.rv_check_list);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Every row, the first one included, gets the small margin above it.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.top = margin;
            }
        });

        ItemTouchCallback callback = new ItemTouchCallback(adapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        adapter.setItemTouchHelper(itemTouchHelper);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);
    }
    
    public void setContent(String content) {
        this.content = content;
        items.clear();
        items.addAll(NoteContentParser.convertToChecklist(this.content));
        // The last parsed row is asked to take focus before the full refresh.
        adapter.focusItem(items.size()-1);
        adapter.notifyDataSetChanged();
    }

    public void clearContent() {
        this.content = "";
        items.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds the text from adapter.getItems() rather than from the local items field.
     */
    public String getContent() {
        return NoteContentParser.getChecklistText(adapter.getItems());
    }

    private void setupAddButton() {
        findViewById(R.id.ly_add_item).setOnClickListener(v -> {
            addEmptyItem();
        });
    }

    private void addEmptyItem() {
        // A blank row is added only when the list is empty or its last row has text, so repeated
        // taps never stack empty rows. Both steps are posted to the RecyclerView's queue and run
        // in posting order: first the keyboard, then the append, the focus request and the insert
        // notification.
        if (items.isEmpty() || !TextUtils.isEmpty(items.get(items.size()-1).text)) {
            recyclerView.post(() -> showKeyboard());
            recyclerView.post(() -> {
                items.add(items.size(), new NoteContentParser.ChecklistItem());
                adapter.focusItem(items.size() - 1);
                adapter.notifyItemInserted(items.size() - 1);
            });
        }
    }

    private void showKeyboard() {
        InputMethodManager inputManager = (InputMethodManager)
                getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the current keyboard state. It is only called when
        // isKeyboardShown returns false.
        if (inputManager != null && !isKeyboardShown()) {
            inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private boolean isKeyboardShown() {
        int dh = DeviceUtils.getScreenHeight();
        Rect r = new Rect();
        getWindowVisibleDisplayFrame(r);
        // Treats the keyboard as shown when the visible frame ends above two thirds of the screen
        // height. For a 1920-pixel screen the limit is 1920*2/3 = 1280, so a bottom of 1100 counts
        // as shown and a bottom of 1920 as hidden. Multiplying before dividing keeps integer
        // truncation small.
        int dVisibleArea = dh * 2 / 3;
        return dVisibleArea > r.bottom;
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the row index, the new checked state and whether the user made the change, as
     * passed on by the adapter.
     */
    public interface OnStateChangeListener {
        void onStateChanged(int position, boolean checked, boolean fromUser);
    }
}
