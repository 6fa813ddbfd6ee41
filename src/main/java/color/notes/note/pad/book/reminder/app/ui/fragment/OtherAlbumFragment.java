/*
 * Shows a grid of albums and, after an album is tapped, a grid of that album's media in the same
 * layout, switching which RecyclerView is visible. Album data comes from the hosting
 * GalleryMainActivity, both at screen init and later through setData. Tapping an album starts an
 * AlbumMediaLoader whose cursor callback rebuilds the media list, switches to the media grid and
 * updates the activity title. onBack returns to the album grid. currentAlbum and albumLoader are
 * shared by the tap handler, the load callback and setData, so reloads target the last album
 * tapped.
 */
package color.notes.note.pad.book.reminder.app.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import color.notes.note.pad.book.reminder.app.R;
import color.notes.note.pad.book.reminder.app.album.entity.Album;
import color.notes.note.pad.book.reminder.app.album.entity.Item;
import color.notes.note.pad.book.reminder.app.album.loader.AlbumMediaLoader;
import color.notes.note.pad.book.reminder.app.ui.adapter.AlbumAdapter;
import color.notes.note.pad.book.reminder.app.ui.adapter.MediaGridAdapter;
import color.notes.note.pad.book.reminder.app.ui.activity.GalleryMainActivity;
import color.notes.note.pad.book.reminder.app.ui.base.BaseFragment;
import color.notes.note.pad.book.reminder.app.utils.DeviceUtils;
import color.notes.note.pad.book.reminder.app.utils.SecurityUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Listens to its own view clicks, media loads, album taps from AlbumAdapter and item taps from
 * MediaGridAdapter. The host must be a GalleryMainActivity, because several methods cast
 * getActivity() to it.
 */
