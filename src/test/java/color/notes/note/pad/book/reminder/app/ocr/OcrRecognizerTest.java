/*
 * Checks OCR end to end on a bitmap drawn in memory. Two lines of text on white must come back as
 * blocks that can be read through keys counted from zero, each with a box where its line was
 * drawn. A blank white picture must give an empty array. Native graphics mode is used so that the
 * drawn text has real pixels for the recognizer to read.
 */
package color.notes.note.pad.book.reminder.app.ocr;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.SparseArray;

import com.google.android.gms.vision.text.TextBlock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OcrRecognizerTest {

    @Test
    public void printedWordsComeBackAsBlocksKeyedFromZero() {
        Bitmap picture = Bitmap.createBitmap(900, 400, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(56);
        canvas.drawText("Buy fresh milk", 60, 110, paint);
        canvas.drawText("Call the dentist", 60, 320, paint);

        SparseArray<TextBlock> blocks = OcrRecognizer.recognizeBitmap(RuntimeEnvironment.getApplication(), picture);
        StringBuilder text = new StringBuilder();
        // The loop reads blocks with get(i) for i from 0 to size() - 1, so it sees every block
        // only if recognizeBitmap keys them 0, 1, 2 and so on. A block stored under any other key
        // is read as null here, and the test fails.
        for (int i = 0; i < blocks.size(); i++) {
            TextBlock block = blocks.get(i);
            text.append(block.getValue()).append('\n');
            // Both lines start at x 60 and have baselines at y 110 and 320, so a box whose left is
            // below 40 or whose top is 40 or less cannot lie where the text was drawn.
            assertTrue(block.getBoundingBox().left >= 40 && block.getBoundingBox().top > 40);
        }
        assertTrue(text.toString(), text.toString().contains("Buy fresh milk\n"));
        assertTrue(text.toString(), text.toString().contains("Call the dentist\n"));

        Bitmap blank = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        assertEquals(0, OcrRecognizer.recognizeBitmap(RuntimeEnvironment.getApplication(), blank).size());
    }
}
