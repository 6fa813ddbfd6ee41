/*
 * Binds a caller-owned list of checklist items to RecyclerView rows, each with a drag handle, a
 * checkbox, an editable text field and a remove button. Checkbox toggles, text edits, drags and
 * removals all write straight into the list that getItems returns, so the caller reads the edited
 * checklist back from it. The mode chosen in the constructor decides whether the handle and remove
 * button show and whether the text can be edited. focusedPosition is the one piece of state shared
 * across rows: focusItem or a focus change sets it, and the next bind of that row takes focus and
 * shows its remove button. Drags start only after setItemTouchHelper has been called.
 */
package color.notes.note.pad.book.reminder.app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import color.notes.note.pad.book.reminder.app.R;
import color.notes.note.pad.book.reminder.app.note.NoteContentParser.ChecklistItem;
import color.notes.note.pad.book.reminder.app.ui.adapter.base.BaseViewHolder;
import color.notes.note.pad.book.reminder.app.ui.adapter.base.OnItemClickListener;
import color.notes.note.pad.book.reminder.app.ui.drag.ItemMoveListener;
import color.notes.note.pad.book.reminder.app.ui.drag.ItemSelectionListener;
import color.notes.note.pad.book.reminder.app.utils.debug.DebugConfig;
import color.notes.note.pad.book.reminder.app.utils.thread.ThreadUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChecklistAdapter extends RecyclerView.Adapter<ChecklistAdapter.ChecklistViewHolder>
        implements ItemMoveListener {

    /**
     * Browseable hides the drag handle and remove button and disables the text field; Editable
     * shows them and turns on the focus handling in onBindViewHolder.
     */
    public enum EditMode {
        Browseable,
        Editable
    }

    /**
     * Called after a checkbox toggle has already been written into its item, with the row's
     * current adapter position and root view.
     */
    public interface OnStateChangeListener {
        void onStateChanged(int position, View view, boolean oldChecked, boolean newChecked);
    }

    static class ChecklistViewHolder extends BaseViewHolder implements ItemSelectionListener {
        ChecklistViewHolder(Context context, View view) {
            super(context, view);
        }

        @Override
        public void onItemSelected() {
        }

        @Override
        public void onItemClear() {
        }
    }

    /**
     * Index of the row whose text field should take focus on its next bind, or -1 for none; set by
     * focusItem and by focus changes, and reset to -1 after a removal.
     */
    private int focusedPosition = -1;
    private Context context;
    private EditMode mode = EditMode.Editable;
    /**
     * Mutated in place by toggles, edits, swaps and removals; a null list passed to the
     * constructor is replaced by an empty ArrayList.
     */
    private List<ChecklistItem> items;
    private OnStateChangeListener stateChangeListener;
    private ItemTouchHelper itemTouchHelper;
    private OnItemClickListener<ChecklistItem> itemClickListener;

    public ChecklistAdapter(List<ChecklistItem> items, boolean editable, Context context) {
        this.items = (items == null) ? new ArrayList<ChecklistItem>() : items;
        this.context = context;
        this.mode = (editable) ? EditMode.Editable : EditMode.Browseable;
    }

    public void setOnStateChangeListener(OnStateChangeListener l) {
        stateChangeListener = l;
    }

    public List<ChecklistItem> getItems() {
        return items;
    }

    public void setItemTouchHelper(ItemTouchHelper itemTouchHelper) {
        this.itemTouchHelper = itemTouchHelper;
    }

    @Override
    public ChecklistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_checklist_view, parent, false);
        return new ChecklistViewHolder(context, view);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(final ChecklistViewHolder holder, final int position) {
        // Captured by every listener below, so each listener acts on the item bound at this
        // moment.
        final ChecklistItem item = items.get(position);

        ImageView handle = holder.getView(R.id.iv_drag_handle);
        handle.setVisibility(mode == EditMode.Browseable ? View.GONE : View.VISIBLE);
        holder.getView(R.id.iv_drag_handle).setOnTouchListener((View v, MotionEvent event) -> {
            // A drag starts only on touch-down, only for an item with text, and only once a helper
            // is set; returning false lets the touch carry on to other handlers.
            if ((event.getActionMasked() == MotionEvent.ACTION_DOWN) &&
                    !TextUtils.isEmpty(item.text) && itemTouchHelper != null) {
                itemTouchHelper.startDrag(holder);
            }
            return false;
        });

        // checkbox
        CheckBox checkBox = holder.getView(R.id.cb_checklist);
        // Clearing the listener first means restoring a recycled row's checked state does not run
        // the previous bind's handler and write into the item it belonged to.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(item.checked);
        checkBox.setOnCheckedChangeListener((button, newState) -> {
            boolean oldState = item.checked;
            if (DebugConfig.enabled) {
                Log.v("checklist", "old: " + oldState + ", new: " + newState);
            }
            item.checked = newState;
            // The row is rebound so the strike-through and text colour follow the new state;
            // getAdapterPosition gives the row's current index even if the bound position is stale
            // after moves or removals.
            ThreadUtils.runOnUiThread(() -> ChecklistAdapter.this.notifyItemChanged(holder.getAdapterPosition()));
            if (stateChangeListener != null) {
                stateChangeListener.onStateChanged(holder.getAdapterPosition(), holder.getConvertView(), oldState, newState);
            }
        });

        // content
        final TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit is copied into the item at once, so item.text is current without a
                // separate save step.
                item.text = s.toString();
            }
        };

        // close
        final View closeView = holder.getView(R.id.iv_close);
        // Initial visibility by mode; in Editable mode the focus branch below overrides it with
        // VISIBLE or INVISIBLE.
        closeView.setVisibility(mode != EditMode.Browseable ? View.VISIBLE : View.GONE);
        closeView.setOnClickListener(v -> {
            ThreadUtils.runOnUiThread(() -> {
                // The index is read when the click runs, so the item now in that row is removed.
                // Example: removing row 1 of 4 leaves 3 items, and 1 != 3, so rows 1 and 2 are
                // notified as changed.
                int current = holder.getAdapterPosition();
                items.remove(current);
                notifyItemRemoved(current);

                // When the removed row was the last one, current equals the new size and no later
                // rows exist to refresh.
                if (current != items.size()) {
                    notifyItemRangeChanged(current, items.size() - current);
                }

                // rebind every row
                notifyDataSetChanged();
                // Cleared because the remembered index may now point at a different item.
                focusedPosition = -1;
                closeView.setOnClickListener(null);
            });
        });

        EditText editText = holder.getView(R.id.edt_checklist);
        editText.setEnabled(mode != EditMode.Browseable);
        // The previous bind's watcher is kept in the tag and detached here; otherwise a recycled
        // field would keep writing its text into the old item as well.
        if (editText.getTag() != null && editText.getTag() instanceof TextWatcher) {
            editText.removeTextChangedListener((TextWatcher) editText.getTag());
        }
        editText.addTextChangedListener(textWatcher);
        editText.setTag(textWatcher);
        // Checked items are struck through and drawn in a dimmer colour; unchecked ones get plain
        // black text.
        editText.setPaintFlags(item.checked ? Paint.STRIKE_THRU_TEXT_FLAG : 0);
        editText.setTextColor(item.checked ? ContextCompat.getColor(context, R.color.color_89000000) : Color.BLACK);

        if (isEditable()) {
            // INVISIBLE rather than GONE on unfocused rows keeps the remove button's space, so
            // rows do not shift when focus moves.
            if (position == focusedPosition) {
                editText.requestFocus();
                // Posted so it runs after setText further down, placing the cursor after the new
                // text rather than the old.
                editText.post(() -> editText.setSelection(editText.length()));
                closeView.setVisibility(View.VISIBLE);
            } else {
                editText.clearFocus();
                closeView.setVisibility(View.INVISIBLE);
            }

            // Records the row's current index on both gaining and losing focus.
            editText.setOnFocusChangeListener((view, hasFocus) -> {
                closeView.setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE);
                focusedPosition = holder.getAdapterPosition();
            });
        }

        // The new watcher is already attached, so this also writes the same text back into the
        // item.
        editText.setText(items.get(position).text);

        holder.getConvertView().setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(position, v, item);
            }
        });

        holder.setChecked(R.id.cb_checklist, item.checked);
    }

    private boolean isEditable() {
        return EditMode.Editable == mode;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        Collections.swap(items, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onItemDismiss(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Only records the index; it takes effect when that row is next bound.
     */
    public void focusItem(int position) {
        focusedPosition = position;
    }
}
