/*
 * Hooks a row holder uses to change its look while being dragged.
 */
package color.notes.note.pad.book.reminder.app.ui.drag;

/**
 * A row holder told when its drag starts and ends.
 */
public interface ItemSelectionListener {
    void onItemSelected();

    void onItemClear();
}
