/*
 * A LinearLayout that carries the page position of the tab it draws. The indicator sets the
 * position when it builds each tab, and its click handler reads it back to choose the pager page.
 */
package color.notes.note.pad.book.reminder.app.album.indicator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class TabLinearLayout extends LinearLayout {

    private int index;

    public TabLinearLayout(Context context) {
        super(context);
    }

    public TabLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
