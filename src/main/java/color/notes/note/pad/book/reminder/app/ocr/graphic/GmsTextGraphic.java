/*
 * Draws the bounding box of one Google Mobile Vision TextBlock on an OcrGraphicLayer, filled with
 * a translucent colour when selected and outlined otherwise. The box's image-pixel coordinates go
 * through OcrGraphic.translateRect, which applies the layer's content offset and the scale factors
 * that the layer recomputes on every draw. Taps on the layer flip the selection flag;
 * selectedGraphics and hitTest read it back.
 */
package color.notes.note.pad.book.reminder.app.ocr.graphic;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Graphic instance for rendering a text block's bounding box inside a graphic overlay.
 */
public class GmsTextGraphic extends OcrGraphic {
    /**
     * Shared by all instances; because draw changes its style and colour, each call sets both
     * again before drawing.
     */
    private static Paint strokePaint;
    private static Paint textPaint;

    private final com.google.android.gms.vision.text.TextBlock textBlock;
    private boolean selected;

    /**
     * The first construction creates the static paints; later ones leave them as they are.
     */
    public GmsTextGraphic(OcrGraphicLayer overlay, com.google.android.gms.vision.text.TextBlock textBlock) {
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

    public com.google.android.gms.vision.text.TextBlock getTextBlock() {
        return textBlock;
    }


    /**
     * Draws the text block's bounding box, filled when selected and outlined otherwise.
     *
     * @param canvas drawing canvas
     */
    @Override
    public void draw(Canvas canvas) {
        // Nothing is drawn when the block is null.
        if (textBlock == null) {
            return;
        }

        if (selected) {
            strokePaint.setAntiAlias(true);
            strokePaint.setStyle(Paint.Style.FILL);
            strokePaint.setColor( 0x7f2a79ea);
            // The colour's alpha byte is replaced by setAlpha(100), giving a fill at 100 of 255.
            strokePaint.setAlpha(100);
        } else {
            strokePaint.setColor(0xFF2A79EA);
            strokePaint.setStyle(Paint.Style.STROKE);
        }
        // Converts the block's box from image pixels into canvas coordinates for the current
        // frame.
        RectF rect = new RectF(textBlock.getBoundingBox());
        rect = translateRect(rect);
        canvas.drawRect(rect, strokePaint);
    }

    /**
     * The layer flips this on a tap that lands inside translatedBoundingBox.
     */
    public void setSelected(boolean select) {
        this.selected = select;
    }

    @Override
    public boolean isSelected() {
        return this.selected;
    }

    /**
     * Same mapping as draw, so hit testing matches what is shown.
     */
    @Override
    public RectF translatedBoundingBox() {
        RectF rect = new RectF(textBlock.getBoundingBox());
        return translateRect(rect);
    }
}
