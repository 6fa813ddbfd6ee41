/* Stand-in for Google Mobile Vision's Frame (play-services-vision): an image given to a Detector. */
package com.google.android.gms.vision;

import android.graphics.Bitmap;

public class Frame {
    private Bitmap bitmap;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public static class Builder {
        private final Frame frame = new Frame();

        public Builder setBitmap(Bitmap bitmap) {
            frame.bitmap = bitmap;
            return this;
        }

        /**
         * Builds even without a bitmap; Mobile Vision would throw.
         */
        public Frame build() {
            return frame;
        }
    }
}
