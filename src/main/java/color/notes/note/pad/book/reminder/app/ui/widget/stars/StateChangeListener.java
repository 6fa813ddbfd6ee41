/*
 * Receives SwipeStar's notice that the star was released; SwipeStar always passes true.
 */
package color.notes.note.pad.book.reminder.app.ui.widget.stars;

public interface StateChangeListener {
    void onStateChange(boolean state);
}
