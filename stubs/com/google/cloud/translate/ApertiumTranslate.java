/*
 * Part of the translation stand-ins (Google Cloud Translation here, AWS Translate through
 * translate()): translates for real by handing the text to Debian's apertium (package apertium
 * and its language pairs, e.g. apertium-eng-spa). The source language is the one of the installed
 * pair into the target when it is not given. A pair that is not installed fails, as the service
 * fails for a language it does not serve.
 */
package com.google.cloud.translate;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ApertiumTranslate implements Translate {

    @Override
    public List<Translation> translate(List<String> texts, TranslateOption... options) {
        String target = null;
        boolean html = false;
        for (TranslateOption option : options) {
            if ("target".equals(option.name)) {
                target = option.value;
            } else if ("format".equals(option.name)) {
                html = "html".equals(option.value);
            }
        }
        List<Translation> result = new ArrayList<>();
        for (String text : texts) {
            // No source is passed, so apertium's first installed pair into the target is used,
            // whereas the service would detect the source language from the text itself.
            result.add(new Translation(translate(text, null, target, html)));
        }
        return result;
    }

    /** source and target are language codes ("en", "es"); a null or "auto" source is not checked. */
    public static String translate(String text, String source, String target, boolean html) {
        try {
            String pattern = (source == null || "auto".equals(source) ? "[^-]+"
                    : Locale.forLanguageTag(source).getISO3Language()) + "-" + Locale.forLanguageTag(target).getISO3Language();
            String mode = null;
            for (String pair : run(null, "apertium", "-l").split("\\s+")) {
                if (pair.matches(pattern)) {
                    mode = pair;
                    break;
                }
            }
            if (mode == null) {
                throw new IllegalArgumentException("Unsupported language pair: " + source + " to " + target);
            }
            return run(text, "apertium", "-u", "-f", html ? "html" : "txt", mode).trim();
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("Translation service unavailable", e);
        }
    }

    private static String run(String input, String... command) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(command).start();
        try (OutputStream out = process.getOutputStream()) {
            if (input != null) {
                out.write(input.getBytes("UTF-8"));
            }
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try (InputStream in = process.getInputStream()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                output.write(buffer, 0, n);
            }
        }
        if (process.waitFor() != 0) {
            throw new IOException(command[0] + " failed");
        }
        return output.toString("UTF-8");
    }
}
