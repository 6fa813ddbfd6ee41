/*
 * Stand-in for the Google Cloud Translation client's options (google-cloud-translate). The
 * credentials are taken and not checked; the service translates through ApertiumTranslate.
 */
package com.google.cloud.translate;

import com.google.auth.oauth2.GoogleCredentials;

public class TranslateOptions {

    public static Builder newBuilder() {
        return new Builder();
    }

    public Translate getService() {
        return new ApertiumTranslate();
    }

    public static class Builder {

        /**
         * Drops the credentials, which the library uses to authorize requests.
         */
        public Builder setCredentials(GoogleCredentials credentials) {
            return this;
        }

        public TranslateOptions build() {
            return new TranslateOptions();
        }
    }
}
