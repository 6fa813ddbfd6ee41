package color.notes.note.pad.book.reminder.app.utils;

import android.os.Looper;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.FileHeader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import color.notes.note.pad.book.reminder.app.utils.zip.IZipCallback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ZipFolderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Records the callbacks, checking each runs on the main thread. */
    static class Recorder implements IZipCallback {
        final List<String> calls = new ArrayList<>();

        void add(String call) {
            assertEquals(Looper.getMainLooper(), Looper.myLooper());
            calls.add(call);
        }

        @Override
        public void onStart() {
            add("start");
        }

        @Override
        public void onProgress(int index) {
            add("progress " + index);
        }

        @Override
        public void onFinish(boolean success) {
            add("finish " + success);
        }

        /** Runs the main looper until onFinish has come. */
        Recorder await() throws InterruptedException {
            for (int i = 0; i < 500 && !calls.get(calls.size() - 1).startsWith("finish"); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            return this;
        }
    }

    private File folderWithPageAndAttachment() throws Exception {
        File folder = tmp.newFolder("Note_1");
        try (FileOutputStream out = new FileOutputStream(new File(folder, "a.html"))) {
            out.write("<html>hello</html>".getBytes(StandardCharsets.UTF_8));
        }
        new File(folder, "attachment").mkdir();
        try (FileOutputStream out = new FileOutputStream(new File(folder, "attachment/b.png"))) {
            out.write(new byte[]{1, 2, 3});
        }
        return folder;
    }

    private static String read(ZipFile zip, String name) throws Exception {
        try (InputStream in = zip.getInputStream(zip.getFileHeader(name))) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    @Test
    public void folderIsZippedInTheBackgroundAndReportedOnTheMainThread() throws Exception {
        File folder = folderWithPageAndAttachment();
        String zipPath = folder.getPath() + ".zip";
        Recorder recorder = new Recorder();

        FileUtils.zipFolder(folder.getPath() + File.separator, zipPath, "", recorder);
        assertEquals("[start]", recorder.calls.toString());

        recorder.await();
        assertEquals("finish true", recorder.calls.get(recorder.calls.size() - 1));
        assertEquals("progress 100", recorder.calls.get(recorder.calls.size() - 2));
        ZipFile zip = new ZipFile(zipPath);
        assertFalse(zip.isEncrypted());
        List<String> names = new ArrayList<>();
        for (FileHeader header : zip.getFileHeaders()) {
            names.add(header.getFileName());
        }
        assertTrue(names.toString(), names.contains("a.html") && names.contains("attachment/b.png"));
        assertEquals("<html>hello</html>", read(zip, "a.html"));
    }

    @Test
    public void aPasswordEncryptsTheZip() throws Exception {
        File folder = folderWithPageAndAttachment();
        String zipPath = folder.getPath() + ".zip";
        Recorder recorder = new Recorder();

        FileUtils.zipFolder(folder.getPath() + File.separator, zipPath, "1234", recorder);

        assertEquals("finish true", recorder.await().calls.get(recorder.calls.size() - 1));
        ZipFile zip = new ZipFile(zipPath);
        assertTrue(zip.isEncrypted());
        zip.setPassword("1234".toCharArray());
        assertEquals("<html>hello</html>", read(zip, "a.html"));
    }

    @Test
    public void aMissingFolderFinishesUnsuccessfully() throws Exception {
        Recorder recorder = new Recorder();

        FileUtils.zipFolder(tmp.getRoot() + "/none/", tmp.getRoot() + "/none.zip", "", recorder);

        assertEquals("[start, finish false]", recorder.await().calls.toString());
    }
}
