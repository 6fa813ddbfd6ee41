/*
 * Holds a brush's stroke size and colour as plain ints with no range checks. Both start at 0 until
 * set, and the caller decides their units and colour format.
 */
package color.notes.note.pad.book.reminder.app.ui.widget.handwriting;

/**
 * Size and colour of the brush that HandWritingView paints with.
 */
public class BrushSettings {

    private int paintSize;
    private int paintColor;

    /**
     * Returns the stored value unchanged; it is 0 until setPaintSize is called.
     */
    public int getPaintSize() {
        return paintSize;
    }

    public void setPaintSize(int paintSize) {
        this.paintSize = paintSize;
    }

    public int getPaintColor() {
        return paintColor;
    }

    public void setPaintColor(int paintColor) {
        this.paintColor = paintColor;
    }
}
