/*
 * Adds single selection to LabelAdapter by index: select and selectNone store the index and redraw
 * every row, and each bind paints the selected row grey and all others white. getSelectedLabel
 * maps that index back to a label from the inherited list, returning null for -1 or any index
 * outside the list.
 */
package color.notes.note.pad.book.reminder.app.ui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import color.notes.note.pad.book.reminder.app.R;
import color.notes.note.pad.book.reminder.app.model.dao.Label;
import color.notes.note.pad.book.reminder.app.ui.adapter.base.BaseViewHolder;

import java.util.List;

public class LabelSelectAdapter extends LabelAdapter {
    private int selectedPosition = -1;

    public LabelSelectAdapter(Context context, List<Label> labels) {
        super(context, labels);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Both branches set a background on every bind, so a recycled row never keeps an old
        // highlight.
        if (position == selectedPosition) {
            holder.getConvertView().setBackgroundColor(ContextCompat.getColor(context, R.color.color_DADADA));
        } else {
            holder.getConvertView().setBackgroundColor(ContextCompat.getColor(context, android.R.color.white));
        }
    }

    public void select(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public void selectNone() {
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    public Label getSelectedLabel() {
        return (selectedPosition >= 0 && selectedPosition < labels.size()) ?
                labels.get(selectedPosition) : null;
    }
}
