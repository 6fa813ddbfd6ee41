package color.notes.note.pad.book.reminder.app.album.indicator;

import android.support.v4.view.ViewPager;

/**
 * A PageIndicator is responsible to show an visual indicator on the total views
 * number and the current visible view.
 */
public interface PagerIndicator extends ViewPager.OnPageChangeListener{
}
