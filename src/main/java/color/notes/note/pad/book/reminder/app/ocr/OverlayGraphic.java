/*
 * Base of the overlay items: subclasses supply only the box, and draw fills it with rectColor,
 * then writes each translated line inside it in textColor.
 */
package color.notes.note.pad.book.reminder.app.ocr;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.List;

/**
 * A recognized text box of a preview frame and its translation, drawn as a box in rectColor with
 * the translated lines in textColor.
 */
public abstract class OverlayGraphic {
    /** Squared distance of the box centre from the frame centre. */
    public double centerDistance;
    /**
     * One string per drawn line; null or empty draws nothing.
     */
    public List<String> translations;
    public int rectColor = Color.WHITE;
    public int textColor = Color.BLACK;

    /** The box in frame pixels; may be null. */
    public abstract Rect getBoundingBox();

    public void draw(Canvas canvas) {
        Rect box = getBoundingBox();
        if (box == null || translations == null || translations.isEmpty()) {
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(rectColor);
        canvas.drawRect(box, paint);
        // A 100-pixel box with 4 lines gives 25-pixel rows and 20-pixel text.
        float lineHeight = (float) box.height() / translations.size();
        paint.setColor(textColor);
        paint.setTextSize(lineHeight * 0.8f);
        for (int i = 0; i < translations.size(); i++) {
            // Each baseline sits 0.8 of a row down: with 25-pixel rows, top+20, then top+45.
            canvas.drawText(translations.get(i), box.left, box.top + lineHeight * (i + 0.8f), paint);
        }
    }
}
