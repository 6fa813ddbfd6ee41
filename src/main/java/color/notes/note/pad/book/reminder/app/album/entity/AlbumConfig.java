/*
 * Holds the settings of the current pick in one process-wide object whose public fields are
 * written by ChooserRequest and read directly elsewhere. reset puts every field back to its
 * default and swaps in a new filter list and a new thumbnail loader, so nothing from an earlier
 * pick carries over.
 */
package color.notes.note.pad.book.reminder.app.album.entity;

import android.content.pm.ActivityInfo;

import color.notes.note.pad.book.reminder.app.album.MediaTypes;
import color.notes.note.pad.book.reminder.app.album.filter.MediaFilter;
import color.notes.note.pad.book.reminder.app.album.loader.impl.GlideThumbnailLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Settings of the current pick, filled by ChooserRequest.
 */
public final class AlbumConfig {

    /**
     * Created eagerly when the class loads; the constructor's reset fills in the defaults.
     */
    private static final AlbumConfig INSTANCE = new AlbumConfig();

    /**
     * Its size sets the number of placeholders that AlbumMediaLoader.mimeSelection builds.
     */
    public Set<MediaTypes> mimeTypes;
    public boolean mediaOnly;
    public boolean showSingleMediaType;
    public boolean countable;
    public boolean capture;
    public List<MediaFilter> filters;
    public int gridExpectedSize;
    public int orientation;
    public float thumbnailScale;
    public GlideThumbnailLoader thumbnailLoader;

    private AlbumConfig() {
        reset();
    }

    public static AlbumConfig getInstance() {
        return INSTANCE;
    }

    public void reset() {
        mimeTypes = MediaTypes.ofImage();
        mediaOnly = true;
        showSingleMediaType = false;
        countable = false;
        capture = false;
        filters = new ArrayList<>();
        gridExpectedSize = 0;
        // Lets the system choose the orientation unless restrictOrientation sets another value.
        orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        thumbnailScale = 1f;
        thumbnailLoader = new GlideThumbnailLoader();
    }
}
