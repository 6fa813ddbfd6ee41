/*
 * Zips each top-level entry of a folder on the shared background pool and reports back on the main
 * thread. onStart goes out before any work starts, then one progress value is sent per entry. Last
 * comes onFinish, with true only if at least one entry was added and no exception was thrown.
 */
package color.notes.note.pad.book.reminder.app.utils.zip;

import android.text.TextUtils;

import color.notes.note.pad.book.reminder.app.utils.thread.ThreadUtils;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import java.io.File;

/**
 * Packs the contents of a folder into a zip on a worker thread. A non-empty password encrypts
 * the entries (AES). The callback runs on the main thread: onStart, onProgress (0..100) after each
 * top-level entry, then onFinish once.
 */
public final class ZipManager {

    public static void debug(boolean debug) {
        ZipLog.config(debug);
    }

    public static void zip(final String folderPath, final String zipPath, final String password, final IZipCallback callback) {
        ThreadUtils.runOnUiThread(callback::onStart);
        ThreadUtils.run(() -> {
            boolean success = false;
            try {
                ZipParameters parameters = new ZipParameters();
                ZipFile zipFile = new ZipFile(zipPath);
                // Both steps are needed: the parameters mark each entry for encryption, and the
                // ZipFile holds the key. A null or empty password leaves the entries unencrypted.
                if (!TextUtils.isEmpty(password)) {
                    parameters.setEncryptFiles(true);
                    parameters.setEncryptionMethod(EncryptionMethod.AES);
                    zipFile.setPassword(password.toCharArray());
                }
                // A missing or unreadable folder gives null here. The loop then throws, and the
                // catch turns that into onFinish(false).
                File[] files = new File(folderPath).listFiles();
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isDirectory()) {
                        zipFile.addFolder(files[i], parameters);
                    } else {
                        zipFile.addFile(files[i], parameters);
                    }
                    // Integer percent after each entry; with 3 entries the values are 33, 66, then
                    // 100. The value is copied into a final local so the lambda can capture it.
                    final int progress = (i + 1) * 100 / files.length;
                    ThreadUtils.runOnUiThread(() -> callback.onProgress(progress));
                }
                // An empty folder counts as a failure even though nothing threw.
                success = files.length > 0;
            } catch (Exception e) {
                // Entries added before the failure stay in the zip, but the result still stays
                // false.
                ZipLog.debug("zip failed: " + e);
            }
            // Copied because success is reassigned, and the lambda needs an effectively final
            // value.
            final boolean result = success;
            ZipLog.debug("zip " + zipPath + ": " + result);
            ThreadUtils.runOnUiThread(() -> callback.onFinish(result));
        });
    }
}
