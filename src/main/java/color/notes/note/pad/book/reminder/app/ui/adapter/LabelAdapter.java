/*
 * Lists labels as menu rows, each with the fixed label icon and the label's text. A tap on a row
 * goes to an optional listener with the position, the view and the Label. Views are set through
 * BaseViewHolder helpers keyed by view id, and rows are inflated with the context given to the
 * constructor.
 */
package color.notes.note.pad.book.reminder.app.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import color.notes.note.pad.book.reminder.app.R;
import color.notes.note.pad.book.reminder.app.model.dao.Label;
import color.notes.note.pad.book.reminder.app.ui.adapter.base.BaseViewHolder;
import color.notes.note.pad.book.reminder.app.ui.adapter.base.OnItemClickListener;

import java.util.List;

public class LabelAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    protected List<Label> labels;
    protected Context context;
    protected OnItemClickListener<Label> itemClickListener;

    public void setOnItemClickListener(OnItemClickListener<Label> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public LabelAdapter(Context context, List<Label> labels) {
        this.labels = labels;
        this.context = context;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.layout_item_menu, parent, false);
        return BaseViewHolder.createViewHolder(context, convertView);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, final int position) {
        // labels.get(position) runs when the tap happens, so it reads the list as it is at that
        // moment, using the position captured at bind time.
        holder.getConvertView().setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(position, v, labels.get(position));
            }
        });
        holder.setImageResource(R.id.iv_item_ic, R.drawable.ic_label);
        holder.setText(R.id.tv_item_txt, labels.get(position).getLabel());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return null == this.labels ? 0 : labels.size();
    }

}
