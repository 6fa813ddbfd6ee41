/*
 * File system helpers for listing, copying, zipping and deleting paths given as strings. Failures
 * are reported through return values or swallowed rather than thrown: copyFile answers false,
 * deleteFile stays silent, and listing a missing folder gives an empty list. getDirFileList
 * depends on getExtensionName to filter entries by extension.
 */
package color.notes.note.pad.book.reminder.app.utils;

import android.text.TextUtils;

import color.notes.note.pad.book.reminder.app.utils.debug.DebugConfig;
import color.notes.note.pad.book.reminder.app.utils.zip.IZipCallback;
import color.notes.note.pad.book.reminder.app.utils.zip.ZipManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileUtils {


    /**
     * Returns the text after the last dot, e.g. "a.b.txt" gives "txt"; when there is no dot or the
     * dot is the last character, as in "notes" or "notes.", the whole name is returned, and null
     * stays null.
     */
    public static String getExtensionName(String filename) {
        if ((filename != null) && (filename.length() > 0)) {
            int dot = filename.lastIndexOf('.');
            if ((dot > -1) && (dot < (filename.length() - 1))) {
                return filename.substring(dot + 1);
            }
        }
        return filename;
    }

    public static List<File> getDirFileList(String path, String fileFormat) {
        List<File> fileList = new ArrayList<>();
        File folder = new File(path);
        if (folder.isDirectory()) {
            File[] files = folder.listFiles();
            if (files != null && files.length > 0) {
                // An empty format keeps every entry, subdirectories included, in the order
                // listFiles returns them.
                if (TextUtils.isEmpty(fileFormat)) {
                    fileList.addAll(Arrays.asList(files));
                } else {
                    for (File temp : files) {
                        String fileex = getExtensionName(temp.getName());
                        // The match is case-sensitive and has no dot, so "txt" matches "a.txt" but
                        // not "a.TXT"; a name without an extension is compared as a whole.
                        if (TextUtils.equals(fileFormat, fileex)) {
                            fileList.add(temp);
                        }
                    }
                }
            }
        }
        return fileList;
    }

    public static boolean copyFile(String oldPath, String newPath) {
        boolean copyResult = false;
        try {
            File newFile = new File(newPath);
            // Missing parent folders are created first; for a path with no parent, getParentFile
            // returns null, and the outer catch turns that into false.
            if (!newFile.getParentFile().exists()){
                newFile.getParentFile().mkdirs();
            }

            File oldFile = new File(oldPath);
            // A missing source returns false without creating the target file.
            if (oldFile.exists()) {
                // Both streams are closed when a read or write fails too.
                try (InputStream inStream = new FileInputStream(oldPath);
                     FileOutputStream fs = new FileOutputStream(newPath)) {
                    byte[] buffer = new byte[1444];
                    int byteSum = 0;
                    int byteRead = 0;
                    while ((byteRead = inStream.read(buffer)) != -1) {
                        byteSum += byteRead;
                        System.out.println(byteSum);
                        fs.write(buffer, 0, byteRead);
                    }
                }
                copyResult = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
            copyResult = false;
        }

        return copyResult;
    }


    public static void zipFolder(String folderPath, String zipPath, String password, IZipCallback callback) {
        ZipManager.debug(DebugConfig.enabled);
        ZipManager.zip(folderPath, zipPath, password, callback);
    }

    public static void deleteFile(String path_name) {
        try {
            File f = new File(path_name);
            if (f.isDirectory()) {
                File[] files = f.listFiles();
                // Children are deleted first because File.delete cannot remove a directory that
                // still has entries.
                for (int i = 0;i < files.length;i++) {
                    deleteFile(files[i].getAbsolutePath());
                }
                f.delete();
            } else {
                if (f.exists()) {
                    f.delete();
                }
            }
        } catch (Exception e) {
        }
    }
}
