/* Stand-in for the Google Cloud Translation client's result (google-cloud-translate). */
package com.google.cloud.translate;

/**
 * Keeps no detected source language.
 */
public class Translation {
    private final String translatedText;

    Translation(String translatedText) {
        this.translatedText = translatedText;
    }

    public String getTranslatedText() {
        return translatedText;
    }
}
