/*
 * Translates a list of text lines through a backend chosen by the server configuration read at
 * construction. It then logs an event carrying success and a size bucket of the input.
 */
package color.notes.note.pad.book.reminder.app.utils;

import android.text.TextUtils;

import color.notes.note.pad.book.reminder.app.general.control.ServerConfigLoader;
import color.notes.note.pad.book.reminder.app.general.control.model.SCObject;
import color.notes.note.pad.book.reminder.app.utils.analytics.FlurryTracker;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TextTranslator {
    /**
     * Read once in the constructor, so configuration changes made afterwards are not seen by this
     * instance.
     */
    private SCObject config;

    public TextTranslator() {
        config = ServerConfigLoader.getInstance().serverConfig();
    }

    /**
     * trt_cfg.st selects the backend: 2 sends the whole list to TranslatorClient and 1 sends each
     * line to AwsTranslator. Any other value, or a missing trt_cfg, returns the input list
     * unchanged.
     */
    public List<String> translate(List<String> resultList, String fromLanguage, String language) {
        if (resultList != null && resultList.size() != 0 && config.trt_cfg != null) {
            if (config.trt_cfg.st == 2) {
                List<String> tempList = new TranslatorClient.TranslatorBuilder().build().translate(resultList, language);
                logTranslation("trans - google", resultList, tempList);
                resultList = tempList;
            } else if (config.trt_cfg.st == 1) {
                // Each line gets a fresh AwsTranslator, and lines that come back null or empty are
                // dropped. The output can therefore be shorter than the input and no longer line
                // up with it index by index.
                List<String> tempList = new ArrayList<>();
                for (String translateString : resultList) {
                    String temp = new AwsTranslator.AwsTranslatorBuilder().build().translate(translateString, fromLanguage, language);
                    if (!TextUtils.isEmpty(temp)) {
                        tempList.add(temp);
                    }
                }
                logTranslation("trans - aws", resultList, tempList);
                resultList = tempList;
            }
        }
        return resultList;
    }

    /**
     * Logs "fail" for a null or empty translation, otherwise a bucket of the original text's total
     * character count.
     */
    private void logTranslation(String logString, List<String> originalList, List<String> translatedList) {
        String result = "fail";
        if (translatedList != null && !translatedList.isEmpty()) {
            int oldLength = 0;
            Iterator<String> it = originalList.iterator();
            while (it.hasNext()) {
                oldLength += it.next().length();
            }
            // Zero characters log "succ-0". For 25 characters, (25 - 1) / 10 + 1 = 3 gives
            // "succ-3", and 1 to 10 characters give "succ-1".
            if (oldLength == 0) {
                result = "succ-0";
            } else {
                // bucket of ten characters
                result = "succ-" + ((oldLength - 1) / 10 + 1);
            }
        }
        FlurryTracker.logEventWithSession(logString, result);
    }

    /**
     * The translator is created along with the builder, so the configuration is read when the
     * builder is constructed, not at build.
     */
    public static class TranslatorBuilder {
        private TextTranslator translator = new TextTranslator();

        public TextTranslator build() {
            return translator;
        }
    }
}
