/*
 * Implements a zoomable handwriting canvas. Finger strokes are drawn into a bitmap the size of the
 * background, and that layer is shown over the background through one scale-and-offset transform.
 * handleTouch turns one-finger moves into smoothed paths drawn on resultCanvas, and two-finger
 * moves into pan and pinch updates of scale, offsetX and offsetY. It then sets drawMode, which
 * onDraw uses to choose how drawMatrix is rebuilt. Touch points are mapped back into bitmap pixels
 * with the same offset and scale. Finished strokes go into an undo list and are replayed onto a
 * fresh copy of the background on undo, while a background task composites and saves the result.
 */
package color.notes.note.pad.book.reminder.app.ui.widget.handwriting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;

import color.notes.note.pad.book.reminder.app.note.NoteFiles;
import color.notes.note.pad.book.reminder.app.utils.BitmapUtils;
import color.notes.note.pad.book.reminder.app.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * A background must exist before strokes, undo or pen changes, because resultCanvas and the pen
 * width both come from it; it is set by setBackgroundBitmap or by the first onDraw.
 */
public class HandWritingView extends BaseHandWritingView {

    private Context context;

    /**
     * This class does not draw into it after creation, so undo and saving use it as the clean base
     * for each rebuild.
     */
    private Bitmap backgroundBitmap = null;
    /**
     * Holds the strokes over a copy of the background, in bitmap pixels; the eraser clears pixels
     * here to transparency.
     */
    private Bitmap resultBitmap = null;
    private Canvas resultCanvas = null;
    private Paint brushPaint;

    private Path currentPath;
    /**
     * Maps bitmap pixels to view pixels, scaling first and then translating by the offsets; it is
     * rebuilt on every draw.
     */
    private Matrix drawMatrix = new Matrix();

    //记录书写过程是否在书写过程中
    private boolean isTouching = false;
    //记录正在手势缩放还是手指移动
    private boolean isPinching;
    /**
     * Set by handleTouch and the background setters and read by onDraw: 1 fit, 2 zoom in, 3 zoom
     * out, 4 pan, 5 writing, 6 after a lift; 0 draws only the white fill.
     */
    private int drawMode;

    private float offsetX, offsetY; //handWriting图片左上角相对于View的位置
    private float scaledWidth, scaledHeight; //手势缩放后的宽和高
    /**
     * Set by drawFitBackground; pinch zoom keeps scale between this value and four times it.
     */
    private float minScale; //缩放到充满全屏的比例

    private double lastSpan; //上一次手指Span的距离
    private float midX, midY;   //当前手指两点中点位置，用于确定缩放时以那一点做为缩放中心点
    /**
     * -1 marks that there is no previous midpoint, so the first two-finger move records one and
     * pans by zero.
     */
    private float lastMidX = -1, lastMidY = -1; //上一次手指两点中点位置，用于确定手指移动距离，从而移动图片
    private float panDeltaX, panDeltaY; //手指每次移动距离
    /**
     * Touch positions and stroke widths are also divided by this, so they land in bitmap pixels.
     */
    private float scale; //当前缩放的总比例，包含手势缩放和充满全屏的缩放
    private float pinchRatio; //手势缩放比例，用于确定缩放后的 scale


    private int viewWidth;
    private int viewHeight;
    private int backgroundWidth;     //初始化时背景图片的宽
    private int backgroundHeight;     //初始化时背景图片的高

    //画笔的相关参数
    private PenStyles.PenType brushType;
    private int brushColor;
    private int strokeWidth;

    private boolean isDefaultBackground = true;

    private List<StrokeRecord> history = new ArrayList<>();// 记录笔迹用于撤销
    /**
     * A new stroke clears this list, so redo only reapplies strokes removed by undo.
     */
    private List<StrokeRecord> redoHistory = new ArrayList<>();// 记录笔迹用于恢复
    private HandWritingListener listener;// 监听手写内容获取文件成功失败

    /**
     * A divider, not a width: computePenSize turns it into the bitmap height divided by this
     * value.
     */
    private int defaultPenSize = 45;// 初始化画笔大小

    private int defaultPenColor = Color.BLACK;

    private float touchX, touchY;//记录手指在屏幕上的位置

    private float touchDownX,touchDownY;

