/*
 * Lists exported files with their name and last-modified time. In selection mode each row also
 * shows a checkbox whose image follows the entry's selected flag. Taps and long presses go to
 * optional listeners with the position, the row view and the entry; the adapter never changes
 * selection itself. Selection mode is a plain flag read during binding, so after
 * setSelectedStatus, or after changing selected flags, the caller must rebind the rows for the
 * change to show.
 */
package color.notes.note.pad.book.reminder.app.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import color.notes.note.pad.book.reminder.app.R;
import color.notes.note.pad.book.reminder.app.model.FileEntry;
import color.notes.note.pad.book.reminder.app.ui.adapter.base.OnItemClickListener;
import color.notes.note.pad.book.reminder.app.ui.adapter.base.OnItemLongClickListener;
import color.notes.note.pad.book.reminder.app.utils.DateFormatUtils;

import java.util.List;

public class ExportDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private boolean selectionMode = false;
    private List<FileEntry> exportFiles;
    private OnItemClickListener<FileEntry> itemClickListener;
    private OnItemLongClickListener<FileEntry> longPressListener;
    /**
     * The list is kept by reference, so changes to it and to the entries' selected flags appear at
     * the next bind.
     */
    public ExportDataAdapter(List<FileEntry> exportFiles) {
        this.exportFiles =exportFiles;
    }
    public void setOnItemClickListener(OnItemClickListener<FileEntry> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
    public void setOnLongPressListener(OnItemLongClickListener<FileEntry> longPressListener) {
        this.longPressListener = longPressListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View v = inflater.inflate(R.layout.grid_item_export_data, viewGroup, false);
        return new ExportDataViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ExportDataViewHolder) {
            ExportDataViewHolder viewHolder = (ExportDataViewHolder) holder;
            final FileEntry item = exportFiles.get(position);
            viewHolder.nameText.setText(item.name);
            viewHolder.timeText.setText(DateFormatUtils.getDateTimeFormat(item.lastModified));
            // Listeners are set again on every bind, so a recycled row reports the entry it now
            // shows, at the position captured when it was bound.
            viewHolder.rootView.setOnClickListener(v -> {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, v, item);
                }
            });
            // Returning true consumes the long press even when no listener is set, so a plain
            // click does not fire as well.
            viewHolder.rootView.setOnLongClickListener(v -> {
                if (longPressListener != null) {
                    longPressListener.onItemLongClick(position, v, item);
                }
                return true;
            });

            // Outside selection mode the checkbox is GONE and takes no space. Inside it, the icon
            // is chosen from item.selected at each bind.
            if (selectionMode) {
                viewHolder.checkBox.setVisibility(View.VISIBLE);
                if (item.selected) {
                    viewHolder.checkBox.setImageResource(R.drawable.ic_checkbox_blue_selected);
                } else {
                    viewHolder.checkBox.setImageResource(R.drawable.ic_checkbox_blue_unselected);
                }
            } else {
                viewHolder.checkBox.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return exportFiles == null ? 0 : exportFiles.size();
    }

    /**
     * Stops at the first selected entry. Returns false for a null or empty list, or when no entry
     * is selected.
     */
    public  boolean hasSelectItem(){
        boolean hasSelected = false;
        if(exportFiles!=null){
            for (FileEntry d : exportFiles){
                if(d.selected){
                    hasSelected = true;
                    break;
                }
            }
        }
        return hasSelected;
    }

    public boolean isSelectedStatus() {
        return selectionMode;
    }

    /**
     * Only stores the flag; rows already on screen keep their old checkbox state until they are
     * rebound.
     */
    public void setSelectedStatus(boolean selectedStatus) {
        this.selectionMode = selectedStatus;
    }

    private static class ExportDataViewHolder extends RecyclerView.ViewHolder {
        private  TextView nameText;
        private TextView timeText;
        private ImageView checkBox;
        private View rootView;

        /**
         * Finds the row's views once, so binding does not repeat the findViewById lookups.
         */
        ExportDataViewHolder(View v) {
            super(v);
            rootView = v;
            nameText = v.findViewById(R.id.tv_name);
            timeText = v.findViewById(R.id.tv_time);
            checkBox = v.findViewById(R.id.iv_checkbox);
        }
    }
}
