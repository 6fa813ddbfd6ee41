/*
 * Square grid cell for one media Item, showing its thumbnail, a GIF badge, a video duration and a
 * selected state. Callers give it a MediaBinding through preBindMedia, then call bindMedia, which
 * refreshes the badge, thumbnail, selection and duration in that order. Each of these steps sets
 * both its shown and hidden states, so binding a new item leaves nothing behind from the previous
 * one. Clicks and long clicks on the thumbnail go to a MediaClickListener together with the item
 * and the binding's holder. The thumbnail loader lives in the AlbumConfig singleton and is created
 * as a GlideThumbnailLoader the first time a cell finds it missing.
 */
package color.notes.note.pad.book.reminder.app.album;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import color.notes.note.pad.book.reminder.app.R;
import color.notes.note.pad.book.reminder.app.album.entity.AlbumConfig;
import color.notes.note.pad.book.reminder.app.album.entity.Item;
import color.notes.note.pad.book.reminder.app.album.loader.impl.GlideThumbnailLoader;
import color.notes.note.pad.book.reminder.app.ui.widget.SquareFrameLayout;

/**
 * A View that displays a {@link Item} item.
 */
public class MediaItem extends SquareFrameLayout implements View.OnClickListener, View.OnLongClickListener {

    private ImageView thumbnail;
    private ImageView gifBadge;
    private TextView durationView;
    private RelativeLayout photoLayout;
    private RelativeLayout checkedLayout;
    /**
     * Kept so updateSelection can resolve colour resources.
     */
    private Context context;

    private Item media;
    private MediaBinding binding;

    private MediaClickListener clickListener;

    public MediaItem(Context context) {
        super(context);
        init(context);
    }

    public MediaItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.grid_item_media_content, this, true);
        thumbnail = findViewById(R.id.media_thumbnail);
        gifBadge = findViewById(R.id.gif);
        durationView = findViewById(R.id.video_duration);
        photoLayout = findViewById(R.id.photo_layout);
        checkedLayout = findViewById(R.id.checked_ly);
        thumbnail.setOnClickListener(this);
        thumbnail.setOnLongClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            if (v == thumbnail) {
                clickListener.onThumbnailClicked(thumbnail, media, binding.holder);
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (clickListener != null) {
            if (v == thumbnail) {
                clickListener.onThumbnailLongClicked(thumbnail, media, binding.holder);
            }
        }
        // Returning true even when no listener is set consumes the long press, so no ordinary
        // click follows it.
        return true;
    }

    public void preBindMedia(MediaBinding binding) {
        this.binding = binding;
    }

    /**
     * preBindMedia must come first, because loadThumbnail reads size and placeholder from the
     * binding.
     */
    public void bindMedia(Item media) {
        this.media = media;

        updateGifBadge();
        loadThumbnail();
        updateSelection();
        updateDuration();
    }

    public Item getMedia() {
        return media;
    }

    private void updateGifBadge() {
        gifBadge.setVisibility(media.isGif() ? VISIBLE : GONE);
    }

    private void loadThumbnail() {
        try {
            if (media.isGif()) {
                // Creating the loader here stores it in the shared singleton, so later cells and
                // AlbumItem reuse the same instance.
                if (AlbumConfig.getInstance().thumbnailLoader == null) {
                    AlbumConfig.getInstance().thumbnailLoader = new GlideThumbnailLoader();
                }
                // GIF items go through loadGifThumbnail; all other items use loadThumbnail. Both
                // load from the item's content Uri.
                AlbumConfig.getInstance().thumbnailLoader.loadGifThumbnail(getContext(), binding.size, binding.placeholder,
                        thumbnail, media.getContentUri());
            } else {
                if (AlbumConfig.getInstance().thumbnailLoader == null) {
                    AlbumConfig.getInstance().thumbnailLoader = new GlideThumbnailLoader();
                }
                AlbumConfig.getInstance().thumbnailLoader.loadThumbnail(getContext(), binding.size, binding.placeholder,
                        thumbnail, media.getContentUri());
            }
        } catch (Exception e) {
            // A loading error is printed and not rethrown, so bindMedia still goes on to update
            // selection and duration.
            e.printStackTrace();
        }
    }

    private void updateSelection() {
        // A selected cell shrinks its thumbnail to 80% and shows the check overlay on an accent
        // background. An unselected cell goes back to full scale with no overlay and a transparent
        // background.
        if (media.selected) {
            thumbnail.setScaleY(0.8f);
            thumbnail.setScaleX(0.8f);
            checkedLayout.setVisibility(VISIBLE);
            photoLayout.setBackgroundColor(context.getResources().getColor(R.color.colorAccent));
        } else {
            thumbnail.setScaleY(1f);
            thumbnail.setScaleX(1f);
            checkedLayout.setVisibility(GONE);
            photoLayout.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        }
    }

    private void updateDuration() {
        if (media.isVideo()) {
            durationView.setVisibility(VISIBLE);
            // The duration is in milliseconds and integer division turns it into whole seconds, so
            // 75999 ms becomes 75 s and is shown as "01:15".
            durationView.setText(DateUtils.formatElapsedTime(media.duration / 1000L));
        } else {
            durationView.setVisibility(GONE);
        }
    }

    public void setOnMediaGridClickListener(MediaClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Per-cell settings that bindMedia needs; size and placeholder go to the thumbnail loader.
     */
    public static class MediaBinding {

        int size;
        Drawable placeholder;
        boolean checkable;
        RecyclerView.ViewHolder holder;

        public MediaBinding(int size, Drawable placeholder, boolean checkable, RecyclerView.ViewHolder holder) {
            this.size = size;
            this.placeholder = placeholder;
            this.checkable = checkable;
            this.holder = holder;
        }
    }

    public interface MediaClickListener {

        void onThumbnailClicked(ImageView thumbnail, Item media, RecyclerView.ViewHolder holder);

        void onThumbnailLongClicked(ImageView thumbnail, Item media, RecyclerView.ViewHolder holder);
    }
}
