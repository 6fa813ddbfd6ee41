/*
 * Stand-in for Google's OAuth2 credentials (google-auth-library-oauth2-http). Nothing signs in
 * here, so the service-account key is taken as it is.
 */
package com.google.auth.oauth2;

import java.io.InputStream;

public class GoogleCredentials {

    public static GoogleCredentials fromStream(InputStream credentialsStream) {
        // Never reads the stream, which the library's method parses.
        return new GoogleCredentials();
    }
}
