/* Stand-in for Firebase ML Vision's recognized document text (firebase-ml-vision): its blocks. */
package com.google.firebase.ml.vision.document;

import android.graphics.Rect;

import java.util.List;

/**
 * Only blocks are kept; the library's class also gives the whole text through getText.
 */
public class FirebaseVisionDocumentText {
    private final List<Block> blocks;

    public FirebaseVisionDocumentText(List<Block> blocks) {
        this.blocks = blocks;
    }

    public List<Block> getBlocks() {
        return blocks;
    }

    public static class Block {
        private final String text;
        private final Rect boundingBox;

        public Block(String text, Rect boundingBox) {
            this.text = text;
            this.boundingBox = boundingBox;
        }

        public String getText() {
            return text;
        }

        /** The block's own box in image pixels (not a copy). */
        public Rect getBoundingBox() {
            return boundingBox;
        }
    }
}
