package color.notes.note.pad.book.reminder.app.ocr;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;

import color.notes.note.pad.book.reminder.app.utils.BitmapPool;
import color.notes.note.pad.book.reminder.app.utils.TranslatorClientTest;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.text.TextRecognizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanTranslateProcessorTest {

    @Test
    public void detectedBlockComesBackInSpanishOnTheOverlay() throws Exception {
        TranslatorClientTest.useTranslateConfig(TranslatorClientTest.GOOGLE_CFG);
        Bitmap frame = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(48);
        canvas.drawText("Good morning", 150, 220, paint);
        canvas.drawText("The black cat", 150, 290, paint);

        GraphicOverlay<OverlayGraphic> overlay = new GraphicOverlay<>(RuntimeEnvironment.getApplication(), null);
        ScanTranslateProcessor processor = new ScanTranslateProcessor(overlay, null);
        processor.setTargetLang("es");
        TextRecognizer detector = new TextRecognizer.Builder(RuntimeEnvironment.getApplication()).build();
        detector.setProcessor(processor);
        BitmapPool.instance().offer(frame);
        detector.receiveFrame(new Frame.Builder().setBitmap(frame).build());

        for (int i = 0; i < 100 && overlay.getGraphics().isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Arrays.asList("Buenos días", "El gato negro"), overlay.getGraphics().get(0).translations);
    }
}
