/*
 * Runs a new on-device TextRecognizer on one bitmap and returns the blocks found, releasing the
 * recognizer before returning.
 */
package color.notes.note.pad.book.reminder.app.ocr;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;

/**
 * On-device text recognition of a picture.
 */
public class OcrRecognizer {

    /**
     * Text blocks keyed 0..n-1 (callers read them with get(i)); empty, never null, when nothing
     * is found.
     */
    public static SparseArray<TextBlock> recognizeBitmap(Context context, Bitmap bitmap) {
        TextRecognizer recognizer = new TextRecognizer.Builder(context).build();
        // The detector's keys need not run from 0, so the loop reads by position with valueAt.
        SparseArray<TextBlock> detected = recognizer.detect(new Frame.Builder().setBitmap(bitmap).build());
        recognizer.release();
        SparseArray<TextBlock> blocks = new SparseArray<>();
        for (int i = 0; i < detected.size(); i++) {
            // Re-keys by position: blocks found under keys 4 and 9 come out under keys 0 and 1.
            blocks.put(i, detected.valueAt(i));
        }
        return blocks;
    }
}
