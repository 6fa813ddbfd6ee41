/*
 * Keeps the one open camera in static fields so that the preview code and the touch handlers share
 * it; every method that touches the camera is synchronized on the class. open releases any earlier
 * camera before taking a new one, so at most one is held, and release must be called when the
 * preview ends. Touch events come in through postScaleEvent for pinch zoom and touchFocus for tap
 * focus, and both do nothing while no camera is open.
 */
package color.notes.note.pad.book.reminder.app.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import java.util.Collections;

/**
 * Holds the open camera for the preview surfaces: a tap focuses on its point, a pinch zooms.
 */
public class CameraHolder {
    private static Camera camera;
    /**
     * The last facing that was opened; it stays unchanged when open finds no camera with the
     * requested facing.
     */
    private static int cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
    private static ScaleGestureDetector scaleDetector;

    /** Opens the first camera facing that way (CAMERA_FACING_*); null if there is none. */
    public static synchronized Camera open(int facing) {
        // Frees the previous camera first, because Camera.open fails while the device is still
        // held.
        release();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                camera = Camera.open(id);
                cameraFacing = facing;
                break;
            }
        }
        // Null when no camera matched, since release above has already cleared the field.
        return camera;
    }

    public static synchronized void release() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    public static int getCameraFacing() {
        return cameraFacing;
    }

    public static synchronized void postScaleEvent(Context context, MotionEvent event) {
        // Created once with the application context so that it holds no activity; later calls
        // reuse it.
        if (scaleDetector == null) {
            scaleDetector = new ScaleGestureDetector(context.getApplicationContext(),
                    new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                        @Override
                        public boolean onScale(ScaleGestureDetector detector) {
                            // Each scale callback moves exactly one zoom step, whatever the size
                            // of the pinch: spreading the fingers zooms in and pinching them
                            // together zooms out.
                            zoom(detector.getScaleFactor() > 1 ? 1 : -1);
                            return true;
                        }
                    });
        }
        scaleDetector.onTouchEvent(event);
    }

    private static synchronized void zoom(int step) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        if (parameters.isZoomSupported()) {
            // Clamped to 0..getMaxZoom, so at zoom 30 of a maximum of 30, a further step in stays
            // at 30.
            parameters.setZoom(Math.max(0, Math.min(parameters.getZoom() + step, parameters.getMaxZoom())));
            camera.setParameters(parameters);
        }
    }

    /**
     * Focuses on the point (x, y) of a view of the given size, mapped to the camera's -1000..1000
     * area coordinates.
     */
    public static synchronized void touchFocus(int x, int y, int width, int height) {
        if (camera == null || width <= 0 || height <= 0) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        if (!parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            return;
        }
        if (parameters.getMaxNumFocusAreas() > 0) {
            // Maps the view coordinate onto -1000..1000 and keeps it within ±900, so the 200-wide
            // area stays inside those bounds. For example, x 540 of width 1080 gives 0, while x
            // 1080 gives 1000, clamped to 900, for an area of 800..1000.
            int cx = Math.max(-900, Math.min(x * 2000 / width - 1000, 900));
            int cy = Math.max(-900, Math.min(y * 2000 / height - 1000, 900));
            // A single area with the highest weight, 1000.
            parameters.setFocusAreas(Collections.singletonList(
                    new Camera.Area(new Rect(cx - 100, cy - 100, cx + 100, cy + 100), 1000)));
        }
        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        camera.setParameters(parameters);
        // Cancels any focus still running so that the new areas take effect; the null callback
        // means the result of autoFocus is not reported.
        camera.cancelAutoFocus();
        camera.autoFocus(null);
    }
}
