/*
 * Renders notes as cards in one of two layouts, filling the title, a content preview, the reminder
 * marker, the first image, an audio marker and the label, then colouring the card by the note's
 * colour or by a highlight when the note is selected. Selection is a list of Note objects owned by
 * the adapter: selectNote toggles membership and clearSelected empties it, but none of these
 * methods notify, so the caller has to trigger a rebind to see the change. Clicks are debounced to
 * one per 500 ms, and long presses always consume the event.
 */
package color.notes.note.pad.book.reminder.app.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import color.notes.note.pad.book.reminder.app.R;
import color.notes.note.pad.book.reminder.app.model.dao.Note;
import color.notes.note.pad.book.reminder.app.note.NoteColors;
import color.notes.note.pad.book.reminder.app.note.NoteContentParser;
import color.notes.note.pad.book.reminder.app.ui.adapter.base.BaseViewHolder;
import color.notes.note.pad.book.reminder.app.ui.adapter.base.OnItemClickListener;
import color.notes.note.pad.book.reminder.app.ui.adapter.base.OnItemLongClickListener;
import color.notes.note.pad.book.reminder.app.utils.DateFormatUtils;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NoteAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private Context context;
    private List<Note> notes;
    /**
     * Checked with contains and remove, so selection follows Note equality rather than row
     * position.
     */
    private List<Note> selectedNotes;
    private int highlightColor;
    // 1: item_note layout, 2: item_note_linear layout
    private int layoutType;

    private OnItemClickListener<Note> clickListener;
    private OnItemLongClickListener<Note> longPressListener;
    /**
     * Time in milliseconds of the last click that was passed on; 0 lets the first click through.
     */
    private long lastClickTime = 0;

    public NoteAdapter(Context context, List<Note> notes, int layoutType) {
        this.context = context;
        this.notes = notes;
        this.selectedNotes = new ArrayList<>();
        this.highlightColor = ContextCompat.getColor(context, R.color.color_7E000000);
        this.layoutType = layoutType;
    }

    public void setOnItemClickListener(OnItemClickListener<Note> listener) {
        this.clickListener = listener;
    }

    public void setOnLongPressListener(OnItemLongClickListener<Note> listener) {
        this.longPressListener = listener;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any layoutType other than 1 inflates the linear layout.
        View view = layoutType == 1 ?
                LayoutInflater.from(context).inflate(R.layout.item_note, parent, false) :
                LayoutInflater.from(context).inflate(R.layout.item_note_linear, parent, false);
        return BaseViewHolder.createViewHolder(context, view);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        Note note = notes.get(position);
        // Set on every bind, so recycled views always carry the same elevation.
        ViewCompat.setElevation(holder.getConvertView(), 8);

        if(layoutType == 2) {
            // Only the linear layout shows the creation date.
            holder.setText(R.id.tv_date, DateFormatUtils.getDateFormat(new Date(note.getCreateDate()), "MM/dd/yyyy"));
        }

        // title & content
        if (note.isChecklist()) {
            holder.setText(R.id.tv_title, NoteContentParser.parseTitle(context, note));
            // A parse failure is swallowed after the title is already set; the content is left
            // empty, not the text of the note this row showed before.
            try {
                CharSequence content = NoteContentParser.parseChecklistContent(context, note, layoutType);
                holder.setText(R.id.tv_content, content);
            } catch (Exception e) {
                holder.setText(R.id.tv_content, "");
            }
        } else {
            holder.setText(R.id.tv_title, note.getTitle());
            CharSequence content = NoteContentParser.parsePureContent(note.getContent());
            if(layoutType == 1) {
                // The grid layout strips line separators so the preview reads as one run of text.
                holder.setText(R.id.tv_content, NoteContentParser.removeLineSeparator(content));
            } else {
                holder.setText(R.id.tv_content, content);
            }
        }

        // reminder
        if (note.getReminderTime() > 0) {
            holder.setVisibleWithInvisible(R.id.tv_reminder, true);
            if(layoutType == 1) {
                holder.setText(R.id.tv_reminder,
                        DateFormatUtils.getDateFormat(new Date(note.getReminderTime()), "HH:mm"));
            }
        } else {
            holder.setVisibleWithInvisible(R.id.tv_reminder, false);
        }

        final String imagePath = NoteContentParser.firstImagePath(note);
        if (imagePath != null) {
            try {
                holder.getView(ImageView.class, R.id.iv_image).setVisibility(View.VISIBLE);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4, halving the decoded
                // bitmap's memory.
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                Bitmap bitmap;
                // try-with-resources closes the stream even when decoding throws.
                try (FileInputStream inputStream = new FileInputStream(imagePath)) {
                    bitmap = BitmapFactory.decodeStream(inputStream, null, options);
                }

                ImageView imageView = holder.getView(ImageView.class, R.id.iv_image);
                // Only the grid layout with note type 3 fits the whole image inside the view;
                // every other case crops it to fill.
                if(layoutType == 1 && note.getType() == 3) {
                    imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                } else {
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                // Any failure to open or decode is swallowed, and the image view has already been
                // made visible by then.
                imageView.setImageBitmap(bitmap);
            } catch (Exception e) {
                // ignored
            }
        } else {
            holder.getView(R.id.iv_image).setVisibility(View.GONE);
        }

        // audio
        if (!NoteContentParser.getContentAudioPaths(note.getContent()).isEmpty()) {
            holder.getView(R.id.iv_audio).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.iv_audio).setVisibility(View.GONE);
        }

        // label
        holder.setText(R.id.tv_label, (note.getLabel() != null) ? note.getLabel().getLabel() : "");

        holder.getConvertView().setOnLongClickListener(v -> {
            if (longPressListener != null) {
                longPressListener.onItemLongClick(position, v, note);
            }
            // Returning true consumes the long press, so the click handler does not also fire.
            return true;
        });

        holder.getConvertView().setOnClickListener(v -> {
            // lastClickTime is updated only when a click is accepted. Example: clicks at 1000 and
            // 1300 ms give 300, not over 500, so the second is ignored; a click at 1600 gives 600
            // and passes.
            if (System.currentTimeMillis() - lastClickTime > 500) {
                if (clickListener != null) {
                    clickListener.onItemClick(position, v, note);
                }
                lastClickTime = System.currentTimeMillis();
            }
        });

        // The highlight replaces the note's own colour while it is selected.
        if (selectedNotes.contains(note)) {
            holder.setBackgroundColor(R.id.rv_back, highlightColor);
        } else {
            holder.setBackgroundColor(R.id.rv_back, NoteColors.noteBgColor(context, note.getColor()));
        }
    }

    public void selectNote(Note note) {
        // Toggles membership: adding a note already in the list removes it instead.
        if (!selectedNotes.contains(note)) {
            selectedNotes.add(note);
        } else {
            selectedNotes.remove(note);
        }
    }

    /**
     * Returns the live list, so later toggles and clearSelected change what the caller holds.
     */
    public List<Note> getSelectedNotes() {
        return selectedNotes;
    }

    public void clearSelected() {
        selectedNotes.clear();
    }

    public int getSelectedSize() {
        return selectedNotes.size();
    }

    @Override
    public int getItemCount() {
        return notes == null ? 0 : notes.size();
    }
}
