/*
 * Displays a bitmap scaled to the view width, draws OCR graphics over it, and lets the user
 * pinch-zoom, pan, tap graphics to toggle their selection, or, in box-select mode, drag rectangles
 * over the image. onDraw recomputes scaleFactorX and scaleFactorY, which OcrGraphic uses to place
 * boxes, and captures visibleRect, which hitTest and the touch-to-canvas conversions use, so these
 * conversions reflect the last frame drawn. Each committed drag is stored three ways: raw touch
 * coordinates, canvas coordinates and image pixels. The image-pixel list feeds a tinted preview
 * bitmap and the cropped export from getBoxSelectBitmap. The graphics set is guarded by lock.
 */
package color.notes.note.pad.book.reminder.app.ocr.graphic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import color.notes.note.pad.book.reminder.app.utils.DeviceUtils;
import color.notes.note.pad.book.reminder.app.utils.debug.DebugConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 *用于绘制OCR后的识别的文字和矩形选框
 */

public class OcrGraphicLayer<T extends OcrGraphic> extends View {
    /**
     * Guards graphics; add, clearGraphics, onDraw, the tap in onTouchEvent and selectedGraphics
     * hold it while they touch the set.
     */
    private final Object lock = new Object();
    /**
     * Null until setBitmap; while null the content rect covers the whole view and no image is
     * drawn.
     */
    private Bitmap bitmap;
    /**
     * Starting at 1 keeps onDraw's scale-factor division and toImageX meaningful before a bitmap
     * is set.
     */
    private int imageWidth = 1;
    private int imageHeight = 1;
    /**
     * Package-visible so OcrGraphic can read them; onDraw sets them to content size over image
     * size, e.g. 500-wide content for a 1000-wide image gives 0.5.
     */
    float scaleFactorX = 1.0f, scaleFactorY = 1.0f;
    /**
     * A HashSet, so drawing and hit-testing order is not fixed and an equal graphic added twice is
     * kept once.
     */
    private Set<T> graphics = new HashSet<>();
    private boolean boxSelectMode = false;
    private Rect contentRect = new Rect();
    /**
     * Clip bounds of the zoomed canvas from the last onDraw; its left and top are the canvas point
     * shown at the view's top-left corner.
     */
    Rect visibleRect = new Rect();

    private Paint maskPaint = null;
    private int strokeWidth = 5;
    /**
     * Live drag rectangle in raw touch coordinates.
     */
    private Rect boxSelectRect = new Rect(0, 0, 0, 0);
    /**
     * Committed rectangles in touch coordinates; viewRects and imageRects hold the same rectangles
     * at the same indexes in canvas and image-pixel coordinates.
     */
    private List<Rect> selectedRects = new ArrayList<>();
    private List<Rect> viewRects = new ArrayList<>();
    private List<Rect> imageRects = new ArrayList<>();

    /**
     * Raw touch position of the last ACTION_DOWN, used for the drag threshold, the tap distance
     * and the tap hit test.
     */
    float touchDownX = 0f, touchDownY = 0f;
    private boolean dragging = false;
    /**
     * Latest drag rectangle, committed on ACTION_UP and then cleared.
     */
    Rect dragRect = null;
    /**
     * Only ever set to true, on the first committed rectangle; getBoxSelectBitmap also checks that
     * rectangles exist.
     */
    boolean hasSelection = false;
    /**
     * A tap must lift within this many milliseconds of its down event.
     */
    private final long clickTimeout = 1000;
    private final float clickSlop;
    /**
     * Copy of the bitmap with committed areas tinted; drawn in place of the bitmap while any
     * rectangle is committed.
     */
    private Bitmap selectionBitmap;

