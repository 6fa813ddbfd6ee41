package color.notes.note.pad.book.reminder.app.camera.capture;

import android.hardware.Camera;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CameraSizes {
    /**
     * Public and non-final, so a change here alters every later getProperSize call.
     */
    public static int MAX_WIDTH = 1920;
    public static int MAX_HEIGHT = 1080;

    /**
     * Picks a camera size whose aspect ratio matches the window and that fits within
     * MAX_WIDTH x MAX_HEIGHT, falling back to the smallest suitable size in the list.
     * Sorts the given list from largest to smallest.
     */
    public static Camera.Size getProperSize(List<Camera.Size> pictureSizeList, int winWidth, int winHeight, String msg) {
        Collections.sort(pictureSizeList, new SizeComparator());
        List<Camera.Size> sameRatioSizes = new ArrayList<>();
        float cameraRatio;
        // Ratios must match exactly as floats: a 1280x720 window matches 1920x1080 but not
        // 1920x1088. A winHeight of 0 matches no size.
        float winRatio = (float) winWidth / winHeight;
        for(Camera.Size size : pictureSizeList) {
            cameraRatio = (float) size.width / size.height;
            if(cameraRatio - winRatio == 0.0f)
                sameRatioSizes.add(size);
        }
        Camera.Size newSize = null;
        // sameRatioSizes keeps the largest-first order, so this takes the largest matching size
        // within the limits.
        for(Camera.Size size : sameRatioSizes) {
            if((size.width == MAX_WIDTH && size.height == MAX_HEIGHT)
                || (size.height <= MAX_HEIGHT && size.width <= MAX_WIDTH)) {
                newSize = size;
                break;
            }
        }
        if(newSize == null) {
            // Throws on an empty list. Walks from smallest to largest and keeps the last size with
            // height <= 1920 and width <= 1080. If none qualify, the smallest size stays.
            newSize = pictureSizeList.get(pictureSizeList.size() - 1);
            for(int i = pictureSizeList.size() - 2; i >= 0; i--) {
                Camera.Size size = pictureSizeList.get(i);
                if(size.height <= 1920) {
                    if(size.width <= 1080) {
                        newSize = size;
                    }
                }
            }
        }
        if(newSize == null)
            for(Camera.Size size : pictureSizeList) {
                if((float) size.width / (float) size.height == (float) 4 / 3) {
                    newSize = size;
                }
            }
        return newSize;
    }


    static class SizeComparator implements Comparator<Camera.Size> {

        @Override
        public int compare(Camera.Size size1, Camera.Size size2) {
            // Orders by width, then height, largest first.
            if(size1.width < size2.width || (size1.width == size2.width && size1.height < size2.height))
                return 1;
            if(size1.width == size2.width && size1.height == size2.height)
                return 0;
            return -1;
        }

    }

}
