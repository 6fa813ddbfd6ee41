/*
 * Shows labels as editable rows backed by the caller's list. Focusing a row swaps its icons into
 * edit mode. The right icon then saves non-empty text, and the left icon deletes the label. Both
 * changes go to LabelRepository, and a LabelsUpdateEvent is posted on EventBus. When a row is
 * unfocused, tapping the right icon only focuses it.
 */
package color.notes.note.pad.book.reminder.app.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import color.notes.note.pad.book.reminder.app.R;
import color.notes.note.pad.book.reminder.app.db.LabelRepository;
import color.notes.note.pad.book.reminder.app.model.dao.Label;
import color.notes.note.pad.book.reminder.app.model.entity.LabelsUpdateEvent;
import color.notes.note.pad.book.reminder.app.ui.adapter.base.BaseViewHolder;
import color.notes.note.pad.book.reminder.app.utils.ToastUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LabelEditAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private Context context;
    private List<Label> labels;

    public LabelEditAdapter(Context context, List<Label> labels){
        this.context=context;
        this.labels=labels;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return BaseViewHolder.createViewHolder(context,
                parent, R.layout.item_edit_label);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        EditText editText=holder.getView(R.id.tv_item_txt);
        editText.setText(labels.get(position).getLabel());
        // Places the cursor after the label text, so editing starts at the end.
        editText.setSelection(labels.get(position).getLabel().length());
        // Focus drives the row's look: delete and confirm icons with visible dividers while
        // editing, and label and edit icons with hidden but space-keeping dividers otherwise.
        editText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus){
                holder.setImageResource(R.id.iv_item_ic,R.drawable.ic_delete);
                holder.setImageResource(R.id.iv_item_right_ic,R.drawable.ic_confirm_grey);
            }else {
                holder.setImageResource(R.id.iv_item_ic,R.drawable.ic_label);
                holder.setImageResource(R.id.iv_item_right_ic,R.drawable.ic_edit);
            }
            holder.setVisibleWithInvisible(R.id.bottom_divider,hasFocus);
            holder.setVisibleWithInvisible(R.id.top_divider,hasFocus);
        });
        // The same icon acts as an edit button or a save button depending on focus. An empty name
        // is refused with a toast and the row stays in edit mode.
        holder.setOnClickListener(R.id.iv_item_right_ic,v -> {
            if (editText.hasFocus()){
                String txt=editText.getText().toString();
                if (!TextUtils.isEmpty(txt)){
                    Label label=labels.get(position);
                    label.setLabel(txt);
                    editText.clearFocus();
                    LabelRepository.getInstance().update(label);
                    EventBus.getDefault().post(new LabelsUpdateEvent());
                }else {
                    ToastUtils.show("label can not be null", Toast.LENGTH_SHORT);
                }
            }else {
               editText.requestFocus();
            }
        });
        // Delete works only while the row is being edited. The label is removed from the shared
        // list in place, and then from the repository.
        holder.setOnClickListener(R.id.iv_item_ic,v -> {
            if (editText.hasFocus()){
                Label label=labels.get(position);
                labels.remove(label);
                editText.clearFocus();
                //data
                LabelRepository.getInstance().delete(label);
                EventBus.getDefault().post(new LabelsUpdateEvent());
                //view
                notifyItemRemoved(position);
                // Listeners capture position at bind time, so every row is rebound after a removal
                // to keep each captured index matching the shrunken list.
                notifyItemRangeChanged(0, getItemCount());
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return labels==null?0:labels.size();
    }
}
