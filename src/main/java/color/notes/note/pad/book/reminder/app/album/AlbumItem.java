/*
 * Square grid cell that shows an album's cover thumbnail and a label with its name and item count.
 * Callers hand it an AlbumBinding through preBindMedia first, then call bindMedia with an Album,
 * which stores it and draws the cover through the shared thumbnail loader held by AlbumConfig.
 * Taps on the cover are passed to an AlbumClickListener along with the album and the holder from
 * the binding; with no listener set, taps do nothing.
 */
package color.notes.note.pad.book.reminder.app.album;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import color.notes.note.pad.book.reminder.app.R;
import color.notes.note.pad.book.reminder.app.album.entity.Album;
import color.notes.note.pad.book.reminder.app.album.entity.AlbumConfig;
import color.notes.note.pad.book.reminder.app.ui.widget.SquareFrameLayout;

import java.io.File;

/**
 * A View that displays an {@link Album} item.
 */
public class AlbumItem extends SquareFrameLayout implements View.OnClickListener {

    private ImageView thumbnailView;
    private TextView nameView;

    private Album album;
    private AlbumBinding binding;

    private AlbumClickListener clickListener;

    public AlbumItem(Context context) {
        super(context);
        init(context);
    }

    public AlbumItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Attaching to this frame makes the inflated views children of this cell, so the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.grid_item_album_content, this, true);
        thumbnailView = findViewById(R.id.media_thumbnail);
        nameView = findViewById(R.id.album_name);
        // Only the thumbnail listens for clicks, so taps on the name label are not forwarded.
        thumbnailView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            if (v == thumbnailView) {
                // The holder comes from the binding given to preBindMedia, not from this view.
                clickListener.onThumbnailClicked(thumbnailView, album, binding.holder);
            }
        }
    }

    public void preBindMedia(AlbumBinding binding) {
        this.binding = binding;
    }

    /**
     * preBindMedia must run before this, because render reads size and placeholder from the
     * binding.
     */
    public void bindMedia(Album album) {
        this.album = album;
        render();
    }

    public Album getAlbum() {
        return album;
    }

    private void render() {
        if (null != album) {
            // The cover is always loaded through loadGifThumbnail, using a file Uri built from the
            // album's cover path.
            AlbumConfig.getInstance().thumbnailLoader.loadGifThumbnail(getContext(), binding.size, binding.placeholder,
                    thumbnailView, Uri.fromFile(new File(album.getCoverPath())));
            // The label is the display name followed by the count in parentheses with no space, so
            // a name "Camera" with count 12 shows "Camera(12)".
            nameView.setText(album.getDisplayName(getContext()) + "(" + album.getCount() + ")");
        }
    }

    public void setOnMediaGridClickListener(AlbumClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Per-cell settings that bindMedia needs; size and placeholder are passed to the thumbnail
     * loader.
     */
    public static class AlbumBinding {

        int size;
        Drawable placeholder;
        boolean checkable;
        RecyclerView.ViewHolder holder;

        public AlbumBinding(int size, Drawable placeholder, boolean checkable, RecyclerView.ViewHolder holder) {
            this.size = size;
            this.placeholder = placeholder;
            this.checkable = checkable;
            this.holder = holder;
        }
    }

    public interface AlbumClickListener {

        void onThumbnailClicked(ImageView thumbnail, Album album, RecyclerView.ViewHolder holder);
    }
}
