/*
 * Fills a media picker grid with four kinds of cells, chosen per position from flags on each Item:
 * a camera capture cell, media thumbnails, date headers and ad slots. Media cells are MediaItem
 * views set up through preBindMedia and then bindMedia, with the adapter as their click listener;
 * their taps and long presses go on to one registered MediaItemListener. A tap on the capture cell
 * goes instead to the hosting context, if it implements CaptureListener. Thumbnail size is
 * computed once from the screen width, span count, spacing and the configured scale.
 */
package color.notes.note.pad.book.reminder.app.ui.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import color.notes.note.pad.book.reminder.app.R;
import color.notes.note.pad.book.reminder.app.album.MediaItem;
import color.notes.note.pad.book.reminder.app.album.entity.AlbumConfig;
import color.notes.note.pad.book.reminder.app.album.entity.Item;
import color.notes.note.pad.book.reminder.app.utils.DateFormatUtils;

import java.util.ArrayList;
import java.util.List;

public class MediaGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements MediaItem.MediaClickListener {

    private final Drawable placeholder;
    private ArrayList<Item> items = new ArrayList<>();
    private Context context;
    private AlbumConfig albumConfig;
    private RecyclerView recyclerView;

    /**
     * The context is kept for formatting dates. The placeholder is read once from the theme
     * attribute item_placeholder, and the TypedArray is recycled straight away.
     */
    public MediaGridAdapter(Context context, RecyclerView recyclerView) {
        this.context = context;
        this.albumConfig = AlbumConfig.getInstance();

        TypedArray ta = context.getTheme().obtainStyledAttributes(
                new int[]{R.attr.item_placeholder});
        placeholder = ta.getDrawable(0);
        ta.recycle();
        this.recyclerView = recyclerView;
    }

