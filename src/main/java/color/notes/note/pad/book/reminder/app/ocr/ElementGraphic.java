/*
 * Adapts an on-device TextBlock to OverlayGraphic by taking its box straight from the block;
 * drawing, colours and translations come from the base class.
 */
package color.notes.note.pad.book.reminder.app.ocr;

import android.graphics.Rect;

import com.google.android.gms.vision.text.TextBlock;

/**
 * Overlay graphic of a text block found by the on-device detector; its lines are translated.
 */
public class ElementGraphic extends OverlayGraphic {
    private final TextBlock textBlock;

    public ElementGraphic(GraphicOverlay<OverlayGraphic> overlay, TextBlock textBlock) {
        this.textBlock = textBlock;
    }

    public TextBlock getTextBlock() {
        return textBlock;
    }

    @Override
    public Rect getBoundingBox() {
        // Coordinates are those of the frame the block was detected in.
        return textBlock.getBoundingBox();
    }
}
