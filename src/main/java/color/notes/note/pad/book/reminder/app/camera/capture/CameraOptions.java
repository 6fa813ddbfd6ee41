/*
 * Holds a nested Options type with one private flag, off by default.
 */
package color.notes.note.pad.book.reminder.app.camera.capture;

public class CameraOptions {

    public static class Options {

        private boolean enabled = false;

    }

}