    private float lastX, lastY;// 记录上次的手指位置，用于抖动过滤
    /**
     * The user's pen as last given to refreshPaint; undo and redo restore the paint from these
     * after replaying records.
     */
    private PenStyles.PenType penType;
    private int penSize;
    private int penColor;

    private boolean hasPendingStroke = false;//是否有未记录的笔迹

    /**
     * size keeps the refreshPaint divider so replay can rebuild the paint, and width then
     * overrides it with the width actually drawn.
     */
    public class StrokeRecord {// 笔迹记录
        public Path path;
        public PenStyles.PenType penType;// 画笔类型
        public int size;// 画笔笔触大小
        public int color;// 画笔颜色
        public float width;// the width it was drawn with, in bitmap pixels

        public StrokeRecord(Path path, PenStyles.PenType penType, int size, int color, float width) {
            this.path = path;
            this.penType = penType;
            this.size = size;
            this.color = color;
            this.width = width;
        }
    }

    /**
     * onDrawStart fires on a one-finger down; undo and redo receive whether each list is non-empty
     * after a stroke, an undo or a redo; handWritingSuccess receives the saved file's path.
     */
    public interface HandWritingListener {

        // 手指触屏开始绘图
        void onDrawStart();

        // 是否可以撤销
        void undo(boolean canUndo);

        // 是否可以恢复
        void redo(boolean canRedo);

        // 获取手写输入文件成功
        void handWritingSuccess(String path);
    }

