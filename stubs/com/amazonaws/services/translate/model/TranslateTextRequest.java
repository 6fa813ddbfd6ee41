/* Stand-in for the AWS SDK's Amazon Translate request (aws-java-sdk-translate); see AmazonTranslateClient. */
package com.amazonaws.services.translate.model;

/**
 * Unlike the SDK request, it has no setters, no terminology names and no AmazonWebServiceRequest
 * base.
 */
public class TranslateTextRequest {
    private String text;
    private String sourceLanguageCode;
    private String targetLanguageCode;

    public TranslateTextRequest withText(String text) {
        this.text = text;
        return this;
    }

    public TranslateTextRequest withSourceLanguageCode(String sourceLanguageCode) {
        this.sourceLanguageCode = sourceLanguageCode;
        return this;
    }

    public TranslateTextRequest withTargetLanguageCode(String targetLanguageCode) {
        this.targetLanguageCode = targetLanguageCode;
        return this;
    }

    public String getText() {
        return text;
    }

    public String getSourceLanguageCode() {
        return sourceLanguageCode;
    }

    public String getTargetLanguageCode() {
        return targetLanguageCode;
    }
}
