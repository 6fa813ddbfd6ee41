/*
 * Callbacks for a row moved between adapter positions or swiped out.
 */
package color.notes.note.pad.book.reminder.app.ui.drag;

/**
 * An adapter whose rows can be dragged to another place or swiped away.
 */
public interface ItemMoveListener {
    void onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
