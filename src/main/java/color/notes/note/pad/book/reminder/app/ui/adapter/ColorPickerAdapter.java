/*
 * Shows a palette of colour ints as square swatches built in code, marking the swatch equal to
 * selectedColor with a check icon. A click forwards the colour value to the listener and logs an
 * analytics event. selectedColor is set only in the constructor, so the mark moves only when a new
 * adapter is created.
 */
package color.notes.note.pad.book.reminder.app.ui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import color.notes.note.pad.book.reminder.app.R;
import color.notes.note.pad.book.reminder.app.ui.adapter.base.BaseViewHolder;
import color.notes.note.pad.book.reminder.app.ui.adapter.base.OnItemClickListener;
import color.notes.note.pad.book.reminder.app.utils.DisplayUtils;
import color.notes.note.pad.book.reminder.app.utils.analytics.FlurryTracker;

import java.util.List;

public class ColorPickerAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private List<Integer> colors;
    private Context context;
    /**
     * Compared by value with each swatch's colour; the matching swatch gets the check icon.
     */
    private int selectedColor = 0;
    private int iconSize;

    private OnItemClickListener<Integer> itemClickListener;

    public void setOnItemClickListener(OnItemClickListener<Integer> listener) {
        itemClickListener = listener;
    }

    public ColorPickerAdapter(List<Integer> colors, Context context, int selectedColor) {
        this.colors = colors;
        this.context = context;
        this.selectedColor = selectedColor;
        // Swatch width and height in pixels, read once and applied to every swatch view.
        iconSize = context.getResources().getDimensionPixelSize(R.dimen.dimen_default_icon);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The 8dp padding insets the check icon inside the coloured square.
        int padding = DisplayUtils.dp2Px(8);
        ImageView imageView = new ImageView(context);
        imageView.setPadding(padding, padding, padding, padding);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(iconSize, iconSize));

        return BaseViewHolder.createViewHolder(context, imageView);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        final int color = colors.get(position);

        // A white swatch gets a stroked background and a black check so it stays visible on a
        // white screen; every other colour fills the view background and uses a white check.
        if (color == ContextCompat.getColor(context, R.color.note_theme_white)) {
            holder.getConvertView().setBackgroundResource(R.drawable.bg_storke_black);
            if (selectedColor == color) {
                ((ImageView) holder.getConvertView()).setImageResource(R.drawable.ic_confirm_black);
            } else {
                ((ImageView) holder.getConvertView()).setImageDrawable(null);
            }
        } else {
            if (selectedColor == color) {
                ((ImageView) holder.getConvertView()).setImageResource(R.drawable.ic_confirm_white);
            } else {
                ((ImageView) holder.getConvertView()).setImageDrawable(null);
            }
            holder.getConvertView().setBackgroundColor(color);
        }

        holder.getConvertView().setOnClickListener(view -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(position, view, color);
            }
            // Logged on every click, whether or not a listener is set.
            FlurryTracker.logEvent("note - change_color", "" + color);
        });
    }

    @Override
    public int getItemCount() {
        // A null colour list gives zero rows.
        return colors == null ? 0 : colors.size();
    }
}
