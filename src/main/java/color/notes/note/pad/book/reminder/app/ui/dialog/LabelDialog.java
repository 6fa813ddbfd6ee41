/*
 * Loads every label, most recently modified first, into a single-choice list. Tapping a row
 * selects it in the adapter, and save passes the adapter's selection to the listener. The
 * constructor works out the preselected label from the notes it is given. Save leaves the dialog
 * open; only cancel dismisses it.
 */
package color.notes.note.pad.book.reminder.app.ui.dialog;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import color.notes.note.pad.book.reminder.app.R;
import color.notes.note.pad.book.reminder.app.db.LabelRepository;
import color.notes.note.pad.book.reminder.app.model.dao.Label;
import color.notes.note.pad.book.reminder.app.model.dao.Note;
import color.notes.note.pad.book.reminder.app.ui.adapter.LabelSelectAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the labels to pick one for notes. The label the given notes share is preselected; save
 * hands the picked label (null when none is picked) to the listener.
 */
public class LabelDialog extends BaseDialog {

    public interface OnSaveLabelListener {
        void onSaveLabel(Label label);
    }

    private LabelSelectAdapter labelAdapter;
    private OnSaveLabelListener listener;

    public LabelDialog(Context context) {
        this(context, null);
    }

    public LabelDialog(Context context, List<Note> notes) {
        super(context);
        // The adapter and the indexOf lookup below share this one list, so the row index matches
        // what is shown.
        List<Label> labels = new ArrayList<>(LabelRepository.getInstance().queryAllByLastModifyDateOrderDesc());
        labelAdapter = new LabelSelectAdapter(context, labels);
        labelAdapter.setOnItemClickListener((position, itemView, label) -> labelAdapter.select(position));
        RecyclerView labelList = findViewById(R.id.rv_label_list);
        labelList.setLayoutManager(new LinearLayoutManager(context));
        labelList.setAdapter(labelAdapter);
        Label shared = sharedLabel(notes);
        if (shared != null) {
            // labels.indexOf relies on Label.equals to find the row of the shared label.
            labelAdapter.select(labels.indexOf(shared));
        }
    }

    @Override
    protected void init(Context context, int themeResId) {
        setContentView(R.layout.dialog_label);
        findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.tv_save).setOnClickListener(v -> {
            if (listener != null) {
                listener.onSaveLabel(labelAdapter.getSelectedLabel());
            }
        });
    }

    public LabelDialog setOnSaveLabelListener(OnSaveLabelListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Returns a label only when every note has one and all are equal. Example: notes labelled A,
     * A, A give A, while A, B or A, null give null. A first note with no label, a null list or an
     * empty list also give null.
     */
    private static Label sharedLabel(List<Note> notes) {
        if (notes == null || notes.isEmpty()) {
            return null;
        }
        Label label = notes.get(0).getLabel();
        for (Note note : notes) {
            Label other = note.getLabel();
            if (label == null || !label.equals(other)) {
                return null;
            }
        }
        return label;
    }
}
