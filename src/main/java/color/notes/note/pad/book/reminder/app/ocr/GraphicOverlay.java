/*
 * Holds a list of graphics that other threads add or clear, and draws them on each onDraw. Every
 * change is made under the list's own lock and followed by postInvalidate, which may be called
 * from any thread; drawing walks a copy.
 */
package color.notes.note.pad.book.reminder.app.ocr;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * View over the camera preview that draws the live-translation graphics.
 */
public class GraphicOverlay<T extends OverlayGraphic> extends View {
    private final List<T> graphics = new ArrayList<>();

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void clear() {
        synchronized (graphics) {
            graphics.clear();
        }
        postInvalidate();
    }

    public void add(T graphic) {
        synchronized (graphics) {
            graphics.add(graphic);
        }
        postInvalidate();
    }

    public List<T> getGraphics() {
        synchronized (graphics) {
            // A copy, so onDraw can iterate while other threads keep adding or clearing.
            return new ArrayList<>(graphics);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (T graphic : getGraphics()) {
            graphic.draw(canvas);
        }
    }
}
