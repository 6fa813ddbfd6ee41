/*
 * Collects the options of one media pick into the shared AlbumConfig singleton through chainable
 * setters. The constructor resets that singleton first, so every new request starts from defaults
 * and overwrites whatever an earlier pick set. Each setter writes one field and returns this.
 * Because the config is shared, a second request built while a pick is showing changes what the
 * running loaders and adapters read.
 */
package color.notes.note.pad.book.reminder.app.album;

import color.notes.note.pad.book.reminder.app.album.entity.AlbumConfig;
import color.notes.note.pad.book.reminder.app.album.filter.MediaFilter;
import color.notes.note.pad.book.reminder.app.album.loader.impl.GlideThumbnailLoader;

import java.util.Set;

/**
 * Fluent settings of one pick, written to {@link AlbumConfig}, which the loaders, adapters and
 * SelectionValidator read.
 */
public final class ChooserRequest {

    private final MediaChooser chooser;
    private final AlbumConfig config;

    ChooserRequest(MediaChooser chooser, Set<MediaTypes> types, boolean mediaOnly) {
        this.chooser = chooser;
        // The same object for every request.
        config = AlbumConfig.getInstance();
        // Must come before the two assignments below, since reset puts mimeTypes and mediaOnly
        // back to their defaults.
        config.reset();
        config.mimeTypes = types;
        config.mediaOnly = mediaOnly;
    }

    public ChooserRequest showSingleMediaType(boolean single) {
        config.showSingleMediaType = single;
        return this;
    }

    public ChooserRequest countable(boolean countable) {
        config.countable = countable;
        return this;
    }

    public ChooserRequest capture(boolean enable) {
        config.capture = enable;
        return this;
    }

    public ChooserRequest addFilter(MediaFilter filter) {
        // Filters accumulate; the list is emptied only by reset, that is, by the next request.
        config.filters.add(filter);
        return this;
    }

    public ChooserRequest gridExpectedSize(int size) {
        config.gridExpectedSize = size;
        return this;
    }

    public ChooserRequest restrictOrientation(int orientation) {
        config.orientation = orientation;
        return this;
    }

    public ChooserRequest thumbnailScale(float scale) {
        config.thumbnailScale = scale;
        return this;
    }

    public ChooserRequest imageEngine(GlideThumbnailLoader loader) {
        config.thumbnailLoader = loader;
        return this;
    }
}
