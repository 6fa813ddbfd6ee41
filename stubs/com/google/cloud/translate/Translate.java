/*
 * Stand-in for the Google Cloud Translation client's service interface (google-cloud-translate),
 * whose service cannot be reached from here; TranslateOptions.getService() gives one that
 * translates on this machine (see ApertiumTranslate).
 */
package com.google.cloud.translate;

import java.util.List;

public interface Translate {

    /** One Translation per text, in order; throws when the language pair cannot be served. */
    List<Translation> translate(List<String> texts, TranslateOption... options);

    /**
     * Only target language and format options exist here; the library's TranslateOption also
     * offers source language and model.
     */
    class TranslateOption {
        final String name;
        final String value;

        private TranslateOption(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public static TranslateOption targetLanguage(String targetLanguage) {
            return new TranslateOption("target", targetLanguage);
        }

        public static TranslateOption format(String format) {
            return new TranslateOption("format", format);
        }
    }
}
