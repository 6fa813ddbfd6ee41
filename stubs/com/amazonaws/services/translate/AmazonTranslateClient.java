/*
 * Stand-in for the AWS SDK's Amazon Translate client (aws-java-sdk-translate), whose service
 * cannot be reached from here. It translates on this machine with Debian's apertium, through the
 * Google translation stand-in's ApertiumTranslate.translate; a pair that apertium lacks fails as
 * the service fails for an unsupported language pair. The credentials are not checked.
 */
package com.amazonaws.services.translate;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.services.translate.model.TranslateTextRequest;
import com.amazonaws.services.translate.model.TranslateTextResult;
import com.google.cloud.translate.ApertiumTranslate;

public class AmazonTranslateClient {

    public AmazonTranslateClient(AWSCredentials credentials) {
    }

    public TranslateTextResult translateText(TranslateTextRequest request) {
        return new TranslateTextResult().withTranslatedText(ApertiumTranslate.translate(request.getText(),
                request.getSourceLanguageCode(), request.getTargetLanguageCode(), false));
    }
}
