/*
 * Builds a MediaStore query for each album, with a selection and arguments taken from the shared
 * AlbumConfig types, and runs it through a LoaderManager loader of its own. restartLoad always
 * discards the previous query and starts one for the given album, and the finished cursor goes to
 * the callback unchanged. AlbumLoader also uses the static helpers, so both loaders filter by the
 * types set at the moment each query is created.
 */
package color.notes.note.pad.book.reminder.app.album.loader;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import color.notes.note.pad.book.reminder.app.album.MediaTypes;
import color.notes.note.pad.book.reminder.app.album.entity.Album;
import color.notes.note.pad.book.reminder.app.album.entity.AlbumConfig;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Loads the media of one album, newest first, with the columns SecurityUtils.groupItems reads.
 * Each instance has its own loader id, so two screens on one activity keep their own results.
 */
public class AlbumMediaLoader implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String[] PROJECTION = {"_id", "mime_type", "_data", "date_added", "width", "height",
            "_size", "orientation", "title", "duration"};
    private static final String ARGS_ALBUM_ID = "args_album_id";
    /**
     * Shared by both loader classes through nextLoaderId, which is synchronized so that instances
     * created on different threads get different ids.
     */
    private static int lastLoaderId;

    private final int loaderId = nextLoaderId();
    private WeakReference<Context> context;
    private LoaderManager loaderManager;
    private AlbumMediaCallback callback;

    static synchronized int nextLoaderId() {
        // Pre-increment, so the first id is 1 and ids keep rising for the life of the process.
        return ++lastLoaderId;
    }

    /**
     * "mime_type IN (?,...)" over the picked types, and the album's folder unless it is the
     * album of all media.
     */
    static String mimeSelection(String albumId) {
        // For example, with JPEG and PNG picked and album "7", this gives "mime_type IN (?,?) AND
        // bucket_id=?" with the args image/jpeg, image/png and 7.
        StringBuilder selection = new StringBuilder("mime_type IN (");
        // The placeholder count must equal the number of type arguments that mimeSelectionArgs
        // adds; both read the same set, so they agree as long as it is not changed between the two
        // calls.
        for (int i = 0; i < AlbumConfig.getInstance().mimeTypes.size(); i++) {
            selection.append(i == 0 ? "?" : ",?");
        }
        selection.append(")");
        // Both null, as AlbumLoader passes, and the all-media id skip the folder condition.
        if (albumId != null && !Album.ALBUM_ID_ALL.equals(albumId)) {
            selection.append(" AND bucket_id=?");
        }
        return selection.toString();
    }

    static String[] mimeSelectionArgs(String albumId) {
        Set<MediaTypes> types = AlbumConfig.getInstance().mimeTypes;
        List<String> args = new ArrayList<>();
        for (MediaTypes type : types) {
            args.add(type.mimeType);
        }
        if (albumId != null && !Album.ALBUM_ID_ALL.equals(albumId)) {
            // Appended last to match the last placeholder.
            args.add(albumId);
        }
        return args.toArray(new String[args.size()]);
    }

    public void onCreate(FragmentActivity activity, AlbumMediaCallback callback) {
        context = new WeakReference<Context>(activity);
        loaderManager = activity.getSupportLoaderManager();
        this.callback = callback;
    }

    public void onDestroy() {
        if (loaderManager != null) {
            loaderManager.destroyLoader(loaderId);
        }
        callback = null;
    }

    /**
     * enableCapture is not used: nothing here handles a capture tile (no class implements
     * MediaGridAdapter.CaptureListener).
     */
    public void restartLoad(Album album, boolean enableCapture) {
        // A new Bundle on each call, from which onCreateLoader reads the album id back.
        Bundle args = new Bundle();
        args.putString(ARGS_ALBUM_ID, album.getId());
        // restartLoader drops any running or finished query with this id and starts a new one for
        // the new album.
        loaderManager.restartLoader(loaderId, args, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String albumId = args.getString(ARGS_ALBUM_ID);
        // Sorted by date_added in descending order, so the newest media comes first.
        return new CursorLoader(context.get(), MediaStore.Files.getContentUri("external"), PROJECTION,
                mimeSelection(albumId), mimeSelectionArgs(albumId), MediaStore.MediaColumns.DATE_ADDED + " DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (callback != null) {
            callback.onAlbumMediaLoad(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (callback != null) {
            callback.onAlbumMediaReset();
        }
    }

    public interface AlbumMediaCallback {

        void onAlbumMediaLoad(Cursor cursor);

        void onAlbumMediaReset();
    }
}
