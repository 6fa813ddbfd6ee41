/*
 * Drives one LoaderManager loader that queries MediaStore's files table for the picked MIME types,
 * newest first, and folds the rows into one row per folder. onCreate must run before loadAlbums,
 * because it supplies the loader manager. onDestroy drops the loader and the callback, so late
 * results are ignored. The folding runs in loadInBackground, off the main thread, and the
 * resulting in-memory cursor reaches the callback through onLoadFinished.
 */
package color.notes.note.pad.book.reminder.app.album.loader;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import color.notes.note.pad.book.reminder.app.album.entity.Album;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Loads the albums: one row for all media (id "-1") followed by one row per folder, each with its
 * newest file as cover and its media count (columns read by {@link Album#valueOf}).
 */
public class AlbumLoader implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Column order of every row built in groupByBucket; Album.valueOf looks the columns up by
     * these names.
     */
    private static final String[] COLUMNS = {"bucket_id", "bucket_display_name", "_data", Album.COLUMN_COUNT};

    /**
     * Drawn from the same counter as AlbumMediaLoader, so the two never clash on one activity's
     * loader manager.
     */
    private final int loaderId = AlbumMediaLoader.nextLoaderId();
    /**
     * Weak so that the loader does not keep the activity alive; get() returns null once the
     * activity has been collected.
     */
    private WeakReference<Context> context;
    private LoaderManager loaderManager;
    private AlbumLoaderCallback callback;

    public void onCreate(FragmentActivity activity, AlbumLoaderCallback callback) {
        context = new WeakReference<Context>(activity);
        loaderManager = activity.getSupportLoaderManager();
        this.callback = callback;
    }

    public void onDestroy() {
        if (loaderManager != null) {
            loaderManager.destroyLoader(loaderId);
        }
        // Without the callback, results that arrive after destroy are dropped by the null checks
        // below.
        callback = null;
    }

    public void loadAlbums() {
        // initLoader reuses an existing loader with this id and its last result, while
        // restartLoadAlbums forces a new query; onCreate must have run first.
        loaderManager.initLoader(loaderId, null, this);
    }

    /**
     * Does nothing before onCreate.
     */
    public void restartLoadAlbums() {
        if (loaderManager != null) {
            loaderManager.restartLoader(loaderId, null, this);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Indexes 0, 1 and 2 of this projection are bucket_id, bucket_display_name and _data,
        // which groupByBucket reads by position. The null album id limits the selection to MIME
        // types only.
        return new CursorLoader(context.get(), MediaStore.Files.getContentUri("external"),
                new String[]{"bucket_id", "bucket_display_name", "_data"},
                AlbumMediaLoader.mimeSelection(null), AlbumMediaLoader.mimeSelectionArgs(null),
                MediaStore.MediaColumns.DATE_ADDED + " DESC") {
            @Override
            public Cursor loadInBackground() {
                // A null cursor from the query is passed on as null instead of being grouped.
                Cursor media = super.loadInBackground();
                return media == null ? null : groupByBucket(media);
            }
        };
    }

    /**
     * The media come newest first, so the first file of each folder is its cover.
     */
    private static Cursor groupByBucket(Cursor media) {
        // Insertion order keeps the folders in the order of their newest file, so the folder with
        // the most recently added file comes first.
        Map<String, Object[]> buckets = new LinkedHashMap<>();
        // Stays "" when the query returns no rows.
        String cover = "";
        try {
            if (media.moveToFirst()) {
                cover = media.getString(2);
            }
            // Starting from -1 makes moveToNext visit the first row again, after moveToFirst has
            // read the cover.
            for (media.moveToPosition(-1); media.moveToNext(); ) {
                Object[] row = buckets.get(media.getString(0));
                if (row == null) {
                    // On the first sighting of a folder, its newest file becomes the cover and the
                    // count starts at 1. For example, rows a/1, b/2, a/3 give folder a with count
                    // 2 and cover a/1, then folder b with count 1.
                    buckets.put(media.getString(0), new Object[]{media.getString(0), media.getString(1), media.getString(2), 1L});
                } else {
                    // Later files of the same folder only raise its count.
                    row[3] = (Long) row[3] + 1;
                }
            }
        } finally {
            // Closed here because only the MatrixCursor built below is returned.
            media.close();
        }
        MatrixCursor albums = new MatrixCursor(COLUMNS);
        // The all-media row comes first, with the newest file overall as its cover and the total
        // number of rows as its count.
        albums.addRow(new Object[]{Album.ALBUM_ID_ALL, "", cover, (long) media.getCount()});
        for (Object[] row : buckets.values()) {
            albums.addRow(row);
        }
        return albums;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Null after onDestroy.
        if (callback != null) {
            callback.onAlbumLoad(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (callback != null) {
            callback.onAlbumReset();
        }
    }

    public interface AlbumLoaderCallback {

        void onAlbumLoad(Cursor cursor);

        void onAlbumReset();
    }
}