    public OcrGraphicLayer(Context context, AttributeSet attrs) {
        super(context, attrs);

        clickSlop = DeviceUtils.dp2Px(15);
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        gestureDetector = new GestureDetector(context,gestureListener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void clearGraphics() {
        synchronized (lock) {
            graphics.clear();
        }
        postInvalidate();
    }

    public void add(T graphic) {
        synchronized (lock) {
            graphics.add(graphic);
        }
        postInvalidate();
    }

    /**
     * The bitmap must not be null. Before layout the view size is 0, giving an empty content rect
     * until onSizeChanged recomputes it.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        imageWidth = bitmap.getWidth();
        imageHeight = bitmap.getHeight();
        updateContentRect(getWidth(),getHeight());
        requestLayout();
        postInvalidate();
    }

    /**
     * Always 0, since both branches of updateContentRect set left to 0.
     */
    public int getContentLeft() {
        return contentRect.left;
    }

    public int getContentTop() {
        return contentRect.top;
    }

    /**
     * Recomputes the image placement whenever the view size changes.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        updateContentRect(w, h);
        if (DebugConfig.enabled) {
            Log.v("ocr-layer", "onSizeChanged:  w: " + w + ", h: " + h + ", contentRect; " + contentRect.toString());
        }
    }

    /**
     * Fits the image to the full view width, keeps its aspect ratio and centres it vertically;
     * e.g. a 1000x2000 bitmap in a 500x1500 view gives contentHeight 1000 and top 250. A tall image
     * gives a negative top.
     */
    private void updateContentRect(int width, int height) {
        if (bitmap == null) {
            contentRect.set(0, 0, width, height);
        } else {
            // Multiplying before dividing keeps integer precision.
            int contentHeight = bitmap.getHeight() * width / bitmap.getWidth();
            int top = (height - contentHeight) / 2;
            contentRect.set(0, top, width, top + contentHeight);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Saved so the zoom scale applied below is undone by restore at the end.
        canvas.save();
        Rect rect1 = canvas.getClipBounds();
        // Zoom is applied around the last pinch focus, or the view centre after setScale.
        canvas.scale(zoomScale, zoomScale, focusX, focusY);
        // Read after scaling, so it is in canvas coordinates and includes the scroll offset; e.g.
        // zoom 2 at focus (0,0), no scroll, in a 500x1000 view gives (0,0,250,500).
        visibleRect = canvas.getClipBounds();
        if (DebugConfig.enabled) {
            Log.v("ocr-layer", "rect1: " + rect1.toString() + ", rect2: " + visibleRect.toString());
        }
        synchronized (lock) {
            drawBaseImage(canvas);
            //scale factor
            if (imageWidth != 0 && imageHeight != 0) {
                // Computed before the graphics draw, so their translateRect calls use this frame's
                // factors.
                scaleFactorX = (float) contentRect.width() / imageWidth;
                scaleFactorY = (float) contentRect.height() / imageHeight;
            }

            //noinspection unchecked
            for (T graphic : graphics) {
                graphic.draw(canvas);
            }
        }
        drawBoxSelect(canvas);
        canvas.restore();
    }

    /**
     * Shows the tinted selectionBitmap only while rectangles are committed; any exception leaves
     * the frame without the image.
     */
    private void drawBaseImage(Canvas canvas) {
        try {
            if (bitmap != null) {
                Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                if (selectionBitmap != null && getBoxSelectNum() > 0) {
                    canvas.drawBitmap(selectionBitmap, srcRect, contentRect, new Paint());
                } else {
                    canvas.drawBitmap(bitmap, srcRect, contentRect, new Paint());
                }
            }
        }catch (Exception e){

        }
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (DebugConfig.enabled) {
            Log.v("ocr-layer", "onScrollChanged left: " + l + ", top: " + t);
        }
    }

    /**
     * Maps a raw touch point into canvas coordinates, then tests it against the graphic's
     * translated box; e.g. touch (100,200) at zoom 2 with visibleRect origin (50,0) becomes
     * (100,100).
     */
    public boolean hitTest(OcrGraphic graphic, float x, float y) {
        RectF rect = graphic.translatedBoundingBox();
        x = x / zoomScale + visibleRect.left;
        y = y / zoomScale + visibleRect.top;
        if (DebugConfig.enabled) {
            Log.v("ocr-layer", "hitTest: rect: " + rect.toString() + ", x: " + x + ", y: " + y);
        }
        return rect.contains(x, y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event before the switch, so pans and pinches run alongside the
        // selection logic.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        int axisX = (int) event.getX();
        int axisY = (int) event.getY();
        boolean handled = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                touchDownY = event.getY();
                dragging = false;
                if (DebugConfig.enabled) {
                    Log.v("ocr-layer", "onTouchEvent: " + event.getX() + ", " + event.getY());
                }
                // no break
            case MotionEvent.ACTION_MOVE:
                // ACTION_DOWN falls through here, but the point was just recorded, so the 10-pixel
                // test fails and a drag only starts on a later move with one pointer in box-select
                // mode.
                if ((event.getPointerCount() == 1 && boxSelectMode) && (Math.abs(event.getX() - touchDownX) > 10 || Math.abs(event.getY() - touchDownY) > 10)) {
                    // Min and max normalise the rectangle so dragging up or left still gives left
                    // below right and top below bottom.
                    int leftTop_x = Math.min((int) touchDownX, axisX);
                    int leftTop_y = Math.min((int) touchDownY, axisY);
                    int rightBottom_x = Math.max((int) touchDownX, axisX);
                    int rightBottom_y = Math.max((int) touchDownY, axisY);
                    dragRect = new Rect(leftTop_x, leftTop_y, rightBottom_x, rightBottom_y);

                    boxSelectRect.left = leftTop_x;
                    boxSelectRect.top = leftTop_y;
                    boxSelectRect.right = rightBottom_x;
                    boxSelectRect.bottom = rightBottom_y;
                    // Only the drag area is redrawn while the finger moves.
                    invalidate(boxSelectRect);
                    dragging = true;
                }
                break;
            // A cancelled drag commits nothing, and its live rectangle is no longer drawn.
            case MotionEvent.ACTION_CANCEL:
                // A cancelled drag commits nothing, and its live rectangle is no longer drawn.
                dragging = false;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    if (dragRect != null) {
                        // Commits the drag, then rebuilds the tinted preview and reports the new
                        // count to the listener.
                        addBoxSelectRect(dragRect);
                        dragRect = null;
                        hasSelection = true;
                        buildSelectionBitmap();
                        invalidate();
                        if (boxSelectListener != null) {
                            boxSelectListener.boxSelect(selectedRects.size());
                        }
                    }
                } else if (isClickAt(event, touchDownX, touchDownY)) {
                    if (DebugConfig.enabled) {
                        Log.v("ocr-layer", "isClick");
                    }
                    synchronized (lock) {
                        for (T graphic : graphics) {
                            if (hitTest(graphic, touchDownX, touchDownY)) {
                                if (graphic instanceof GmsTextGraphic) {
                                    ((GmsTextGraphic) graphic).setSelected(!graphic.isSelected());
                                } else if (graphic instanceof CloudTextGraphic) {
                                    ((CloudTextGraphic) graphic).setSelected(!graphic.isSelected());
                                }
                                graphic.postInvalidate();
                            }
                        }
                    }
                }
                dragging = false;
                break;
            // getAction keeps the pointer index bits for secondary-pointer events, so those arrive
            // here and are reported unhandled.
            default:
                handled = false;
                break;
        }
        return handled;
    }

    /**
     * Appends to all three lists together so their indexes stay matched.
     */
    private void addBoxSelectRect(Rect rect) {
        selectedRects.add(rect);
        viewRects.add(toViewRect(rect));
        imageRects.add(toImageRect(rect));
    }

    /**
     * Touch to canvas coordinates, using the zoom and visibleRect of the last onDraw.
     */
    private int toVisibleX(int x) {
        return (int) (x / zoomScale + visibleRect.left);
    }

    private int toVisibleY(int y) {
        return (int) (y / zoomScale + visibleRect.top);
    }

    /**
     * Canvas to image pixels; e.g. with contentTop 250 and scaleFactorY 0.5, y 300 maps to
     * (300-250)/0.5 = 100.
     */
    public int toImageX(float x) {
        return (int) ((x - getContentLeft()) / scaleFactorX);
    }

    public int toImageY(float y) {
        return (int) ((y - getContentTop()) / scaleFactorY);
    }

    private Rect toViewRect(Rect touchRect) {
        Rect rect = new Rect();
        rect.left = toVisibleX(touchRect.left);
        rect.top = toVisibleY(touchRect.top);
        rect.right = toVisibleX(touchRect.right);
        rect.bottom = toVisibleY(touchRect.bottom);
        return rect;
    }

    /**
     * Chains touch to canvas to image pixels for each corner.
     */
    private Rect toImageRect(Rect touchRect) {
        Rect rect = new Rect();
        rect.left = toImageX(toVisibleX(touchRect.left));
        rect.top = toImageY(toVisibleY(touchRect.top));
        rect.right = toImageX(toVisibleX(touchRect.right));
        rect.bottom = toImageY(toVisibleY(touchRect.bottom));
        return rect;
    }

    private void drawBoxSelect(Canvas canvas) {
        // Recreated each frame; getMaskBitmap and getBoxSelectBitmap draw with it, so they need at
        // least one onDraw first.
        maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setStrokeWidth(strokeWidth);
        maskPaint.setColor(0x7f2a79ea);
        // The live rectangle is only drawn mid-drag, and it is converted because the canvas is
        // zoomed at this point.
        if (dragging) {
            Rect rect = toViewRect(boxSelectRect);
            canvas.drawRect(rect, maskPaint);
        }
    }

    /**
     * Builds an image-sized mask of all committed rectangles, then draws the original bitmap with
     * the mask over it as the preview.
     */
    private void buildSelectionBitmap() {
        try {
            Bitmap mask = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(mask);
            Paint fillPaint = new Paint();
            fillPaint.setAntiAlias(true);
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setStrokeWidth(strokeWidth);
            fillPaint.setColor(0x7f2a79ea);
            if (imageRects.size() > 0) {
                for (Rect rect : imageRects) {
                    canvas.drawRect(rect, fillPaint);
                    // From the second rectangle on, SRC mode replaces pixels instead of blending,
                    // so overlaps keep a single tint.
                    fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                }
            }

            selectionBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_4444);
            canvas = new Canvas(selectionBitmap);
            Rect src = new Rect(0, 0, imageWidth, imageHeight);
            Rect dest = new Rect(0, 0, imageWidth, imageHeight);
            Paint paint = new Paint();
            canvas.drawBitmap(bitmap, src, dest, paint);
            canvas.drawBitmap(mask, src, dest, paint);
        }catch (Exception e){
            selectionBitmap = null;
        }

    }

    /**
     * A tap needs both a duration under clickTimeout and a finger travel under clickSlop from the
     * down point.
     */
    private boolean isClickAt(MotionEvent e, float tx, float ty) {
        return (e.getEventTime() - e.getDownTime()) < clickTimeout &&
                (distance(e.getX(), e.getY(), tx, ty) < clickSlop);
    }

    private float distance(float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        float d = (float) Math.sqrt(dx * dx + dy * dy);
        if (DebugConfig.enabled) {
            Log.v("ocr-layer", "distance: " + d);
        }
        return d;
    }

    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    /**
     * Pans are ignored in box-select mode, so one-finger moves draw a selection rectangle instead
     * of scrolling.
     */
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener(){
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (boxSelectMode) {
                return false;
            }
            // The new scroll offset reaches visibleRect on the next onDraw.
            OcrGraphicLayer.this.scrollBy((int) distanceX,(int)distanceY);

            OcrGraphicLayer.this.invalidate();
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Resets zoom and scroll; the last focus point is left as it was.
            zoomScale = 1;
            scrollTo(0, 0);
            return true;
        }
    };

