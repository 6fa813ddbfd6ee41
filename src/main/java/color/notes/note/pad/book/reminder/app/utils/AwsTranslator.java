/*
 * Wraps a single Amazon Translate call, using credentials taken from the server configuration. The
 * nested builder reads that configuration once and attaches credentials only when its trt_cfg
 * section is present. Without credentials, translate returns null and makes no request.
 */
package color.notes.note.pad.book.reminder.app.utils;

import color.notes.note.pad.book.reminder.app.general.control.ServerConfigLoader;
import color.notes.note.pad.book.reminder.app.general.control.model.SCObject;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.services.translate.AmazonTranslateClient;
import com.amazonaws.services.translate.model.TranslateTextRequest;
import com.amazonaws.services.translate.model.TranslateTextResult;

public class AwsTranslator {

    /**
     * Null unless the builder found a trt_cfg section; translate checks this before creating a
     * client.
     */
    private AWSCredentials credentials;

    public AwsTranslator() {}

    /**
     * Creates a new client for each call and returns the translated text, or null when the result
     * is missing or anything throws. The source language is sent as "auto", so the service detects
     * it.
     */
    public String translate(String textString, String sourceLanguage, String targetLanguage) {
        String translatedString = null;
        if (credentials != null) {
            try {
                AmazonTranslateClient amazonTranslateClient = new AmazonTranslateClient(credentials);
                TranslateTextResult translateTextResult = amazonTranslateClient.translateText(
                        new TranslateTextRequest().withText(textString).withSourceLanguageCode("auto").withTargetLanguageCode(targetLanguage));
                if (translateTextResult != null) {
                    translatedString = translateTextResult.getTranslatedText();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return translatedString;
    }

    public static class AwsTranslatorBuilder {
        private AwsTranslator translator = new AwsTranslator();

        public AwsTranslatorBuilder() {
            final SCObject config = ServerConfigLoader.getInstance().serverConfig();
            if (config.trt_cfg != null) {
                // The key getters read config.trt_cfg each time the SDK asks for them. They
                // therefore see the captured config object's fields at that moment, not values
                // copied here.
                translator.credentials = new AWSCredentials() {

                    @Override
                    public String getAWSAccessKeyId() {
                        return config.trt_cfg.awid;
                    }

                    @Override
                    public String getAWSSecretKey() {
                        return config.trt_cfg.awsk;
                    }

                };
            }
        }

        public AwsTranslator build() {
            return translator;
        }
    }

}
