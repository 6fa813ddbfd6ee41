/*
 * Exports notes as standalone HTML pages, copies their images and audio into an "attachment"
 * folder, then zips the folder with the given password. Each export writes into a new folder named
 * "Note_" plus a yyyyMMdd.HHmmss timestamp and zips it to that path plus ".zip". The folder is
 * deleted when the zip callback's onFinish fires. exportNoteToHtml builds each page: it gets the
 * note text with image and audio placeholders plus lists of their source files, converts the text
 * to HTML, then splices in tags for the copied files in list order.
 */
package color.notes.note.pad.book.reminder.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;

import color.notes.note.pad.book.reminder.app.model.dao.Note;
import color.notes.note.pad.book.reminder.app.note.NoteContentParser;
import color.notes.note.pad.book.reminder.app.utils.zip.IZipCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NoteExportUtils {
    /**
     * Computed once when the class loads: a "ColorNoteExport" folder in shared external storage.
     * exportData writes under it, while exportSingleData uses the app's own html dir instead.
     */
    public static final String exportPath = Environment.getExternalStoragePublicDirectory("ColorNoteExport").getAbsolutePath();

    /**
     * Returns the planned ".zip" path, or null if an exception reaches the catch. Whether the zip
     * was written is only reported through callback.onFinish. A note that fails in
     * exportNoteToHtml is skipped silently, because that method catches its own exceptions.
     */
    public static String exportData(final Context context, List<Note> noteList, String password, final ExportCallback callback) {
        String path = null;
        try {
            final String folderName = "Note_" + DateFormatUtils.getDateFormat(new Date(), "yyyyMMdd.HHmmss");
            final String exportPathNew = exportPath + File.separator + folderName;

            //export note to html
            for (Note note : noteList) {
                exportNoteToHtml(context, note, exportPathNew);
            }
            //create zip file
            path = exportPathNew + ".zip";
            FileUtils.zipFolder(exportPathNew + File.separator, path, password, new IZipCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onProgress(int progress) {
                    if (callback != null) {
                        callback.onProgress(progress);
                    }
                }

                @Override
                public void onFinish(boolean success) {
                    // Cleanup is tied to the zip's own completion report, and it runs on failure
                    // too, so the unzipped work folder is removed either way.
                    FileUtils.deleteFile(exportPathNew);
                    if (callback != null) {
                        callback.onFinish(success);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            path = null;
        }
        return path;
    }

    /**
     * Same flow as exportData for a single note, but the work folder and zip go under
     * FileDirUtils.getExternalHtmlDir(context) instead of exportPath.
     */
    public static String exportSingleData(final Context context, Note data, String password, final ExportCallback callback) {

        String path = null;
        try {
            String tempPath = FileDirUtils.getExternalHtmlDir(context);
            final String folderName = "Note_" + DateFormatUtils.getDateFormat(new Date(), "yyyyMMdd.HHmmss");
            final String exportPathNew = tempPath + File.separator + folderName;

            //export note to html
            exportNoteToHtml(context, data, exportPathNew);

            //create zip file
            path = exportPathNew + ".zip";
            FileUtils.zipFolder(exportPathNew + File.separator, path, password, new IZipCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onProgress(int progress) {
                    if (callback != null) {
                        callback.onProgress(progress);
                    }
                }

                @Override
                public void onFinish(boolean success) {
                    FileUtils.deleteFile(exportPathNew);
                    if (callback != null) {
                        callback.onFinish(success);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            path = null;
        }
        return path;
    }


    /**
     * The page file is named title + "_" + compact create date. The HTML goes to targetPath, and
     * copied media goes to targetPath/attachment, which the img and audio tags reference
     * relatively.
     */
    private static void exportNoteToHtml(Context context, Note note, String targetPath) {
        String attachmentPath = targetPath + File.separator + "attachment";
        String fileName = note.getTitle() + "_" + DateFormatUtils.getCompactDateTimeFormat(note.getCreateDate());

        try {
            StringBuilder stringBuilder;
            List<String> images = new ArrayList<String>();
            List<String> audios = new ArrayList<String>();
            String content = NoteContentParser.getTextWithPlaceholders(context, note, images, audios).toString();
            // Html.toHtml escapes markup characters and writes non-ASCII characters as numeric
            // entities, e.g. "é" as "&#233;". Decoding restores them, so the UTF-8 page stores
            // real characters. The placeholder tokens are plain ASCII letters and underscores, so
            // both steps leave them intact.
            content = Html.toHtml(new SpannableString(content)); //普通字符转化 html

            //多个字符，如拉丁文，转化为数字实体。需要额外解析
            content = decodeNumericEntities(content);

            // Pieces alternate with images. With [I] for the placeholder, "A[I]B[I]C" and two
            // images split to ["A","B","C"]: image 0 follows A, image 1 follows B, and nothing
            // follows C because i = 2 is not below images.size(). split drops trailing empty
            // pieces, so "A[I]" gives ["A"], and i = 0 still appends image 0.
            String[] contentArray = content.split("color_placeholder_image");

            stringBuilder = new StringBuilder();
            for (int i = 0; i < contentArray.length; i++) {
                stringBuilder.append(contentArray[i]);
                if (i < images.size()) {
                    String imgPath = images.get(i);
                    String strImgName = fileName + "_" + System.currentTimeMillis() + ".png";

                    // When a file can't be copied, the name is null and no tag is added, so that
                    // placeholder just vanishes from the page.
                    String newImgName = backupImage(imgPath, attachmentPath, strImgName);
                    if (!TextUtils.isEmpty(newImgName)) {
                        stringBuilder.append("<img src=\"./attachment/" + newImgName + "\">");
                    }
                }
            }
            content = stringBuilder.toString();
            stringBuilder = new StringBuilder();

            // Second pass, over text that already holds the img tags. It pairs pieces with the
            // audios list the same way the image pass does.
            contentArray = content.split("color_placeholder_audio");
            for (int i = 0; i < contentArray.length; i++) {
                stringBuilder.append(contentArray[i]);
                if (i < audios.size()) {
                    String audioPath = audios.get(i);
                    String strAudioName = fileName + "_" + System.currentTimeMillis() + ".mp3";

                    String newAudioName = backupAudio(audioPath, attachmentPath, strAudioName);
                    if (!TextUtils.isEmpty(newAudioName)) {
                        stringBuilder.append("<audio src=\"./attachment/" + newAudioName + "\" controls=\"controls\"/>");
                    }

                }
            }
            content = stringBuilder.toString();

            // The title is HTML-encoded for the title element. String.valueOf makes a null title
            // print as "null" instead of throwing.
            String head = "<html>\n" +
                    "<head><meta charset=\"UTF-8\"><title>" + TextUtils.htmlEncode(String.valueOf(note.getTitle())) + "</title>\n" +
                    "</head>";
            content = head + "<body>" + content + "</body>\n" + "</html>";
            createHtmlFile(content, targetPath, fileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes the file as ARGB_8888 and saves it through ImageUtils.saveBitmap. It returns name
     * only when the saved file exists, and null on any exception, such as an unreadable source.
     */
    public static String backupImage(String imgPath, String targetPath, String name) {
        String newImgName = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bitmap = BitmapFactory.decodeFile(imgPath, options);

            File file = ImageUtils.saveBitmap(bitmap, targetPath + File.separator + name);
            if (file.exists()) {
                newImgName = name;
            }

        } catch (Exception e) {
        }
        return newImgName;
    }

    /**
     * Returns name only when FileUtils.copyFile reports success. A false result or an exception
     * gives null.
     */
    public static String backupAudio(String audioPath, String targetPath, String name) {
        String newAudioName = null;
        try {
            if (FileUtils.copyFile(audioPath, targetPath + File.separator + name)) {
                newAudioName = name;
            }
        } catch (Exception e) {
        }
        return newAudioName;
    }


    /**
     * Creates missing parent folders first, because the work folder does not exist before the
     * first page is written. Any write failure is swallowed, and the page is then simply absent
     * from the zip.
     */
    public static void createHtmlFile(String content, String targetPath, String name) {
        String filePath = targetPath + File.separator + name + ".html";
        try {
            File file = new File(filePath);

            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }

            try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                // getBytes uses the platform default charset, which on Android is UTF-8. That
                // matches the page's meta charset.
                fileOutputStream.write(content.getBytes());
                fileOutputStream.flush();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Turns numeric entities back into characters, so "&#233;" becomes "é". quoteReplacement keeps
     * a decoded "$" or "\" from being read as a group reference.
     */
    private static String decodeNumericEntities(String string) {
        Pattern pattern = Pattern.compile("&#\\d*;"); //HTML 规范定义的
        Matcher matcher = pattern.matcher(string);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            String entity = matcher.group(0);
            String number = entity.replaceAll("(&#)|;", "");

            // Character.toChars also handles code points above 0xFFFF: "&#128512;" becomes a
            // two-char surrogate pair.
            matcher.appendReplacement(sb, Matcher.quoteReplacement(new String(Character.toChars(Integer.parseInt(number)))));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    /**
     * Gets the zip progress and the final success flag. Both calls are skipped when the callback
     * passed in is null.
     */
    public interface ExportCallback {
        void onProgress(int progress);

        void onFinish(boolean success);
    }
}