    private float zoomScale = 1;
    private float focusX = 0;
    private float focusY = 0;

    /**
     * Pinch zoom, which is disabled in box-select mode.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (boxSelectMode) {
                return false;
            }
            focusX = detector.getFocusX();
            focusY = detector.getFocusY();
            // Zoom is cumulative and clamped to 0.5 to 5; e.g. 4 times a factor of 1.5 gives 6,
            // which is capped to 5.
            zoomScale *= detector.getScaleFactor();
            zoomScale = Math.max(0.5f, Math.min(zoomScale, 5.0f));
            if (DebugConfig.enabled) {
                Log.v("ocr-layer", "scale: " + zoomScale);
            }
            requestLayout();
            invalidate();
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // When the pinch ends, zoom below 0.9 snaps back to 0.9 with the scroll reset.
            if (zoomScale<0.9f) {
                zoomScale = 0.9f;
                scrollTo(0, 0);
            }
            requestLayout();
            invalidate();
        }
    }

    public void setBoxSelectMode(boolean enable) {
        this.boxSelectMode = enable;
    }

    public boolean isBoxSelectMode() {
        return boxSelectMode;
    }

    /**
     * View-sized mask of the live rectangle and the committed ones in touch coordinates; maskPaint
     * exists only after an onDraw.
     */
    public Bitmap getMaskBitmap() {
        Bitmap mask = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mask);
        canvas.drawRect(boxSelectRect, maskPaint);
        if (selectedRects.size() > 0) {
            for (Rect rect : selectedRects) {
                canvas.drawRect(rect, maskPaint);
            }
        }
        return mask;
    }

    /**
     * Clears every rectangle list; the old selectionBitmap stays, but drawBaseImage stops showing
     * it once the count is zero.
     */
    public void clearBoxSelectArea() {
        boxSelectRect = new Rect(0, 0, 0, 0);
        selectedRects.clear();
        viewRects.clear();
        imageRects.clear();
        invalidate();
    }

    /**
     * Also clears the live rectangle; committed ones are kept unless clearSelect is true.
     */
    public void exitBoxSelectMode(boolean clearSelect) {
        setBoxSelectMode(false);
        boxSelectRect = new Rect(0, 0, 0, 0);
        if(clearSelect) {
            clearBoxSelectArea();
        }
    }

    /**
     * Returns an image-sized bitmap holding only the committed areas. The mask is drawn first, and
     * SRC_IN then keeps bitmap pixels only where the mask has alpha, scaled by it; elsewhere the
     * result stays transparent. It returns null when nothing is committed.
     */
    public Bitmap getBoxSelectBitmap() {
        if (selectedRects.size() == 0 || !hasSelection) {
            return null;
        }
        Bitmap dest = null;
        try {
            dest = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(dest);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setDither(true);
            Bitmap mask = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
            Canvas maskCanvas = new Canvas(mask);

            if (imageRects.size() > 0) {
                for (Rect rect : imageRects) {
                    maskCanvas.drawRect(rect, maskPaint);
                }
            }
            Rect src = new Rect(0, 0, imageWidth, imageHeight);
            Rect destRect = new Rect(0, 0, imageWidth, imageHeight);
            canvas.drawBitmap(mask, src, destRect, paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, src, destRect, paint);
            paint.setXfermode(null);
        }catch (Exception e){

        }
        return dest;
    }

    /**
     * Returns a new set built under the lock: the selected graphics, or every graphic when none is
     * selected.
     */
    public Set<T> selectedGraphics() {
        synchronized (lock) {
            Set<T> selected = new HashSet<>();
            for (T graphic : graphics) {
                if (graphic.isSelected()) {
                    selected.add(graphic);
                }
            }
            if (selected.isEmpty()) {
                selected.addAll(graphics);
            }
            return selected;
        }
    }

    /**
     * Sets zoom directly around the view centre, without the clamping that pinch zoom applies.
     */
    public  void  setScale(float scale) {
        zoomScale = scale;
        focusX = getWidth()/2f;
        focusY = getHeight()/2f;
        requestLayout();
        postInvalidate();
    }

    public int getBoxSelectNum(){
        return selectedRects.size();
    }

    /**
     * Told the number of committed rectangles after each drag is committed.
     */
    public interface BoxSelectListener {
        void boxSelect(int size);
    }

    private BoxSelectListener boxSelectListener;
    public void setBoxSelectListener(BoxSelectListener listener) {
        this.boxSelectListener = listener;
    }
}
