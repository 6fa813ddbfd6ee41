/*
 * Draws two printed lines on a white 900 × 400 picture, saves it as PNG in the app's files and
 * opens OcrImageActivity with its file URI in the "uri" extra. Recognition runs until the
 * show-text button turns visible. The test then reads the blocks from the activity's ocrLayer and
 * checks what the show-text button puts in the started AddEditNoteActivity's "new_content" extra:
 * every block in reading order when none is tapped, and only the tapped block after a tap.
 */
package color.notes.note.pad.book.reminder.app.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import color.notes.note.pad.book.reminder.app.R;
import color.notes.note.pad.book.reminder.app.note.NoteContentParser;
import color.notes.note.pad.book.reminder.app.ocr.graphic.GmsTextGraphic;
import color.notes.note.pad.book.reminder.app.ocr.graphic.OcrGraphic;
import color.notes.note.pad.book.reminder.app.ocr.graphic.OcrGraphicLayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A picture given to the recognition screen as the scanner and the gallery hand it on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OcrImageActivityTest {

    @Test
    public void printedWordsBecomeBlocksAndShowTextOpensANoteWithThem() throws Exception {
        // Native graphics mode, set on the class, makes the text really drawn and the PNG really
        // encoded for recognition.
        Bitmap picture = Bitmap.createBitmap(900, 400, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(56);
        // Baselines 110 and 320 px leave a wide gap, so the lines come back as two blocks.
        canvas.drawText("Buy fresh milk", 60, 110, paint);
        canvas.drawText("Call the dentist", 60, 320, paint);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "scan.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OcrImageActivity.class);
        intent.putExtra("uri", Uri.fromFile(file));
        ActivityController<OcrImageActivity> controller = Robolectric.buildActivity(OcrImageActivity.class, intent).setup();
        OcrImageActivity screen = controller.get();
        View showText = screen.findViewById(R.id.iv_show_text);
        // Polls at most 200 × 100 ms, 20 seconds in all, idling so the recognition result posted
        // to the main thread arrives; the button turning visible marks the end.
        for (int i = 0; i < 200 && showText.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        OcrGraphicLayer<OcrGraphic> layer = screen.ocrLayer;
        // Both blocks count as selected before any tap.
        assertEquals(2, layer.selectedGraphics().size());

        // with no block tapped, every block goes into the note, in reading order
        showText.performClick();
        Intent note = shadowOf(screen).getNextStartedActivity();
        assertEquals(AddEditNoteActivity.class.getName(), note.getComponent().getClassName());
        String content = note.getStringExtra("new_content");
        // The content is the failure message; each line ends in "\n", and the milk line comes
        // before the dentist line.
        assertTrue(content, content.indexOf("Buy fresh milk\n") >= 0
                && content.indexOf("Buy fresh milk\n") < content.indexOf("Call the dentist\n"));

        // a tapped block goes alone
        layer.draw(new Canvas(Bitmap.createBitmap(layer.getWidth(), layer.getHeight(), Bitmap.Config.ARGB_8888)));
        for (OcrGraphic block : layer.selectedGraphics()) {
            if (((GmsTextGraphic) block).getTextBlock().getValue().contains("Call")) {
                RectF box = block.translatedBoundingBox();
                long now = SystemClock.uptimeMillis();
                // A down and an up at the box centre 50 ms apart count as a tap on that block.
                layer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, box.centerX(), box.centerY(), 0));
                layer.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, box.centerX(), box.centerY(), 0));
            }
        }
        showText.performClick();
        // Only the tapped block's line is sent, followed by NoteContentParser.lineSeparator.
        assertEquals("Call the dentist\n" + NoteContentParser.lineSeparator,
                shadowOf(screen).getNextStartedActivity().getStringExtra("new_content"));
        controller.pause().stop().destroy();
    }
}
