/*
 * Names the four quarter-turn rotations of the final image and maps degree counts onto them.
 */
package color.notes.note.pad.book.reminder.app.camera.capture;

/**
 * An enumeration representing the possible rotations of the final image.
 */
public enum Rotation {
    NORMAL,
    ROTATION_90,
    ROTATION_180,
    ROTATION_270;

    /**
     * Only 0, 90, 180, 270 and 360 are accepted, with 360 wrapping to NORMAL; any other value,
     * such as 45 or -90, throws.
     */
    public static Rotation fromInt(int degrees) {
        switch(degrees) {
            case 0:
                return NORMAL;
            case 90:
                return ROTATION_90;
            case 180:
                return ROTATION_180;
            case 270:
                return ROTATION_270;
            case 360:
                return NORMAL;
            default:
                throw new IllegalStateException(degrees + " is an unknown rotation. Needs to be either 0, 90, 180 or 270!");
        }
    }

}
