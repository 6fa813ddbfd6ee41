/*
 * Plain mutable holder for a fixed flag, four edge offsets, width and height.
 */
package color.notes.note.pad.book.reminder.app.camera.capture;

public class ImageParams {

    public boolean fixed;

    public int top;
    public int left;
    public int bottom;
    public int right;
    public int width, height;

}
