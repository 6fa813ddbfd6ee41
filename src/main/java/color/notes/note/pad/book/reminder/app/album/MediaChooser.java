package color.notes.note.pad.book.reminder.app.album;

import android.app.Activity;
import android.support.v4.app.Fragment;

import java.lang.ref.WeakReference;
import java.util.Set;

/**
 * Entry point for choosing media.
 */
public final class MediaChooser {

    /**
     * Weak references keep a pending chooser from holding on to a finished Activity or Fragment;
     * get() may return null.
     */
    private final WeakReference<Activity> activityRef;
    private final WeakReference<Fragment> fragmentRef;

    private MediaChooser(Activity activity) {
        // An Activity-only chooser holds a reference to a null Fragment.
        this(activity, null);
    }

    private MediaChooser(Activity activity, Fragment fragment) {
        activityRef = new WeakReference<>(activity);
        fragmentRef = new WeakReference<>(fragment);
    }

    /**
     * Creates a chooser bound to an Activity.
     *
     * @param activity Activity instance.
     * @return MediaChooser instance.
     */
    public static MediaChooser from(Activity activity) {
        return new MediaChooser(activity);
    }

    /**
     * Starts a request for the given types.
     *
     * @param types Type set to select.
     * @return {@link ChooserRequest} instance.
     */
    public ChooserRequest choose(Set<MediaTypes> types) {
        // Defaults mediaOnly to true, restricting the choice to images or videos.
        return choose(types, true);
    }

    /**
     * Starts a request for the given types.
     *
     * @param types     Type set to select.
     * @param mediaOnly Whether to choose media(image or video) only.
     * @return {@link ChooserRequest} instance.
     */
    public ChooserRequest choose(Set<MediaTypes> types, boolean mediaOnly) {
        return new ChooserRequest(this, types, mediaOnly);
    }
}
