/*
 * Draws the bounding box of one Firebase ML document-text block on an OcrGraphicLayer, as a
 * translucent filled rectangle when selected and a solid outline otherwise. Image-pixel
 * coordinates from the block are mapped to view coordinates through OcrGraphic.translateRect,
 * which uses the layer's content offset and scale factors. The layer toggles the selection flag on
 * taps and reads it back through isSelected.
 */
package color.notes.note.pad.book.reminder.app.ocr.graphic;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Graphic instance for rendering a text block's bounding box inside a graphic overlay.
 */
public class CloudTextGraphic extends OcrGraphic {
    /**
     * Static, so one Paint is shared by every instance; draw resets its style and colour before
     * each rectangle.
     */
    private static Paint strokePaint;
    private static Paint textPaint;

    private final com.google.firebase.ml.vision.document.FirebaseVisionDocumentText.Block textBlock;
    private boolean selected;

    /**
     * Constructor; the first instance builds the shared paints, and later instances reuse them.
     */
    public CloudTextGraphic(OcrGraphicLayer overlay, com.google.firebase.ml.vision.document.FirebaseVisionDocumentText.Block textBlock) {
        super(overlay);

        this.textBlock = textBlock;

        if (strokePaint == null) {
            strokePaint = new Paint();
            strokePaint.setColor(Color.WHITE);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(4.0f);
        }

        if (textPaint == null) {
            textPaint = new Paint();
            textPaint.setColor(Color.WHITE);
            textPaint.setTextSize(54.0f);
        }
        // Redraw the overlay, as this graphic has been added.
        postInvalidate();
    }

    public com.google.firebase.ml.vision.document.FirebaseVisionDocumentText.Block getTextBlock() {
        return textBlock;
    }


    /**
     * Draws the text block's bounding box, filled when selected and outlined otherwise.
     */
    @Override
    public void draw(Canvas canvas) {
        // A graphic built with a null block draws nothing.
        if (getTextBlock() == null) {
            return;
        }

        if (selected) {
            strokePaint.setAntiAlias(true);
            strokePaint.setStyle(Paint.Style.FILL);
            strokePaint.setColor( 0x7f2a79ea);
            // setAlpha(100) replaces the alpha byte of the colour just set, so the fill is drawn
            // at alpha 100 out of 255.
            strokePaint.setAlpha(100);
        } else {
            strokePaint.setColor(0xFF2A79EA);
            strokePaint.setStyle(Paint.Style.STROKE);
        }
        // The block's box is in image pixels; translateRect moves it into the layer's canvas
        // space.
        RectF rect = new RectF(getTextBlock().getBoundingBox());
        rect = translateRect(rect);
        canvas.drawRect(rect, strokePaint);
    }

    /**
     * Called by the layer's tap handling, which passes the negation of isSelected to toggle.
     */
    public void setSelected(boolean select) {
        this.selected = select;
    }

    @Override
    public boolean isSelected() {
        return this.selected;
    }

    /**
     * Used by the layer's hitTest to check whether a tap falls inside this block.
     */
    @Override
    public RectF translatedBoundingBox() {
        RectF rect = new RectF(getTextBlock().getBoundingBox());
        return translateRect(rect);
    }
}
