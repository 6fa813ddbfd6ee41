/*
 * Binds a caller-owned list of checklist items to always-editable rows with a checkbox, text
 * field, remove button and drag handle, writing every toggle, edit, drag and removal back into the
 * list that getItems returns. focusedPosition records which row should take focus and show its
 * remove button on its next bind; focusItem sets it ahead of a bind, focus changes update it and
 * removals reset it. Each text field stores its current watcher in its tag so a rebind can detach
 * it. Drags start only after setItemTouchHelper has been called.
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import color.notes.note.pad.book.reminder.app.R;
import color.notes.note.pad.book.reminder.app.note.NoteContentParser.ChecklistItem;
import color.notes.note.pad.book.reminder.app.ui.adapter.base.BaseViewHolder;
import color.notes.note.pad.book.reminder.app.ui.adapter.base.OnItemClickListener;
import color.notes.note.pad.book.reminder.app.ui.drag.ItemMoveListener;
import color.notes.note.pad.book.reminder.app.ui.drag.ItemSelectionListener;
import color.notes.note.pad.book.reminder.app.utils.thread.ThreadUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EditChecklistAdapter extends RecyclerView.Adapter<EditChecklistAdapter.EditChecklistViewHolder>
        implements ItemMoveListener {

    static class EditChecklistViewHolder extends BaseViewHolder implements ItemSelectionListener {
        EditChecklistViewHolder(Context context, View view) {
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
     * Index of the row to focus on its next bind, or -1 for none.
     */
    private int focusedPosition = -1;
    private Context context;
    private List<ChecklistItem> items;
    private ItemTouchHelper itemTouchHelper;
    private OnItemClickListener<ChecklistItem> itemClickListener;

    public EditChecklistAdapter(List<ChecklistItem> items, Context context) {
        // A null list becomes an empty ArrayList, so getItemCount and the listeners never see
        // null.
        this.items = (items == null) ? new ArrayList<ChecklistItem>() : items;
        this.context = context;
    }

    public List<ChecklistItem> getItems() {
        return items;
    }

    public void setItemTouchHelper(ItemTouchHelper itemTouchHelper) {
        this.itemTouchHelper = itemTouchHelper;
    }

    @Override
    public EditChecklistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_edit_checklist, parent, false);
        return new EditChecklistViewHolder(context, view);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(final EditChecklistViewHolder holder, final int position) {
        final ChecklistItem item = items.get(position);
        EditText editText = holder.getView(R.id.edt_checklist);
        CheckBox checkBox = holder.getView(R.id.cb_checklist);
        final View closeView = holder.getView(R.id.iv_close);

        // checkbox: the old listener is cleared first, so a recycled row's handler can't write
        // this state into the item it was bound to before.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(item.checked);
        // Removed after its first call, so each bind reacts to at most one toggle until the row
        // is rebound.
        checkBox.setOnCheckedChangeListener((button, newState) -> {
            item.checked = newState;
            // Rebinding the row updates the strike-through and colour and also attaches a fresh
            // one-shot listener.
            ThreadUtils.runOnUiThread(() -> EditChecklistAdapter.this.notifyItemChanged(holder.getAdapterPosition()));
            checkBox.setOnCheckedChangeListener(null);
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
                // Each edit goes straight into the item, so item.text is always current.
                item.text = s.toString();
            }
        };

        // Detaches the watcher from the previous bind so a recycled field stops writing into its
        // old item.
        if (editText.getTag() != null && editText.getTag() instanceof TextWatcher) {
            editText.removeTextChangedListener((TextWatcher) editText.getTag());
        }
        editText.addTextChangedListener(textWatcher);
        editText.setTag(textWatcher);
        editText.setPaintFlags(item.checked ? Paint.STRIKE_THRU_TEXT_FLAG : 0);
        editText.setTextColor(item.checked ? ContextCompat.getColor(context, R.color.color_89000000) : Color.BLACK);

        // Only the remembered row takes focus; INVISIBLE on the others keeps the remove button's
        // space, so rows do not shift.
        if (position == focusedPosition) {
            editText.requestFocus();
            holder.getView(R.id.iv_close).setVisibility(View.VISIBLE);
        } else {
            editText.clearFocus();
            holder.getView(R.id.iv_close).setVisibility(View.INVISIBLE);
        }

        holder.getConvertView().setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(position, v, item);
            }
        });

        // Records the row's current index on both gaining and losing focus.
        editText.setOnFocusChangeListener((view, hasFocus) -> {
            holder.getView(R.id.iv_close).setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE);
            focusedPosition = holder.getAdapterPosition();
        });

        // The new watcher is already attached, so this writes the same text back into the item.
        editText.setText(items.get(position).text);
        holder.getView(R.id.iv_drag_handle).setOnTouchListener((View v, MotionEvent event) -> {
            // Dragging starts only on touch-down, only for an item with text, and only once a
            // helper is set; returning false passes the touch on.
            if ((event.getActionMasked() == MotionEvent.ACTION_DOWN) &&
                    !TextUtils.isEmpty(item.text) && itemTouchHelper != null) {
                itemTouchHelper.startDrag(holder);
            }
            return false;
        });

        closeView.setOnClickListener(v -> {
            ThreadUtils.runOnUiThread(() -> {
                // The index is read when the click runs. Example: removing row 2 of 3 leaves 2
                // items, current equals size, so no range refresh is sent.
                int current = holder.getAdapterPosition();
                items.remove(current);
                notifyItemRemoved(current);

                if (current != items.size()) {
                    notifyItemRangeChanged(current, items.size() - current);
                }

                // rebind every row
                notifyDataSetChanged();
                // Cleared because the stored index may now name another item.
                focusedPosition = -1;
                closeView.setOnClickListener(null);
            });
        });

        holder.setChecked(R.id.cb_checklist, item.checked);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Swaps the two entries rather than shifting the range between them, so order holds only
        // for adjacent positions.
        Collections.swap(items, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onItemDismiss(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }


    /**
     * Only stores the index; it applies when that row is next bound.
     */
    public void focusItem(int position) {
        focusedPosition = position;
    }
}
