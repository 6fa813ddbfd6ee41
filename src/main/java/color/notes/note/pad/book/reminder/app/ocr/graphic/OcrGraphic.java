package color.notes.note.pad.book.reminder.app.ocr.graphic;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.Log;

import color.notes.note.pad.book.reminder.app.utils.debug.DebugConfig;

/**
 * Base for boxes drawn over the OCR image. Coordinates go from image pixels to layer canvas space
 * using the layer's scale factors and content offset, which are only current after the layer's
 * onDraw.
 */
public abstract class OcrGraphic {
    private OcrGraphicLayer layer;

    public OcrGraphic(OcrGraphicLayer layer) {
        this.layer = layer;
    }

    /**
     * Draws this graphic on the supplied canvas.
     *
     * @param canvas defines the graphics context
     */
    public abstract void draw(Canvas canvas);

    abstract public boolean isSelected();
    abstract public RectF translatedBoundingBox();

    /*
    Scales a horizontal measurement from the preview frame to the corresponding horizontal location on the graphic overlay.
     */
    public float scaleX(float horizontal) {
        return horizontal * layer.scaleFactorX;
    }

    /*
     Scales a vertical measurement from the preview frame to the corresponding vertical location on the graphic overlay.
     */
    public float  scaleY(float vertical) {
        return vertical * layer.scaleFactorY;
    }

    /*
    Adjusts the x coordinate from the preview's coordinate system to the view coordinate system.
     */
    public float translateX(float x) {
        // E.g. content left 0 and scale factor 0.5 map image x 400 to 200.
        return layer.getContentLeft()+ scaleX(x);
    }

    /*
     Adjusts the y coordinate from the preview's coordinate system to the view coordinate system.
     */
    public float translateY(float y) {
        return layer.getContentTop()+ scaleY(y);
    }

    /**
     * Each edge is mapped on its own, so x and y may scale differently.
     */
    public RectF translateRect(RectF inputRect) {
        RectF dest = new RectF();
        dest.left = translateX(inputRect.left);
        dest.top = translateY(inputRect.top);
        dest.right = translateX(inputRect.right);
        dest.bottom = translateY(inputRect.bottom);
        if (DebugConfig.enabled) {
            Log.v("ocr-layer","inputRect: "+inputRect.toString()+", transRect: "+dest.toString());
        }
        return dest;
    }

    /**
     * Redraws the overlay, as this graphic has been modified.
     */
    public void postInvalidate() {
        layer.postInvalidate();
    }
}
