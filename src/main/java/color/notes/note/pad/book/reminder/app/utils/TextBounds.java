/*
 * Holds one OCR block's pixel bounds and text, ordered only by top edge so that sorting yields
 * top-to-bottom order.
 */
package color.notes.note.pad.book.reminder.app.utils;

public class TextBounds implements Comparable<TextBounds> {
    private int left;
    private int bottom;
    private int top;
    private int right;
    private String text;

    public TextBounds(int left, int top, int right, int bottom, String value) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.text = value;
    }

    public String getText() {
        return text;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getBottom() {
        return bottom;
    }

    @Override
    public int compareTo(TextBounds other) {
        // Blocks with equal tops compare as 0 whatever their left edge or text, so a stable sort
        // keeps their prior order.
        return this.top == other.getTop() ? 0 : this.top > other.getTop() ? 1 : -1;
    }
}
