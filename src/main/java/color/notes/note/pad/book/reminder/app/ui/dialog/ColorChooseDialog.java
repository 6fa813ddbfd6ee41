/*
 * Shows a horizontal row of note colors from the note_color_choice array with one color
 * preselected. That color is either passed in or derived from a list of notes. Each constructor
 * first settles selectedColor and then builds the list. A caller attaches a click listener through
 * setItemClickListener to learn which color was tapped. Cancel only dismisses.
 */
package color.notes.note.pad.book.reminder.app.ui.dialog;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import color.notes.note.pad.book.reminder.app.R;
import color.notes.note.pad.book.reminder.app.model.dao.Note;
import color.notes.note.pad.book.reminder.app.ui.adapter.ColorPickerAdapter;
import color.notes.note.pad.book.reminder.app.ui.adapter.base.OnItemClickListener;
import color.notes.note.pad.book.reminder.app.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class ColorChooseDialog extends BaseDialog {

    private ColorPickerAdapter colorAdapter;
    private int selectedColor = 0;

    public ColorChooseDialog(Context context, int selectedColor) {
        super(context);
        this.selectedColor = selectedColor;
        initWithSelectedColor(context);
    }

    public ColorChooseDialog(Context context, List<Note> noteList) {
        super(context);
        // A shared color is preselected; mixed colors select none
        if (noteList != null && !noteList.isEmpty()) {
            selectedColor = noteList.get(0).getColor();
            for (Note n : noteList) {
                if (selectedColor != n.getColor()) {
                    // For example, with colors A, A, B the loop reaches B and stops with 0.
                    selectedColor = 0;
                    break;
                }
            }
        } else {
            // With a null or empty list, the white note theme color is preselected.
            selectedColor = ContextCompat.getColor(context, R.color.note_theme_white);
        }
        initWithSelectedColor(context);
    }

    /**
     * Left empty because the base constructor calls it before selectedColor is assigned. The views
     * are built in initWithSelectedColor once the constructor has set that field.
     */
    @Override
    protected void init(Context context, int themeResId) {
    }

    protected void initWithSelectedColor(Context context) {
        setContentView(R.layout.dialog_choose_color);
        RecyclerView colorList = findViewById(R.id.rv_color_list);

        colorList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        int[] colorIntegers = getContext().getResources().getIntArray(R.array.note_color_choice);
        List<Integer> colors = new ArrayList<>();
        for (int i : colorIntegers) {
            colors.add(i);
        }
        colorAdapter = new ColorPickerAdapter(colors, getContext(), selectedColor);
        // Every item except the first gets a 12dp left offset, so gaps appear only between
        // swatches and never before the first one.
        final int spacing = DisplayUtils.dp2Px(12);
        colorList.setAdapter(colorAdapter);
        colorList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                if (parent.getChildAdapterPosition(view) > 0) {
                    outRect.left = spacing;
                }
            }
        });

        findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
    }

    /**
     * Hands the listener to the adapter and returns this, so it can be chained onto the
     * constructor call.
     */
    public ColorChooseDialog setItemClickListener(OnItemClickListener<Integer> listener) {
        colorAdapter.setOnItemClickListener(listener);
        return this;
    }
}
