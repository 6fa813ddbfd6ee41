/*
 * Shows albums in a grid. Each cell is an AlbumItem view that first gets its layout data through
 * preBindMedia and then its Album through bindMedia. The adapter registers itself as every cell's
 * click listener and passes thumbnail taps to one outside AlbumClickListener, along with the
 * tapped position. The placeholder drawable is read once from the theme, and the cell size is
 * worked out once from the screen width and the grid's span count; callers supply the albums
 * through setData.
 */
package color.notes.note.pad.book.reminder.app.ui.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import color.notes.note.pad.book.reminder.app.R;
import color.notes.note.pad.book.reminder.app.album.AlbumItem;
import color.notes.note.pad.book.reminder.app.album.entity.Album;
import color.notes.note.pad.book.reminder.app.album.entity.AlbumConfig;
import color.notes.note.pad.book.reminder.app.album.entity.Item;

import java.util.ArrayList;
import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements AlbumItem.AlbumClickListener {

    private final Drawable placeholder;
    private ArrayList<Album> albums = new ArrayList<>();
    private AlbumConfig albumConfig;
    private RecyclerView recyclerView;

    /**
     * Reads the placeholder from the theme attribute item_placeholder and recycles the TypedArray
     * straight after, since it is a pooled resource. The RecyclerView is kept so the span count
     * can be read later, when the first cell is bound.
     */
    public AlbumAdapter(Context context, RecyclerView recyclerView) {
        this.albumConfig = AlbumConfig.getInstance();

        TypedArray ta = context.getTheme().obtainStyledAttributes(
                new int[]{R.attr.item_placeholder});
        placeholder = ta.getDrawable(0);
        ta.recycle();
        this.recyclerView = recyclerView;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View media = inflater.inflate(R.layout.grid_item_album, viewGroup, false);
        return new AlbumViewHolder(media);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AlbumViewHolder) {
            AlbumViewHolder viewHolder = (AlbumViewHolder) holder;
            Album album = albums.get(position);
            // preBindMedia must run before bindMedia, so the cell already knows its size,
            // placeholder and countable flag when the album is bound.
            viewHolder.albumItem.preBindMedia(new AlbumItem.AlbumBinding(
                    calculateThumbnailSize(viewHolder.albumItem.getContext()), placeholder,
                    albumConfig.countable, holder));
            viewHolder.albumItem.bindMedia(album);
            viewHolder.albumItem.setOnMediaGridClickListener(this);
        }
    }

    @Override
    public int getItemCount() {
        return albums == null ? 0 : albums.size();
    }

    public void setData(List<Album> items) {
        // The cast requires an ArrayList. The list is kept by reference and nothing is notified
        // here, so the caller must refresh the view.
        albums = (ArrayList<Album>) items;
    }

    private static class AlbumViewHolder extends RecyclerView.ViewHolder {

        private AlbumItem albumItem;

        AlbumViewHolder(View v) {
            super(v);
            // The root of grid_item_album must be an AlbumItem, or this cast fails.
            albumItem = (AlbumItem) v;
        }
    }

    private AlbumClickListener albumClickListener;

    public interface AlbumClickListener {

        void onAlbumClick(Album album, Item item, int adapterPosition);
    }

    public void registerOnMediaClickListener(AlbumClickListener listener) {
        albumClickListener = listener;
    }

    @Override
    public void onThumbnailClicked(ImageView thumbnail, Album album,
            RecyclerView.ViewHolder holder) {
        if (albumClickListener != null) {
            // An album tap has no single media item, so item is passed as null. getAdapterPosition
            // gives the holder's current position, or -1 if it is no longer bound.
            albumClickListener.onAlbumClick(album, null, holder.getAdapterPosition());
        }
    }

    private int thumbnailSize;

    /**
     * Computed once per adapter and cached; a result of 0 is recomputed on the next call. Requires
     * a GridLayoutManager. Spacing is counted on both outer edges and between spans. Example: a
     * width of 1080 px, spacing of 4 px and 2 spans give (1080 - 4*3) / 2 = 534 px.
     */
    private int calculateThumbnailSize(Context context) {
        if (thumbnailSize == 0) {
            int spanCount = ((GridLayoutManager) recyclerView.getLayoutManager()).getSpanCount();
            thumbnailSize = (context.getResources().getDisplayMetrics().widthPixels
                    - context.getResources().getDimensionPixelSize(R.dimen.media_grid_spacing)
                    * (spanCount + 1)) / spanCount;
        }
        return thumbnailSize;
    }

}
