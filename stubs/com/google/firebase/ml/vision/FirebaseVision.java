/*
 * Stand-in for Firebase ML Vision's entry point (firebase-ml-vision, served only from Google's
 * Maven repository; its cloud recognizer needs Google's servers). See
 * FirebaseVisionDocumentTextRecognizer.
 */
package com.google.firebase.ml.vision;

import com.google.firebase.ml.vision.document.FirebaseVisionCloudDocumentRecognizerOptions;
import com.google.firebase.ml.vision.document.FirebaseVisionDocumentTextRecognizer;

public class FirebaseVision {
    private static final FirebaseVision instance = new FirebaseVision();

    public static FirebaseVision getInstance() {
        return instance;
    }

    public FirebaseVisionDocumentTextRecognizer getCloudDocumentTextRecognizer(
            FirebaseVisionCloudDocumentRecognizerOptions options) {
        // The options, such as language hints, are not used.
        return new FirebaseVisionDocumentTextRecognizer();
    }
}