    @Override
    public int getItemViewType(int position) {
        // The checks run in order, so an item flagged as both capture and date becomes a capture
        // cell. Anything that is not capture, date or ad is a media cell, type 2.
        return items.get(position).isCapture() ? 1 :
                        items.get(position).isDate() ? 3 : items.get(position).isAD() ? 4 : 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        // getItemViewType only returns types 1 to 4; any other value would leave the holder null.
        if (viewType == 1) {
            View capture = inflater.inflate(R.layout.photo_capture_item, viewGroup, false);
            viewHolder = new CaptureViewHolder(capture);
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The view's context is normally the Activity, so the hosting screen gets
                    // capture() by implementing CaptureListener; otherwise the tap does nothing.
                    Context context = v.getContext();
                    if (context instanceof CaptureListener) {
                        ((CaptureListener) context).capture();
                    }
                }
            });
        } else if (viewType == 2) {
            View media = inflater.inflate(R.layout.grid_item_media, viewGroup, false);
            viewHolder = new MediaViewHolder(media);
        } else if (viewType == 3) {
            View date = inflater.inflate(R.layout.grid_item_date, viewGroup, false);
            viewHolder = new DateViewHolder(date);
        } else if (viewType == 4) {
            View ad = inflater.inflate(R.layout.layout_ad_in_gallery, viewGroup, false);
            viewHolder = new AdViewHolder(ad);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CaptureViewHolder) {
            // Tints every compound drawable of the hint text with the theme's capture_textColor,
            // so the icon matches the text. If the attribute is missing, the colour is 0.
            Drawable[] drawables = ((CaptureViewHolder) holder).hintText.getCompoundDrawables();
            TypedArray ta = holder.itemView.getContext().getTheme().obtainStyledAttributes(
                    new int[] { R.attr.capture_textColor });
            int color = ta.getColor(0, 0);
            ta.recycle();
            for (Drawable drawable : drawables) {
                if (drawable != null) {
                    drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                }
            }
        } else if (holder instanceof MediaViewHolder) {
            MediaViewHolder mediaViewHolder = (MediaViewHolder) holder;
            Item item = items.get(position);
            // preBindMedia must come before bindMedia, so the cell already has its size,
            // placeholder and countable flag when the item is bound.
            mediaViewHolder.mediaItem.preBindMedia(new MediaItem.MediaBinding(
                    calculateThumbnailSize(mediaViewHolder.mediaItem.getContext()), placeholder,
                    albumConfig.countable, holder));
            mediaViewHolder.mediaItem.bindMedia(item);
            mediaViewHolder.mediaItem.setOnMediaGridClickListener(this);
        } else if (holder instanceof DateViewHolder) {
            Item item = items.get(position);
            DateViewHolder dateViewHolder = (DateViewHolder) holder;
            // A date header shows the item's dateTaken, formatted with the stored context.
            String date = DateFormatUtils.formatDate(context, item.dateTaken);
            dateViewHolder.dateText.setText(date);
        } else if (holder instanceof AdViewHolder) {
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setData(List<Item> items) {
        // The cast requires an ArrayList. The list is kept by reference and nothing is notified
        // here, so the caller must refresh the grid.
        this.items = (ArrayList<Item>) items;
    }

    private static class MediaViewHolder extends RecyclerView.ViewHolder {

        private MediaItem mediaItem;

        MediaViewHolder(View v) {
            super(v);
            // The root of grid_item_media must be a MediaItem, or this cast fails.
            mediaItem = (MediaItem) v;
        }
    }

    public static class AdViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout fbAdLayout;
        private FrameLayout admobAdLayout;
        private LinearLayout mopubContainer;
        private View headerView;

        /**
         * Finds the ad container views of layout_ad_in_gallery; this adapter binds nothing into
         * them.
         */
        public AdViewHolder(View v) {
            super(v);
            fbAdLayout = v.findViewById(R.id.fb_ad_layout);
            admobAdLayout = v.findViewById(R.id.admob_ad_layout);
            mopubContainer = v.findViewById(R.id.ly_mopub_container);
            headerView = v.findViewById(R.id.layout_ad_header);
        }
    }


    public static class DateViewHolder extends RecyclerView.ViewHolder {

        private TextView dateText;

        DateViewHolder(View v) {
            super(v);
            dateText = v.findViewById(R.id.tv_date);
        }
    }

    private static class CaptureViewHolder extends RecyclerView.ViewHolder {

        private TextView hintText;

        CaptureViewHolder(View v) {
            super(v);
            hintText = v.findViewById(R.id.hint);
        }
    }

    public interface CaptureListener {

        void capture();
    }

    public interface MediaItemListener {

        void onItemClick(View view, Item item, int adapterPosition);

        void onItemLongClick(View view, Item item, int adapterPosition);
    }

    private MediaItemListener listener;

    public void registerItemClickListener(MediaItemListener listener) {
        this.listener = listener;
    }

    @Override
    public void onThumbnailClicked(ImageView thumbnail, Item item, RecyclerView.ViewHolder holder) {
        if (listener != null) {
            // getAdapterPosition is read at tap time and is -1 if the holder is no longer bound;
            // the same holds for long clicks below.
            listener.onItemClick(thumbnail, item, holder.getAdapterPosition());
        }
    }

    @Override
    public void onThumbnailLongClicked(ImageView thumbnail, Item item,
            RecyclerView.ViewHolder holder) {
        if (listener != null) {
            listener.onItemLongClick(thumbnail, item, holder.getAdapterPosition());
        }
    }

    private int thumbnailSize;

    /**
     * Cached after the first nonzero result, and needs a GridLayoutManager. Spacing is counted
     * once for each gap between spans, then the scale is applied and the result truncated.
     * Example: a width of 1080, spacing of 4 and 4 spans give (1080 - 4*3) / 4 = 267, and a scale
     * of 0.5 gives 133.
     */
    private int calculateThumbnailSize(Context context) {
        if (thumbnailSize == 0) {
            int spanCount = ((GridLayoutManager) recyclerView.getLayoutManager()).getSpanCount();
            int size = (context.getResources().getDisplayMetrics().widthPixels
                    - context.getResources().getDimensionPixelSize(R.dimen.media_grid_spacing)
                    * (spanCount - 1)) / spanCount;
            // adjust the thumbnail size
            thumbnailSize = (int) (size * albumConfig.thumbnailScale);
        }
        return thumbnailSize;
    }

}
