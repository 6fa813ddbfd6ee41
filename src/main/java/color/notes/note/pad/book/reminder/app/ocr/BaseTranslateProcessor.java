/*
 * Picks the detected text region nearest the frame center, colors it from the image, translates it
 * and keeps one translated box on the overlay. A subclass builds an OverlayGraphic list and calls
 * drawAndTranslateGraphic. That method sorts the list and masks the bitmap to the chosen box, then
 * hands palette and translation work to ThreadUtils.run and overlay updates to the UI thread.
 * lastGraphic, frozen and clearEnabled are shared between that work, setFreeze and ClearHandler,
 * which clears the overlay three seconds after the last drawn result unless a newer result
 * reschedules it.
 */
package color.notes.note.pad.book.reminder.app.ocr;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.graphics.Palette;
import android.text.TextUtils;
import android.util.Log;

import color.notes.note.pad.book.reminder.app.utils.DeviceUtils;
import color.notes.note.pad.book.reminder.app.utils.TextTranslator;
import color.notes.note.pad.book.reminder.app.utils.debug.DebugConfig;
import color.notes.note.pad.book.reminder.app.utils.thread.ThreadUtils;

import com.google.android.gms.vision.text.Line;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class BaseTranslateProcessor {

    /**
     * Message code for ClearHandler; pending copies are removed whenever a new result is drawn or
     * the preview is frozen, so only the latest delayed clear survives.
     */
    protected static final int MSG_CLEAR = 2;
    /**
     * The most recently translated graphic, compared with each new one to skip redrawing an
     * unchanged box; it is replaced on every successful translation, even while frozen.
     */
    protected OverlayGraphic lastGraphic;
    protected GraphicOverlay<OverlayGraphic> overlay;
    protected ClearHandler clearHandler;
    protected TranslateResultListener listener;
    /**
     * Read by ClearHandler: a MSG_CLEAR only empties the overlay while this is true and frozen is
     * false.
     */
    protected boolean clearEnabled = true;

    protected boolean frozen;

    public static HashMap<String, HashMap<String, String>> langCache;

    protected String sourceLang = "en";
    protected String targetLang = "zh";

    public void setSourceLang(String lang) {
        sourceLang = lang;
    }

    public void setTargetLang(String lang) {
        targetLang = lang;
    }

    /**
     * Freezing sets clearEnabled false, so the MSG_CLEAR sent here does nothing; unfreezing makes
     * the same message clear the overlay at once and report noTranslateResult.
     */
    public void setFreeze(boolean freeze) {
        frozen = freeze;
        clearEnabled = !freeze;
        clearHandler.sendEmptyMessage(MSG_CLEAR);
    }

    /**
     * ClearHandler is bound to the main looper, so its clearing runs on the UI thread whichever
     * thread constructs the processor.
     */
    public BaseTranslateProcessor(GraphicOverlay<OverlayGraphic> overlay,
            TranslateResultListener listener) {
        this.overlay = overlay;
        this.clearHandler = new ClearHandler();
        this.listener = listener;
        langCache = new HashMap<>();
    }

    /**
     * Sorts the caller's list in place by ascending centerDistance and uses only the first,
     * nearest graphic; an empty list or a null mask ends the call without touching the overlay.
     */
    protected void drawAndTranslateGraphic(
            List<OverlayGraphic> graphics, Bitmap bitmap) {
        //遍历所有识别到得Rect，筛选第一个
        Collections.sort(graphics, (item1, item2) -> Double.valueOf(item1.centerDistance)
                .compareTo(Double.valueOf(item2.centerDistance)));

        final OverlayGraphic textGraphic;
        if (graphics.size() > 0) {
            textGraphic = graphics.get(0);
        } else {
            textGraphic = null;
        }
        if (DebugConfig.enabled && textGraphic != null) {
            Log.v("tag_scanner_translate", "最小的识别到的Rect中心点距离图片中心点距离:" + Math.sqrt(textGraphic.centerDistance));
        }
        if (textGraphic == null) {
            return;
        }
        //将要绘制背景Rect范围内的bitMap
        final Bitmap drawRectBitmap = getDrawRectBitmap(
                new RectF(textGraphic.getBoundingBox()), bitmap);

        // The masked copy keeps only the pixels inside the chosen box, so the palette below comes
        // from the text region rather than the whole frame.
        if (drawRectBitmap == null) {
            return;
        }
        // Palette sampling and translation go through ThreadUtils.run; every overlay or listener
        // change after them is posted with ThreadUtils.runOnUiThread.
        ThreadUtils.run(() -> {
            final List<String> translateResults = new ArrayList<>();
            applyPaletteColors(drawRectBitmap, textGraphic);

            // An empty result list is handled like a failure: translateError is called and, unless
            // the preview is frozen, the overlay is cleared.
            boolean translateFailed = translateGraphic(textGraphic, translateResults);
            if (translateFailed || translateResults.size() == 0) {
                if (DebugConfig.enabled) {
                    Log.e("tag_scanner_translate", "翻译出错!");
                }
                ThreadUtils.runOnUiThread(() -> {
                    if (listener != null) {
                        listener.translateError();
                    }
                    if (!frozen) {
                        overlay.clear();
                    }
                });
                return;
            }

            //翻译结果有效
            textGraphic.translations = translateResults;

            // With no previous graphic both checks return false, so the first result always counts
            // as new.
            boolean isSameText = isSameText(lastGraphic, textGraphic);
            boolean isNearBy = isNearby(lastGraphic, textGraphic);

            if (DebugConfig.enabled) {
                Log.d("tag_scanner_translate", "识别结果和上次结果是否相同:" + isSameText + ";Rect位置相差是否不大" + isNearBy);
            }
            lastGraphic = textGraphic;
            // While frozen the new translation is kept in lastGraphic but not drawn, and pending
            // clears are dropped so the frozen overlay stays as it is.
            if (frozen) {
                clearHandler.removeMessages(MSG_CLEAR);
                clearHandler.removeCallbacks(null);
                if (DebugConfig.enabled) {
                    Log.d("tag_scanner_translate", "预览画面定格中");
                }
            } else {
                ThreadUtils.runOnUiThread(() -> {

                    //与上次结果不同 或 Rect位置相差大.(去重: 重复内容的Rect不重复绘制)
                    if (!isSameText || !isNearBy) {
                        //1.删除原有所有的Rect; 2.添加最新的Rect
                        overlay.clear();
                        overlay.add(textGraphic);
                        overlay.postInvalidate();
                    }

                    //覆盖层为空时重新添加当前的Rect
                    if (overlay != null && overlay.getGraphics().size() == 0) {
                        overlay.clear();
                        overlay.add(textGraphic);
                        overlay.postInvalidate();
                    }

                    //通知有翻译结果
                    if (listener != null) {
                        listener.hasTranslateResult();
                    }
                    //! 3s 监控
                    //! 每次识别结果中有内容 需要3s钟刷新一次,3s钟都没有需要清楚
                    this.clearEnabled = true;
                    // Removing earlier MSG_CLEAR before posting a new one restarts the timer, so
                    // the box clears only after 3000 ms pass with no new result.
                    clearHandler.removeMessages(MSG_CLEAR);
                    clearHandler.removeCallbacks(null);
                    clearHandler.sendEmptyMessageDelayed(MSG_CLEAR, 3000L);
                });
            }
        });
    }

    /**
     * Builds a transparent bitmap the size of the source and fills rect with opaque black. It then
     * draws the source with SRC_IN, so source pixels show only where the black fill is and
     * everything outside rect stays transparent. For example, a 1000x800 frame and rect
     * (100,100,300,200) give a 1000x800 bitmap whose only visible pixels are that 200x100 area.
     * Exceptions are swallowed: one thrown by createBitmap yields null, while a later one yields
     * the partly drawn bitmap.
     */
    public Bitmap getDrawRectBitmap(RectF rect, Bitmap bitmap) {
        Bitmap tempBitmap = null;
        try {
            tempBitmap = Bitmap
                    .createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(tempBitmap);

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setDither(true);

            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(5);
            paint.setColor(Color.BLACK);
            canvas.drawRect(rect, paint);

            Rect src = new Rect(0, 0, bitmap.getWidth(),
                    bitmap.getHeight());
            Rect dst = new Rect(0, 0, bitmap.getWidth(),
                    bitmap.getHeight());

            paint.reset();
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

            canvas.drawBitmap(bitmap, src, dst, paint);
            paint.setXfermode(null);
        } catch (Exception ignored) {

        }
        return tempBitmap;
    }

    /**
     * Sets the box fill and text color from the vibrant and muted swatches. When both exist, the
     * one covering more pixels wins: vibrant gives white text, and muted gives its title text
     * color. For example, populations 120 against 80 pick the vibrant RGB with white text. With
     * only one swatch, its RGB and body text color are used; with neither, the graphic keeps its
     * current colors.
     */
    private void applyPaletteColors(Bitmap bitmap, OverlayGraphic textGraphic) {
        Palette palette = Palette.from(bitmap).generate();
        Palette.Swatch vibrantSwatch = palette.getVibrantSwatch();
        Palette.Swatch mutedSwatch = palette
                .getMutedSwatch();
        if (vibrantSwatch != null && mutedSwatch != null) {
            if (vibrantSwatch.getPopulation()
                    >= mutedSwatch
                    .getPopulation()) {
                textGraphic.rectColor = vibrantSwatch
                        .getRgb();
                textGraphic.textColor = Color.WHITE;
                if (DebugConfig.enabled) {
                    Log.v("tag_scanner_translate", "rectColor-vibrantSwatch-getPopulation:"
                            + vibrantSwatch.getPopulation()
                            + "\ntextColor-mutedSwatch-getPopulation:"
                            + mutedSwatch
                            .getPopulation());
                }
            } else {
                textGraphic.rectColor = mutedSwatch
                        .getRgb();
                textGraphic.textColor = mutedSwatch
                        .getTitleTextColor();
                if (DebugConfig.enabled) {
                    Log.v("tag_scanner_translate", "rectColor-mutedSwatch-getPopulation:"
                            + vibrantSwatch.getPopulation()
                            + "\ntextColor-vibrantSwatch-getPopulation:" + mutedSwatch
                            .getPopulation());
                }
            }
        } else if (vibrantSwatch == null && mutedSwatch != null) {
            textGraphic.rectColor = mutedSwatch
                    .getRgb();
            textGraphic.textColor = mutedSwatch
                    .getBodyTextColor();
            if (DebugConfig.enabled) {
                Log.e("tag_scanner_translate", "活力色获取失败!");
            }
        } else if (vibrantSwatch != null && mutedSwatch == null) {
            textGraphic.rectColor = vibrantSwatch
                    .getRgb();
            textGraphic.textColor = vibrantSwatch
                    .getBodyTextColor();
            if (DebugConfig.enabled) {
                Log.e("tag_scanner_translate", "柔和色获取失败!");
            }
        } else {
            if (DebugConfig.enabled) {
                Log.e("tag_scanner_translate", "颜色获取失败!");
            }
        }
    }

    /**
     * Fills translateResults from the graphic's text. For an ElementGraphic each Line component of
     * its block is one input; for a LineGraphic the block text is split on newlines, so
     * "Hello\nWorld" gives two inputs. A non-empty translator result is appended. Other graphic
     * types, empty text or an empty result leave the list empty, which the caller handles as an
     * error.
     */
    @SuppressWarnings({"ConstantConditions", "unchecked"})
    private boolean translateGraphic(OverlayGraphic textGraphic,
            List<String> translateResults) {
        // 因为找翻译i结果可能有多个, 遍历每个结果
        TextTranslator translator = new TextTranslator.TranslatorBuilder().build();
        boolean translateFailed = false;
        if (textGraphic instanceof ElementGraphic) {

            ElementGraphic graphic = (ElementGraphic) textGraphic;
            final List components = graphic.getTextBlock()
                    .getComponents();
            List<String> words = new ArrayList<>();
            for (Line sentence : (List<Line>) components) {
                words.add(sentence.getValue());
            }
            List<String> translationText;
            translationText = translator.translate(words, sourceLang, targetLang);

            if (translationText != null && translationText.size() > 0) {
                translateResults.addAll(translationText);
            }
        } else if (textGraphic instanceof LineGraphic) {
            LineGraphic graphic = (LineGraphic) textGraphic;
            String value = graphic.getTextBlock().getText();
            if (!TextUtils.isEmpty(value)) {
                String[] split = value.split("\n");
                List<String> words = Arrays.asList(split);
                List<String> translationText;
                if (words != null && words.size() > 0) {
                    translationText = translator
                            .translate(words, sourceLang,
                                    targetLang);

                    if (translationText != null && translationText.size() > 0) {
                        translateResults.addAll(translationText);
                    }
                }
            }
        }
        return translateFailed;
    }

    /**
     * True only when a previous graphic exists and both translation lists have the same size and
     * equal strings at each index; [a, b] against [a, c] stops at index 1 and returns false.
     */
    private boolean isSameText(OverlayGraphic lastGraphic, OverlayGraphic textGraphic) {
        boolean isSame = false;
        if (lastGraphic != null
                && lastGraphic.translations.size()
                == textGraphic.translations
                .size()) {
            for (int i = 0; i < textGraphic.translations.size(); i++) {
                String lastGraphicText = lastGraphic
                        .translations.get(i);
                String currentGraphicText = textGraphic.translations
                        .get(
                                i);
                if (!TextUtils.equals(lastGraphicText, currentGraphicText)) {
                    return isSame;
                }
            }
            isSame = true;
        }
        return isSame;
    }

    /**
     * True when both boxes exist, their centers differ by at most maxOffset on each axis, and
     * their widths and heights also differ by at most maxOffset. maxOffset is 15 dp converted to
     * pixels; if that is 30 px, centers 20 px apart with sizes 10 px apart count as near, while a
     * 40 px shift does not.
     */
    private boolean isNearby(OverlayGraphic lastGraphic, OverlayGraphic textGraphic) {
        boolean isNearBy = false;
        if (lastGraphic == null || lastGraphic.getBoundingBox() == null || textGraphic == null
                || textGraphic.getBoundingBox() == null) {
            return isNearBy;
        }
        final int maxOffset = DeviceUtils.dp2Px(15);
        RectF lastRect = new RectF(lastGraphic.getBoundingBox());
        RectF currentRect = new RectF(textGraphic.getBoundingBox());
        float diffX = Math
                .abs(currentRect.centerX() - lastRect.centerX());
        float diffY = Math
                .abs(currentRect.centerY() - lastRect.centerY());

        if (DebugConfig.enabled) {
            Log.d("tag_scanner_translate", "diffX:" + diffX + ";" + "diffY" + diffY + ";" + "maxOffset"
                    + maxOffset);
        }

        if (!(diffX > maxOffset || diffY > maxOffset)) {
            float diffWidth = Math
                    .abs(currentRect.width() - lastRect.width());
            float diffHeight = Math
                    .abs(currentRect.height() - lastRect.height());
            if (DebugConfig.enabled) {
                Log.d("tag_scanner_translate",
                        "diffWidth:" + diffWidth + ";" + "diffHeight" + diffHeight
                                + ";" + "maxOffset" + maxOffset);
            }

            if (!(diffWidth > maxOffset || diffHeight > maxOffset)) {
                //在!=前提下 Rect无明显位置变化,移动不大
                isNearBy = true;
            }
        }
        return isNearBy;
    }

    class ClearHandler
            extends Handler {

        public ClearHandler() {
            super(Looper.getMainLooper());
        }

        /**
         * A MSG_CLEAR empties the overlay and reports noTranslateResult only when clearing is
         * enabled and the preview is not frozen; other message codes are ignored.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CLEAR: {
                    if (DebugConfig.enabled) {
                        Log.v("tag_scanner_translate", "isClear" + clearEnabled);
                    }
                    if (clearEnabled && !frozen) {
                        if (overlay != null) {
                            overlay.clear();
                            if (listener != null) {
                                listener.noTranslateResult();
                            }
                        }
                    }
                    break;
                }
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

}
