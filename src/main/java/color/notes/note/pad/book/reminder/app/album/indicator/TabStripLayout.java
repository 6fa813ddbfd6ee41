/*
 * Passes a null AttributeSet, so nothing from a layout file applies, only the style that
 * defStyleAttr resolves to in the theme.
 */
package color.notes.note.pad.book.reminder.app.album.indicator;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * The row that holds the tabs of TabIconPageIndicator, styled by the given theme attribute.
 */
public class TabStripLayout extends LinearLayout {

    public TabStripLayout(Context context, int defStyleAttr) {
        super(context, null, defStyleAttr);
    }
}
