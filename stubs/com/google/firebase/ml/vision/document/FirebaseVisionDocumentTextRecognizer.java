/*
 * Stand-in for Firebase ML Vision's cloud document text recognizer (firebase-ml-vision), whose
 * service cannot be reached. It recognizes on this machine with Debian's tesseract, through the
 * Mobile Vision stand-in's TextRecognizer.recognize; where tesseract cannot run, the task fails
 * as the service does when it cannot be reached.
 */
package com.google.firebase.ml.vision.document;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FirebaseVisionDocumentTextRecognizer {

    public Task<FirebaseVisionDocumentText> processImage(FirebaseVisionImage image) {
        // Recognition runs on the calling thread before the task is returned, whereas the
        // library's task completes later in the background.
        try {
            List<FirebaseVisionDocumentText.Block> blocks = new ArrayList<>();
            for (TextBlock block : TextRecognizer.recognize(image.getBitmap())) {
                blocks.add(new FirebaseVisionDocumentText.Block(block.getValue(), block.getBoundingBox()));
            }
            return new Task<>(new FirebaseVisionDocumentText(blocks), null);
        } catch (IOException e) {
            return new Task<>(null, e);
        }
    }
}
