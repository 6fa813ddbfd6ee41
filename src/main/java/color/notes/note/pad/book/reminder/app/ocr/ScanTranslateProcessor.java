/*
 * Turns each detection callback into translation candidates for BaseTranslateProcessor. It takes
 * the next frame from BitmapPool and wraps every text block that has a value in an ElementGraphic.
 * It scores each one by squared distance to the frame center and passes the list to
 * drawAndTranslateGraphic. Nothing is drawn when no frame is available or the preview is frozen.
 */
package color.notes.note.pad.book.reminder.app.ocr;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.Log;
import android.util.SparseArray;

import color.notes.note.pad.book.reminder.app.utils.BitmapPool;
import color.notes.note.pad.book.reminder.app.utils.debug.DebugConfig;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.text.TextBlock;

import java.util.ArrayList;
import java.util.List;

/**
 * Processor which receives detected text items, wraps them as {@link ElementGraphic}s,
 * measures each one's distance to the center of the current frame and hands them on
 * for translation and drawing.
 */
public class ScanTranslateProcessor extends BaseTranslateProcessor
        implements Detector.Processor<TextBlock> {


    public ScanTranslateProcessor(GraphicOverlay<OverlayGraphic> overlay,
            TranslateResultListener listener) {
        super(overlay, listener);
    }

    @Override
    public void receiveDetections(Detector.Detections<TextBlock> detections) {
        if (DebugConfig.enabled) {
            Log.v("tag_scanner_translate", "获得的识别结果");
        }
        //图像识获取
        Bitmap bitmap = BitmapPool.instance().poll();
        if (bitmap == null) {
            if (DebugConfig.enabled) {
                Log.v("tag_scanner_translate", "获得的bitmap为null");
            }
        } else if (frozen) {
            // While frozen the detections are dropped and pending clears are cancelled, so the
            // frozen overlay is not emptied.
            clearHandler.removeMessages(MSG_CLEAR);
            clearHandler.removeCallbacks(null);
            if (DebugConfig.enabled) {
                Log.d("tag_scanner_translate", "预览画面定格中");
            }
        } else {
            int bmWidth = bitmap.getWidth();
            int bmHeight = bitmap.getHeight();
            int bmCenterWidth = bmWidth / 2;
            int bmCenterHeight = bmHeight / 2;
            //Block检测到了的文字块
            SparseArray<TextBlock> items = detections.getDetectedItems();
            List<OverlayGraphic> graphics = new ArrayList<>();
            //遍历查找到的文字块
            for (int i = 0; i < items.size(); ++i) {
                TextBlock item = items.valueAt(
                        i);
                if (item != null && item.getValue() != null) {

                    OverlayGraphic graphic = new ElementGraphic(overlay, item);
                    //求识别到的Rect中心点到整张图片中心点的距离
                    RectF rectF = new RectF(graphic.getBoundingBox());
                    float rectCenterWidth = rectF.centerX();
                    float rectCenterHeight = rectF.centerY();
                    // centerDistance is the squared distance, without a square root, which sorts
                    // the same way. For example, a 1000x800 frame has center (500,400), and a box
                    // centered at (520,430) scores 400 + 900 = 1300; odd frame sizes round the
                    // center down by integer division.
                    graphic.centerDistance = Math.pow(Math.abs(rectCenterWidth - bmCenterWidth), 2)
                            + Math.pow(Math.abs(rectCenterHeight - bmCenterHeight), 2);
                    graphics.add(graphic);
                }
            }
            drawAndTranslateGraphic(graphics, bitmap);
        }
    }

    /**
     * Releasing only empties the overlay.
     */
    @Override
    public void release() {
        overlay.clear();
    }
}
