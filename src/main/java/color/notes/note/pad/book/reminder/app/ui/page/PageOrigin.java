/*
 * Keeps two separate markers on an Intent. The flow tag is delegated to PageFlowUtils, and the
 * opener is stored under its own extra key.
 */
package color.notes.note.pad.book.reminder.app.ui.page;

import android.content.Intent;
import android.text.TextUtils;

import color.notes.note.pad.book.reminder.app.utils.PageFlowUtils;

/**
 * The flow a page was opened from (PageFlowUtils' tag) and the screen that opened it.
 */
public class PageOrigin {
    private static final String KEY_ORIGIN = "page_origin";

    public static void setFrom(Intent intent, String from) {
        PageFlowUtils.setFrom(intent, from);
    }

    public static boolean isFrom(Intent intent, String from) {
        return PageFlowUtils.isFrom(intent, from);
    }

    public static void setOrigin(Intent intent, String origin) {
        intent.putExtra(KEY_ORIGIN, origin);
    }

    /**
     * Stores the fully qualified class name, the same form originFrom compares against.
     */
    public static void setOrigin(Intent intent, Class<?> origin) {
        setOrigin(intent, origin.getName());
    }

    public static String getOrigin(Intent intent) {
        // Null for a null intent or one without the extra; originFrom then finds no match, since a
        // class name is never null.
        return intent == null ? null : intent.getStringExtra(KEY_ORIGIN);
    }

    public static boolean originFrom(Intent intent, Class<?> origin) {
        return TextUtils.equals(getOrigin(intent), origin.getName());
    }
}
