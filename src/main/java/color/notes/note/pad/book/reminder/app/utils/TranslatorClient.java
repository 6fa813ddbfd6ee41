/*
 * Wraps the Cloud Translation client behind a builder that assembles service-account credentials
 * from the remote server configuration. The builder reads a list of at least ten entries and maps
 * the first ten, in a fixed order, onto a GoogleCredential. It serialises that credential to JSON
 * with Gson and passes the JSON to GoogleCredentials to create the Translate service. If anything
 * is missing or fails, translateService stays null and translate returns an empty list, so callers
 * must treat an empty result as failure.
 */
package color.notes.note.pad.book.reminder.app.utils;

import android.text.TextUtils;
import android.util.Log;

import color.notes.note.pad.book.reminder.app.general.control.ServerConfigManager;
import color.notes.note.pad.book.reminder.app.general.control.model.GoogleCredential;
import color.notes.note.pad.book.reminder.app.general.control.model.SCObject;
import color.notes.note.pad.book.reminder.app.utils.debug.DebugConfig;

import com.google.auth.oauth2.GoogleCredentials;
import com.google.cloud.translate.Translate;
import com.google.cloud.translate.TranslateOptions;
import com.google.cloud.translate.Translation;
import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

public class TranslatorClient {

    /**
     * Stays null until the builder succeeds; translate checks it before every request.
     */
    private Translate translateService;

    public static class TranslatorBuilder {

        private TranslatorClient translator;

        public TranslatorBuilder() {
            translator = new TranslatorClient();

            try {
                SCObject scObject = ServerConfigManager.getInstance().serverConfig();

                if (scObject.trt_cfg != null) {
                    List<String> ggCfg = scObject.trt_cfg.ggcfg;

                    // Fewer than ten entries leave the service unset; entries after the tenth are
                    // ignored.
                    if (ggCfg != null && ggCfg.size() >= 10) {
                        GoogleCredential credential = new GoogleCredential();

                        // The index order is fixed, from 0 for type to 9 for the client
                        // certificate URL, so the configuration must list its values in exactly
                        // this order.
                        credential.setType(ggCfg.get(0));
                        credential.setProject_id(ggCfg.get(1));
                        credential.setPrivate_key_id(ggCfg.get(2));
                        credential.setPrivate_key(ggCfg.get(3));
                        credential.setClient_email(ggCfg.get(4));
                        credential.setClient_id(ggCfg.get(5));
                        credential.setAuth_uri(ggCfg.get(6));
                        credential.setToken_uri(ggCfg.get(7));
                        credential.setAuth_provider_x509_cert_url(ggCfg.get(8));
                        credential.setClient_x509_cert_url(ggCfg.get(9));

                        // The credential is turned into JSON text so that the library's stream
                        // parser can read it as a service-account file.
                        String ggCfgJson = new Gson().toJson(credential);

                        GoogleCredentials credentials = GoogleCredentials.fromStream(new ByteArrayInputStream(ggCfgJson.getBytes()));
                        TranslateOptions g_translate = TranslateOptions.newBuilder()
                                .setCredentials(credentials)
                                .build();

                        translator.translateService = g_translate.getService();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Always returns the instance created in the constructor, whether or not its service was
         * set up.
         */
        public TranslatorClient build() {
            return this.translator;
        }
    }

    public List<String> translate(List<String> text, String targetLang) {
        List<String> result = new ArrayList<>();

        try {
            if (translateService != null) {

                StringBuilder sb = new StringBuilder();

                for (int i = 0; i < text.size(); ++i) {

                    if (i < (text.size() - 1)) {
                        sb.append(text.get(i) + "<br/>");
                    } else {
                        sb.append(text.get(i));
                    }
                }

                // The list is sent in HTML format, so markup in the input is kept and the output
                // may contain HTML entities.
                List<Translation> translations = translateService.translate(text,
                        Translate.TranslateOption.targetLanguage(targetLang),
                        Translate.TranslateOption.format("html"));

                for (Translation translation : translations) {
                    String translationNote = translation.getTranslatedText();
                    // Empty translations are dropped, so the result can be shorter than the input
                    // and its positions may not line up with the input's.
                    if (!TextUtils.isEmpty(translationNote)) {
                        result.add(translationNote);
                    }
                }

                if (DebugConfig.enabled) {
                    if (result.size() > 0) {
                        for (String ret : result) {
                            Log.v("translate-tag", "result: " + ret);
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // After an exception, such as a network failure, whatever was collected so far is
        // returned, usually an empty list.
        return result;
    }
}