public class OtherAlbumFragment extends BaseFragment implements View.OnClickListener, AlbumMediaLoader.AlbumMediaCallback,
        AlbumAdapter.AlbumClickListener, MediaGridAdapter.MediaItemListener {
    private RelativeLayout noPictureLayout;

    /**
     * Each load clears and refills this same list, which is created on the first load, and then
     * hands it to mediaAdapter.
     */
    private List<Item> mediaItems;
    private AlertDialog dialog;
    private View rootView;
    private RecyclerView albumList;
    private RecyclerView mediaList;
    private AlbumAdapter albumAdapter;
    private MediaGridAdapter mediaAdapter;
    private final int albumSpanCount = 3;
    private final int mediaSpanCount = 3;

    /**
     * title and arg are written straight to fields rather than to the arguments Bundle, so a
     * fragment recreated by the system starts without them.
     */
    public static OtherAlbumFragment newInstance(int title, int arg) {
        OtherAlbumFragment fragment = new OtherAlbumFragment();
        fragment.title = title;
        fragment.arg = arg;
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_other_album_media;
    }

    @Override
    public void onScreenInit(View rootView, Bundle savedInstanceState, Bundle arguments) {
        this.rootView = rootView;
        initRecyclerViews(rootView);
    }

    /**
     * Each grid gets a 2 dp inset on every side of every item, plus the same padding on the
     * RecyclerView, so neighbouring items sit 4 dp apart and edge items sit 4 dp from the border.
     * The album grid is filled from the activity's albums if it already has them. The media grid
     * stays empty until a load arrives.
     */
    private void initRecyclerViews(View rootView) {
        noPictureLayout = rootView.findViewById(R.id.rl_no_picture);
        noPictureLayout.setOnClickListener(this);
        int spacing = DeviceUtils.dp2Px(2);
        albumList = rootView.findViewById(R.id.rv_albums);
        albumList.setLayoutManager(new GridLayoutManager(getActivity(), albumSpanCount));
        albumList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(spacing, spacing, spacing, spacing);
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
            }
        });
        albumList.setPadding(spacing, spacing, spacing, spacing);
        albumAdapter = new AlbumAdapter(getActivity(), albumList);
        albumAdapter.registerOnMediaClickListener(this);
        albumList.setAdapter(albumAdapter);

        // When this is null the album grid is left empty here, and setData can fill it later.
        List<Album> albums = ((GalleryMainActivity) getActivity()).getAlbums();
        if (null != albums) {
            albumAdapter.setData(albums);
        }


        //mediaList
        int spacingMediaList = DeviceUtils.dp2Px(2);
        mediaList = rootView.findViewById(R.id.rv_media);
        mediaAdapter = new MediaGridAdapter(getContext(), mediaList);
        mediaAdapter.registerItemClickListener(this);
        GridLayoutManager mediaLayoutManager = new GridLayoutManager(getActivity(), mediaSpanCount);
        // With 3 columns, a position whose view type is 3 or 4 spans all 3 columns, so it sits on
        // a row of its own and the next media item starts a new row.
        mediaLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            // view types 3 and 4 take the full row
            @Override
            public int getSpanSize(int position) {
                if (mediaAdapter.getItemViewType(position) == 3 || mediaAdapter.getItemViewType(position) == 4) {
                    return mediaSpanCount;
                }
                return 1;
            }
        });
        mediaList.setLayoutManager(mediaLayoutManager);
        mediaList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(spacingMediaList, spacingMediaList, spacingMediaList, spacingMediaList);
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
            }
        });
        mediaList.setPadding(spacingMediaList, spacingMediaList, spacingMediaList, spacingMediaList);
        mediaList.setAdapter(mediaAdapter);
    }

    /**
     * An empty list, or a single album that is null or has an empty cover path, only makes
     * noPictureLayout visible and leaves the adapter's previous data in place. Any other list
     * replaces the adapter data and hides noPictureLayout. Nothing happens before
     * initRecyclerViews has created albumAdapter.
     */
    public void setData(List<Album> albums) {
        if (null != albumAdapter) {
            if (albums.size() == 1) {
                Album albumTemp = albums.get(0);
                if (null == albumTemp || albumTemp.getCoverPath().equals("")) {
                    noPictureLayout.setVisibility(View.VISIBLE);
                } else {
                    albumAdapter.setData(albums);
                    albumAdapter.notifyDataSetChanged();
                    noPictureLayout.setVisibility(View.GONE);
                }
            } else if (albums.size() > 1) {
                albumAdapter.setData(albums);
                albumAdapter.notifyDataSetChanged();
                noPictureLayout.setVisibility(View.GONE);
            } else {
                noPictureLayout.setVisibility(View.VISIBLE);
            }
            // If an album's media grid is open, that album is reloaded 200 ms later on the
            // calling thread's Looper so the grid follows the new data.
            if (View.VISIBLE == mediaList.getVisibility() && null != currentAlbum && null != albumLoader) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        albumLoader.restartLoad(currentAlbum, false);
                    }
                }, 200);
            }
        }
    }

    /**
     * The loader is created on the first album tap and reused for later taps and for reloads from
     * setData. currentAlbum is the album whose media is shown or being loaded.
     */
    private AlbumMediaLoader albumLoader;
    private Album currentAlbum;

    /**
     * The loader is set up once, with this fragment as its callback. Every tap, including a
     * repeated tap on the same album, restarts the load, and the results arrive in
     * onAlbumMediaLoad.
     */
    @Override
    public void onAlbumClick(Album album, Item item, int adapterPosition) {
        if (null == albumLoader) {
            albumLoader = new AlbumMediaLoader();
            albumLoader.onCreate(getActivity(), this);
        }
        currentAlbum = album;
        albumLoader.restartLoad(currentAlbum, false);
    }

    @Override
    public void onAlbumMediaLoad(Cursor cursor) {
        if (null != dialog) {
            dialog.dismiss();
            dialog = null;
        }
        List<Item> items = toItemList(cursor);
        if (null != mediaItems) {
            mediaItems.clear();
        } else {
            mediaItems = new ArrayList<>();
        }
        mediaItems.addAll(items);
        // An empty result goes back to the album grid with the general title, so the user is not
        // left on a blank media grid. The adapter is still given the empty list so no stale items
        // remain.
        if (0 == mediaItems.size()) {
            mediaAdapter.setData(mediaItems);
            mediaAdapter.notifyDataSetChanged();
            switchRecyclerView(true);
            ((GalleryMainActivity) getActivity()).updateTitle(R.string.gallery_main_other_album);
        } else {
            mediaAdapter.setData(mediaItems);
            mediaAdapter.notifyDataSetChanged();
            switchRecyclerView(false);
            ((GalleryMainActivity) getActivity()).updateTitle(currentAlbum.getDisplayName(getActivity()));
        }
    }

    /**
     * Regroups the loader cursor through SecurityUtils.groupItems into a MatrixCursor and turns
     * each row into an Item. A row is kept if it is a date or capture entry, or if it has both a
     * MIME type and a content URI; other rows are dropped. A null or closed cursor gives an empty
     * list, which onAlbumMediaLoad treats as no media.
     */
    private List<Item> toItemList(Cursor cursor) {
        List<Item> items = new ArrayList<>();
        MatrixCursor matrixCursor = SecurityUtils.groupItems(cursor, false);
        if (null != matrixCursor && !matrixCursor.isClosed()) {
            while (matrixCursor.moveToNext()) {
                Item item = Item.valueOf(matrixCursor);
                if (item.isDate() || item.isCapture() || ((null != item.mimeType) && (null != item.getContentUri()))) {
                    items.add(item);
                }
            }
        }
        return items;
    }

    @Override
    public void onAlbumMediaReset() {
    }

    /**
     * A null path or a file that is missing on disk shows the same toast and stops here. Only
     * items whose file exists at tap time are passed to the activity along with currentAlbum.
     */
    @Override
    public void onItemClick(View view, Item item, int position) {
        if (null == item.path) {
            Toast.makeText(getActivity(), getString(R.string.the_picture_does_not_exist_or_is_damaged), Toast.LENGTH_SHORT).show();
            return;
        }
        File file = new File(item.path);
        if (!file.exists()) {
            Toast.makeText(getActivity(), getString(R.string.the_picture_does_not_exist_or_is_damaged), Toast.LENGTH_SHORT).show();
            return;
        }
        ((GalleryMainActivity) getActivity()).onSelectPhoto(currentAlbum, item);
    }

    @Override
    public void onItemLongClick(View view, Item item, int position) {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_no_picture:
                break;
            default:
                break;
        }
    }

    /**
     * Returns true when it handled the press by leaving the media grid for the album grid and
     * restoring the general title. Returns false otherwise, including before the views exist.
     */
    public boolean onBack() {
        if (null != mediaList && View.VISIBLE == mediaList.getVisibility()) {
            switchRecyclerView(true);
            ((GalleryMainActivity) getActivity()).updateTitle(R.string.gallery_main_other_album);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds a missing grid from rootView, and returns with no change if rootView is not set yet.
     * Visibility is only swapped when the other grid is currently shown, so asking for the grid
     * already on screen does nothing. true shows the albums, false shows the media.
     */
    public void switchRecyclerView(boolean isAlbum) {
        if (null == albumList) {
            if (null != rootView) {
                initAlbumList(rootView);
            } else {
                return;
            }

        }
        if (null == mediaList) {
            if (null != rootView) {
                initMediaList(rootView);
            } else {
                return;
            }

        }
        if (isAlbum) {
            if (null != mediaList && View.VISIBLE == mediaList.getVisibility()) {
                mediaList.setVisibility(View.GONE);
                albumList.setVisibility(View.VISIBLE);
            }
        } else {
            if (null != mediaList && View.VISIBLE == albumList.getVisibility()) {
                albumList.setVisibility(View.GONE);
                mediaList.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Repeats the album half of initRecyclerViews; switchRecyclerView uses it when albumList is
     * still null.
     */
    private void initAlbumList(View rootView) {
        int spacing = DeviceUtils.dp2Px(2);
        albumList = rootView.findViewById(R.id.rv_albums);
        albumList.setLayoutManager(new GridLayoutManager(getActivity(), albumSpanCount));
        albumList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(spacing, spacing, spacing, spacing);
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
            }
        });
        albumList.setPadding(spacing, spacing, spacing, spacing);
        albumAdapter = new AlbumAdapter(getActivity(), albumList);
        albumAdapter.registerOnMediaClickListener(this);
        albumList.setAdapter(albumAdapter);

        List<Album> albums = ((GalleryMainActivity) getActivity()).getAlbums();
        if (null != albums) {
            albumAdapter.setData(albums);
        }
    }

    /**
     * Media grid setup for switchRecyclerView's lazy path. This layout uses 4 columns, and view
     * types 3 and 4 span all 4.
     */
    private void initMediaList(View rootView) {
        int spacing = DeviceUtils.dp2Px(2);
        mediaList = rootView.findViewById(R.id.rv_media);
        mediaAdapter = new MediaGridAdapter(getContext(), mediaList);
        mediaAdapter.registerItemClickListener(this);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 4);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            // view types 3 and 4 take the full row
            @Override
            public int getSpanSize(int position) {
                if (mediaAdapter.getItemViewType(position) == 3 || mediaAdapter.getItemViewType(position) == 4) {
                    return 4;
                }
                return 1;
            }
        });
        mediaList.setLayoutManager(gridLayoutManager);
        mediaList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(spacing, spacing, spacing, spacing);
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
            }
        });
        mediaList.setPadding(spacing, spacing, spacing, spacing);
        mediaList.setAdapter(mediaAdapter);
    }
}
