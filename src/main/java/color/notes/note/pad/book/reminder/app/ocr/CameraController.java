/*
 * Instance wrapper over CameraHolder's static focus and facing calls.
 */
package color.notes.note.pad.book.reminder.app.ocr;

import color.notes.note.pad.book.reminder.app.camera.CameraHolder;

/**
 * Focus requests of a preview view, for the camera that CameraHolder has open.
 */
public class CameraController {

    public void touchFocus(int x, int y, int viewWidth, int viewHeight) {
        // The tap point and view size are passed through unchanged.
        CameraHolder.touchFocus(x, y, viewWidth, viewHeight);
    }

    /** Camera.CameraInfo.CAMERA_FACING_BACK or CAMERA_FACING_FRONT. */
    public int getCameraFacing() {
        return CameraHolder.getCameraFacing();
    }
}
