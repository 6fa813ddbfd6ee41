/*
 * Adapts a document-recognizer block to OverlayGraphic by taking its box from the block; the base
 * class draws it with its translations and colours.
 */
package color.notes.note.pad.book.reminder.app.ocr;

import android.graphics.Rect;

import com.google.firebase.ml.vision.document.FirebaseVisionDocumentText;

/**
 * Overlay graphic of a document-recognizer block; its text is translated line by line.
 */
public class LineGraphic extends OverlayGraphic {
    private final FirebaseVisionDocumentText.Block textBlock;

    public LineGraphic(GraphicOverlay<OverlayGraphic> overlay, FirebaseVisionDocumentText.Block textBlock) {
        this.textBlock = textBlock;
    }

    public FirebaseVisionDocumentText.Block getTextBlock() {
        return textBlock;
    }

    @Override
    public Rect getBoundingBox() {
        // When the block has no box this is null and the base draw skips the graphic.
        return textBlock.getBoundingBox();
    }
}