    public HandWritingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Kept for SaveImageTask.
        this.context = context;
    }

    /**
     * The background goes first and the result layer goes over it through the same matrix, so
     * areas cleared by the eraser show the background.
     */
    protected void drawResult(Canvas canvas) {
        canvas.drawBitmap(backgroundBitmap, drawMatrix, null);
        canvas.drawBitmap(resultBitmap, drawMatrix, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A default background takes the size stored by onLayout, so this relies on layout having
        // run with a nonzero size.
        if (backgroundBitmap == null) {
            setDefaultBackgroundBitmap();
        }
        super.onDraw(canvas);

        //先涂白
        canvas.drawColor(Color.WHITE);

        // While the mode stays 1, the fit is recomputed on every draw until a touch changes the
        // mode.
        switch (drawMode) {
            case 5: {   //画笔书写
                drawResult(canvas);
                break;
            }
            case 0:
                break;
            case 1: {   //初始化
                // drawFitBackground sets scale and offsets and draws; drawZoomed then draws again
                // with the same transform.
                drawFitBackground(canvas);
                drawZoomed(canvas);
                break;
            }
            case 2:
            case 3: {   //缩放
                // The pan step is applied first, then drawClampedBackground rescales around the
                // finger midpoint starting from those offsets and draws over it.
                drawPanned(canvas);
                drawClampedBackground(canvas);
                break;
            }
            case 4: {   //移动
                drawPanned(canvas);
                break;
            }
            case 6: {    //抬起后
                // Keeps the last scale and offsets, so the picture stays where the gesture left
                // it.
                drawZoomed(canvas);
                break;
            }
        }
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The stored size changes only on a changed layout; setDefaultBackgroundBitmap and the fit
        // math read it.
        if (changed) {
            viewWidth = getWidth();
            viewHeight = getHeight();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        handleTouch(event);
        // Schedules a redraw even for events that handleTouch ignores.
        this.postInvalidate();

        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    @Override
    public void setBackgroundBitmap(Bitmap bitmap) {
        this.isDefaultBackground = false;
        // Mode 1 makes the next draw fit the new bitmap to the view.
        drawMode = 1;
        backgroundBitmap = bitmap;
        backgroundWidth = bitmap.getWidth();
        backgroundHeight = bitmap.getHeight();

        // The result layer starts as a copy of the background at the background's own size, and
        // the pen resets to the default water pen.
        resultBitmap = Bitmap.createBitmap(backgroundBitmap.getWidth(),
                backgroundBitmap.getHeight(), Config.ARGB_8888);
        resultCanvas = new Canvas(resultBitmap);
        resultCanvas.drawBitmap(backgroundBitmap, 0, 0, null);// 画上背景图

        refreshPaint(PenStyles.PenType.PEN_WATER, defaultPenSize, defaultPenColor);
        invalidate();
    }

    /**
     * 设置默认的白色背景
     */
    public void setDefaultBackgroundBitmap() {
        this.isDefaultBackground = true;
        drawMode = 1;
        // A white bitmap the size of the view, which drawFitBackground fits at scale 1 with no
        // offset.
        backgroundBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Config.ARGB_8888);
        backgroundBitmap.eraseColor(Color.WHITE);
        backgroundWidth = backgroundBitmap.getWidth();
        backgroundHeight = backgroundBitmap.getHeight();

        resultBitmap = Bitmap.createBitmap(backgroundWidth,
                backgroundHeight, Config.ARGB_8888);
        resultCanvas = new Canvas(resultBitmap);
        resultCanvas.drawBitmap(backgroundBitmap, 0, 0, null);// 画上背景图

        refreshPaint(PenStyles.PenType.PEN_WATER, defaultPenSize, defaultPenColor);
        invalidate();
    }

    /**
     * Only PEN_WATER and PEN_ERASER build a paint and a path; every other type leaves brushPaint
     * and currentPath null.
     */
    public void setBrushPath(PenStyles.PenType brushType, int color, int strokeWidth) {
        this.brushType = brushType;
        this.brushColor = color;
        this.strokeWidth = strokeWidth;
        Path brushPath = null;
        Paint tempPaint = null;
        switch (this.brushType) {
            case PEN_NORMAL:
                break;
            case PEN_COLOR_BIG:
                break;
            case PEN_CRAYON:
                break;
            case PEN_WATER:
                brushPath = new Path();
                tempPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                tempPaint.setStyle(Paint.Style.STROKE);
                tempPaint.setAntiAlias(true);
                tempPaint.setDither(true);
                tempPaint.setFilterBitmap(true);

                tempPaint.setStrokeJoin(Paint.Join.ROUND);
                tempPaint.setStrokeCap(Paint.Cap.ROUND);
                // Rounds sharp corners of the path with a radius of 10.
                tempPaint.setPathEffect(new CornerPathEffect(10));

                // extendStroke replaces this width with strokeWidth / scale before each draw, and
                // replay replaces it with the record's width.
                tempPaint.setStrokeWidth(strokeWidth);
                tempPaint.setColor(this.brushColor);

                break;
            case PEN_ERASER:
                brushPath = new Path();
                tempPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                tempPaint.setStyle(Paint.Style.STROKE);
                tempPaint.setAntiAlias(true);
                tempPaint.setDither(true);
                tempPaint.setFilterBitmap(true);
                tempPaint.setStrokeJoin(Paint.Join.ROUND);
                tempPaint.setStrokeCap(Paint.Cap.ROUND);
                tempPaint.setPathEffect(new CornerPathEffect(10));
                tempPaint.setStrokeWidth(strokeWidth * 2);
                tempPaint.setColor(Color.TRANSPARENT);
                // CLEAR makes covered pixels transparent in resultBitmap. The background is drawn
                // under the result, on screen and in the saved file, so it shows through there.
                tempPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                break;
            default:
                break;
        }
        this.setPathBrush(tempPaint, brushPath);
    }

    /**
     * Replaces both the paint and the path; beginStroke creates a new path on the next down, so
     * only the paint carries over.
     */
    public void setPathBrush(Paint newPaint, Path newPath) {
        this.currentPath = newPath;
        this.brushPaint = newPaint;
    }

    private void handleTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:

                if (event.getPointerCount() == 1) {
                    touchDownX = event.getX();
                    touchDownY = event.getY();
                    // Undoes the offset and scale to map the view point into bitmap pixels: with
                    // offsetX 0, offsetY 500 and scale 2, a touch at (300, 700) starts at (150,
                    // 100).
                    beginStroke((touchDownX - offsetX) / scale, (touchDownY - offsetY) / scale);
                    if (listener != null) {
                        listener.onDrawStart();
                    }
                }

                break;
            case MotionEvent.ACTION_UP:
                // A full lift ends any gesture: pinching stops, the midpoint resets, and a stroke
                // with drawn segments is recorded.
                isTouching = false;
                isPinching = false;
                drawMode = 6;
                invalidate();
                lastMidX = -1;
                lastMidY = -1;
                endStroke();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When one of two fingers lifts, the pan stops; isPinching stays true until
                // ACTION_UP, so the remaining finger does not draw.
                if (event.getPointerCount() == 2) {
                    drawMode = 6;
                    invalidate();
                    lastMidX = -1;
                    lastMidY = -1;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    // The span at the start of the pinch, compared with each move to tell zoom in
                    // from zoom out.
                    lastSpan = getFingerSpacing(event);
                    isPinching = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // One finger draws only if no second finger has joined since the down.
                if (event.getPointerCount() == 1 && !isPinching) {
                    drawMode = 5;
                    touchX = event.getX();
                    touchY = event.getY();
                    extendStroke((touchX - offsetX) / scale, (touchY - offsetY) / scale);
                    invalidate();//重新绘制

                } else if (event.getPointerCount() == 2) {  //双指操作
                    float cx = (event.getX(0) + event.getX(1)) / 2;
                    float cy = (event.getY(0) + event.getY(1)) / 2;
                    // The first move after a reset stores the midpoint, so this move pans by zero.
                    if (lastMidX == -1 && lastMidY == -1) {
                        saveLastMidpoint(event);
                    }
                    panDeltaX = cx - lastMidX;
                    panDeltaY = cy - lastMidY;

                    // A pan step is dropped on an axis if it would open a gap at the left or top,
                    // or pull the far edge inside the view: offsetX -100, scaledWidth 1200,
                    // viewWidth 1000 and a step of -250 give 1000 + 350 = 1350 > 1200, so
                    // panDeltaX becomes 0. A picture narrower than the view cannot pan on that
                    // axis.
                    if (offsetX + panDeltaX > 0.0f) {
                        panDeltaX = 0.0f;
                    } else if (viewWidth - (offsetX + panDeltaX) > scaledWidth) {
                        panDeltaX = 0.0f;
                    }
                    if (offsetY + panDeltaY > 0.0f) {
                        panDeltaY = 0.0f;
                    } else if (viewHeight - (offsetY + panDeltaY) > scaledHeight) {
                        panDeltaY = 0.0f;
                    }
                    Boolean isScaling = false;
                    updateMidpoint(event);
                    double newSpan = getFingerSpacing(event);
                    // A growing span means zoom in (2); anything else, an unchanged span included,
                    // means zoom out (3).
                    if (newSpan > lastSpan) {
                        drawMode = 2;
                    } else {
                        drawMode = 3;

                    }
                    // Scale changes only while it is below the maximum for zoom in or above
                    // minScale for zoom out, otherwise the move is a plain pan (4). The product is
                    // clamped: minScale 2, scale 7 and ratio 1.2 give 8.4, which is cut to 8.
                    if (drawMode == 2 && scale < 4.0f * minScale || drawMode == 3 && scale > minScale) {
                        pinchRatio = (float) (newSpan / lastSpan);

                        scale = scale * pinchRatio;
                        if (scale > 4.0f * minScale) {
                            scale = 4.0f * minScale;
                        } else if (scale < minScale) {
                            scale = minScale;
                        }

                        isScaling = true;
                    } else {
                        drawMode = 4;
                    }

                    invalidate();

                    if (isScaling) {
                        // lastSpan moves only when the scale changed, so a pan at a limit keeps
                        // measuring against the older span.
                        lastSpan = newSpan;
                    }
                    // Saved after each move, so the next delta covers one event.
                    saveLastMidpoint(event);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Fits the background to the view while keeping its aspect ratio, centres it on the spare
     * axis, and sets scale, minScale, offsets and scaled size from that fit.
     */
    private void drawFitBackground(Canvas canvas) {
        if (backgroundBitmap != null) {
            drawMatrix.reset();

            int w = backgroundWidth;
            int h = backgroundHeight;
            float scale;

            if (w <= viewWidth && h <= viewHeight) {
                // Takes the smaller of the two ratios: a 500x500 background in a 1000x2000 view
                // gives ratios 2 and 4, so scale 2, a 1000x1000 picture and offsetY (2000 - 1000)
                // / 2 = 500.
                if (viewWidth / (1.0f * w) > viewHeight / (1.0f * h)) {
                    scale = (viewHeight / (1.0f * h));

                } else {
                    scale = (viewWidth / (1.0f * w));
                }
                drawMatrix.postScale(scale, scale);
                float tempOffsetY = (viewHeight - h * scale) / 2.0f;
                float tempOffsetX = (viewWidth - w * scale) / 2.0f;
                drawMatrix.postTranslate(tempOffsetX, tempOffsetY);
                minScale = scale;
                this.scale = minScale;
                offsetX = tempOffsetX;
                offsetY = tempOffsetY;
                scaledWidth = minScale * w;
                scaledHeight = minScale * h;
            } else {
                // The axis that overflows by the larger ratio is fitted, so the whole image fits.
                if (w / (1.0f * viewWidth) > h / (1.0f * viewHeight)) {

                    // Example: 2000x1000 in a 1000x2000 view gives 2 > 0.5, so scale 0.5 and
                    // offsetY (2000 - 500) / 2 = 750.
                    scale = viewWidth / (1.0f * w);
                    drawMatrix.postScale(scale, scale);
                    float tempOffsetY = (viewHeight - h * scale) / 2.0f;
                    drawMatrix.postTranslate(0, tempOffsetY);
                    offsetX = 0;
                    offsetY = tempOffsetY;
                    minScale = scale;
                    this.scale = minScale;
                } else {

                    float tempScale = viewHeight / (1.0f * h);
                    drawMatrix.postScale(tempScale, tempScale);
                    float tempOffsetX = (viewWidth - w * tempScale) / 2.0f;
                    drawMatrix.postTranslate(tempOffsetX, 0);
                    offsetX = tempOffsetX;
                    offsetY = 0;
                    minScale = tempScale;
                    this.scale = minScale;
                }
                scaledWidth = minScale * w;
                scaledHeight = minScale * h;
            }


            drawResult(canvas);
            canvas.save();
        }
    }

    /**
     * Rebuilds the transform for a pinch: an axis narrower than the view is centred, and a wider
     * one is scaled about the finger midpoint and clamped so no gap shows at either edge.
     */
    private void drawClampedBackground(Canvas canvas) {
            drawMatrix.reset();
            drawMatrix.postScale(scale, scale);
            float tempOffsetX, tempOffsetY;
            float tempScaledWidth = (backgroundBitmap.getWidth() * scale);
            float tempScaledHieght = (backgroundBitmap.getHeight() * scale);
            // The test uses the previous scaledWidth, while the centring uses the new size.
            if (scaledWidth < viewWidth) {
                tempOffsetX = (viewWidth - tempScaledWidth) / 2.0f;
            } else {
                // Keeps the point under midX in place: offsetX 0, midX 500 and pinchRatio 1.1 give
                // 0 * 1.1 + 500 * (1 - 1.1) = -50.
                tempOffsetX = offsetX * pinchRatio + midX * (1 - pinchRatio);

                if (tempOffsetX > 0) {
                    tempOffsetX = 0.0f;
                } else if (viewWidth - tempOffsetX > tempScaledWidth) {
                    tempOffsetX = viewWidth - tempScaledWidth;
                }
            }
            if (scaledHeight < viewHeight) {
                tempOffsetY = (viewHeight - tempScaledHieght) / 2.0f;
            } else {
                tempOffsetY = offsetY * pinchRatio + midY * (1 - pinchRatio);

                if (tempOffsetY > 0) {
                    tempOffsetY = 0.0f;
                } else if (viewHeight - tempOffsetY > tempScaledHieght) {
                    tempOffsetY = viewHeight - tempScaledHieght;
                }
            }

            drawMatrix.postTranslate(tempOffsetX, tempOffsetY);
            offsetX = tempOffsetX;
            offsetY = tempOffsetY;

            // Stored for the pan clamp in handleTouch and for the next pinch.
            scaledWidth = tempScaledWidth;
            scaledHeight = tempScaledHieght;

        drawResult(canvas);
    }

    private void beginStroke(float x, float y) {
        // 开始绘制
        lastX = x;
        lastY = y;
        // Each stroke gets a new Path, so the one held by a StrokeRecord is not extended later.
        currentPath = new Path();
        currentPath.moveTo(x, y);
    }

    private void extendStroke(float x, float y) {
        float endX = lastX;
        float endY = lastY;
        float dx = Math.abs(x - endX);
        float dy = Math.abs(y - endY);

        // Moves under 3 bitmap pixels on both axes are skipped as jitter and lastX stays where it
        // was, so small steps add up until one passes.
        if (dx >= 3 || dy >= 3) {// px
            float startx = x, starty = y;
            float midx = (x + endX) / 2;
            float midy = (y + endY) / 2;

            // Curves to the midpoint with the previous point as control, which smooths corners:
            // last (10, 10) and new (14, 11) add quadTo(10, 10, 12, 10.5) and move lastX, lastY to
            // (14, 11).
            currentPath.quadTo(endX, endY, midx, midy);

            lastX = startx;
            lastY = starty;

            // 这个brushPaint是Paint类型
            // 设置笔画的宽度

            brushPaint.setStrokeWidth(strokeWidth / scale);

            // The whole path so far is drawn again on each step, onto the result layer in bitmap
            // pixels.
            resultCanvas.drawPath(currentPath, brushPaint);
            hasPendingStroke=true;
        }
    }

    private void endStroke() {
        // A down that never moves past the jitter filter records nothing.
        if (hasPendingStroke) {
            // The record takes the pen fields last set by refreshPaint and the width the paint drew
            // with, which extendStroke divided by the scale of that moment.
            history.add(new StrokeRecord(currentPath, penType, penSize, penColor, brushPaint.getStrokeWidth()));
            redoHistory.clear();
            if (listener != null) {
                listener.undo(history.size() != 0);
                listener.redo(redoHistory.size() != 0);
            }
        }
        hasPendingStroke=false;
    }

    /**
     * 撤销一步
     */
    public void undo() {
        // Drawn pixels cannot be taken back, so the layer is rebuilt from a fresh copy of the
        // background and every remaining record is replayed.
        resultBitmap = Bitmap.createBitmap(backgroundWidth, backgroundHeight, Config.ARGB_8888);
        resultCanvas = new Canvas(resultBitmap);
        resultCanvas.drawBitmap(backgroundBitmap, 0, 0, null);

        if (history != null && history.size() > 0) {
            // The newest record moves to redoHistory.
            redoHistory.add(history.get(history.size() - 1));
            history.remove(history.size() - 1);

            // Replayed through setBrushPath, so the pen fields keep the user's pen for the
            // refreshPaint below.
            for (StrokeRecord record : history) {
                setBrushPath(record.penType, record.color, computePenSize(backgroundBitmap, record.size));
                brushPaint.setStrokeWidth(record.width);
                resultCanvas.drawPath(record.path, brushPaint);
            }
            invalidate();
            refreshPaint(penType, penSize, penColor);

            if (listener != null) {
                listener.undo(history.size() != 0);
                listener.redo(redoHistory.size() != 0);
            }
        }
    }

    /**
     * 恢复一步
     */
    public void redo() {
        if (redoHistory != null && redoHistory.size() > 0) {
            // The record goes on top of the history, so it is drawn over the current layer without
            // a full replay.
            history.add(redoHistory.get(redoHistory.size() - 1));
            StrokeRecord strokeRecord = redoHistory.get(redoHistory.size() - 1);
            setBrushPath(strokeRecord.penType, strokeRecord.color, computePenSize(backgroundBitmap, strokeRecord.size));
            brushPaint.setStrokeWidth(strokeRecord.width);
            resultCanvas.drawPath(strokeRecord.path, brushPaint);
            redoHistory.remove(redoHistory.size() - 1);
            invalidate();
            refreshPaint(penType, penSize, penColor);

            if (listener != null) {
                listener.undo(history.size() != 0);
                listener.redo(redoHistory.size() != 0);
            }
        }
    }

    /**
     * Adds the clamped pan step from handleTouch to the offsets and keeps the scale.
     */
    private void drawPanned(Canvas canvas) {
        drawMatrix.reset();
        float tempOffsetX = offsetX + panDeltaX;
        float tempOffsetY = offsetY + panDeltaY;
        drawMatrix.postScale(scale, scale);
        drawMatrix.postTranslate(tempOffsetX, tempOffsetY);
        offsetX = tempOffsetX;
        offsetY = tempOffsetY;

        drawResult(canvas);
        canvas.save();
    }

    /**
     * Redraws with the stored scale and offsets left unchanged.
     */
    private void drawZoomed(Canvas canvas) {
        drawMatrix.reset();
        drawMatrix.postScale(scale, scale);
        drawMatrix.postTranslate(offsetX, offsetY);

        drawResult(canvas);
        canvas.save();
    }


    /**
     * Straight-line distance between the first two pointers; it is called only while two pointers
     * are down.
     */
    private double getFingerSpacing(MotionEvent event) {
        float x = Math.abs(event.getX(0) - event.getX(1));
        float y = Math.abs(event.getY(0) - event.getY(1));
        return Math.sqrt(x * x + y * y);
    }

    /**
     * midX and midY become the zoom centre in drawClampedBackground; saveLastMidpoint stores the
     * same point for the next pan delta.
     */
    private void updateMidpoint(MotionEvent event) {
        float x1 = event.getX(0);
        float y1 = event.getY(0);
        float x2 = event.getX(1);
        float y2 = event.getY(1);
        midX = (x1 + x2) / 2;
        midY = (y1 + y2) / 2;
    }

    private void saveLastMidpoint(MotionEvent event) {
        float x1 = event.getX(0);
        float y1 = event.getY(0);
        float x2 = event.getX(1);
        float y2 = event.getY(1);
        lastMidX = (x1 + x2) / 2;
        lastMidY = (y1 + y2) / 2;
    }

    @Override
    public Bitmap getDrawBitmap() {

        // Each call returns a new bitmap the size of the background, with the background drawn
        // first and the result layer over it.
        Bitmap combineBitmap = Bitmap.createBitmap(backgroundBitmap.getWidth(), backgroundBitmap.getHeight(), Config.ARGB_8888);

        Canvas canvas = new Canvas(combineBitmap);
        canvas.drawBitmap(this.backgroundBitmap, 0, 0, null);
        canvas.drawBitmap(resultBitmap, 0, 0, null);
        canvas.save();

        return combineBitmap;
    }

    public boolean saveDrawing() {
        // Returns true as soon as the task starts; the outcome arrives through handWritingSuccess.
        new SaveImageTask(context).executeOnExecutor(Executors.newCachedThreadPool());
        return true;
    }

    /**
     * Composites and saves on a worker thread, then reports the file path from onPostExecute on
     * the UI thread.
     */
    class SaveImageTask extends AsyncTask<Void, Void, Uri> {

        private Uri outputUri;
        private Context context;

        public SaveImageTask(Context context) {
            this.context = context;
        }

        @Override
        protected Uri doInBackground(Void... params) {
            try {
                Bitmap combineBitmap = Bitmap.createBitmap(backgroundBitmap.getWidth(), backgroundBitmap.getHeight(), Config.ARGB_8888);
                Canvas canvas = new Canvas(combineBitmap);
                // The background goes under the result, as on screen, so erased areas keep it.
                canvas.drawBitmap(backgroundBitmap, 0, 0, null);
                canvas.drawBitmap(resultBitmap, 0, 0, null);
                canvas.save();

                // 1.保存图片
                outputUri = NoteFiles.saveDrawingImage(getContext(),combineBitmap);

                if (combineBitmap != null) {
                    // Recycled once it is written, since this bitmap exists only for this save.
                    combineBitmap.recycle();
                    combineBitmap = null;
                }

            } catch (OutOfMemoryError e) {
            }
            // After an OutOfMemoryError, outputUri is still returned and stays null unless the
            // save had already returned.
            return outputUri;
        }


        @Override
        protected void onPostExecute(Uri result) {
            //加载好的结果回调。。。
            if (listener != null) {
                // Uses the context given to the task, while the save itself used the view's
                // getContext().
                listener.handWritingSuccess(BitmapUtils.getRealPathFromUri(context, result));
            }
        }
    }

    private int computePenSize(Bitmap originPic, int divider) {
        // Divides the bitmap height by the size in integers, then applies px2dp: a bitmap 1920
        // pixels high with size 45 gives 42 before conversion. The divider must not be zero.
        return DisplayUtils.px2dp(originPic.getHeight() / divider);
    }

    /**
     * 根据props设置画笔参数
     */
    private BrushSettings createBrushSettings(int penSize, int penColor) {
        BrushSettings brushSettings = new BrushSettings();
        brushSettings.setPaintSize(penSize);
        brushSettings.setPaintColor(penColor);
        return brushSettings;
    }

    /**
     * 重新刷新画笔
     *
     * @param brush     画笔类型
     * @param penSize   画笔笔触index
     * @param penColor  画笔颜色
     */
    public void refreshPaint(PenStyles.PenType brush, int penSize, int penColor) {
        // Stores the pen for undo and redo, then turns the size divider into a width from the
        // background's height, so a background must already be set.
        this.penType = brush;
        this.penSize = penSize;
        this.penColor = penColor;
        // 设置画笔大小
        BrushSettings brushSettings = createBrushSettings(computePenSize(backgroundBitmap, penSize), penColor);
        setBrushPath(brush, brushSettings.getPaintColor(), brushSettings.getPaintSize());
    }

    public void setListener(HandWritingListener listener) {
        this.listener = listener;
    }
}
