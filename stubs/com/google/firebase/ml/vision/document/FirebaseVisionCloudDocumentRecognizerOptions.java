/* Stand-in for Firebase ML Vision's cloud document recognizer options (firebase-ml-vision); none are kept. */
package com.google.firebase.ml.vision.document;

public class FirebaseVisionCloudDocumentRecognizerOptions {

    /**
     * Offers no setLanguageHints, unlike the library's builder.
     */
    public static class Builder {
        public FirebaseVisionCloudDocumentRecognizerOptions build() {
            return new FirebaseVisionCloudDocumentRecognizerOptions();
        }
    }
}
