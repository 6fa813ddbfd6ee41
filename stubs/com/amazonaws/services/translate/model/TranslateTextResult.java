/* Stand-in for the AWS SDK's Amazon Translate result (aws-java-sdk-translate); see AmazonTranslateClient. */
package com.amazonaws.services.translate.model;

public class TranslateTextResult {
    private String translatedText;

    public TranslateTextResult withTranslatedText(String translatedText) {
        this.translatedText = translatedText;
        return this;
    }

    public String getTranslatedText() {
        return translatedText;
    }
}
