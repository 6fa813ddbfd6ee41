/*
 * Starts system share choosers for text, single images, single audio files and arbitrary files.
 * File paths go through getUriCompat, which gives FileProvider content URIs from Nougat on and
 * file URIs before it. The intents grant receivers read access to those URIs. The class also
 * deletes the exported HTML folder.
 */
package color.notes.note.pad.book.reminder.app.utils;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import color.notes.note.pad.book.reminder.app.ApplicationEx;
import color.notes.note.pad.book.reminder.app.R;

import java.io.File;
import java.io.IOException;

/**
 * 系统分享
 */
public class ShareUtils {

    /**
     * Reports whether the chooser could be started, not whether the user finished sharing.
     */
    public interface ShareCallback {
        void onSuccess();

        void onFailed(Exception e);
    }

    /**
     * 分享文本内容
     */
    public static void shareText(Context activity, CharSequence content, ShareCallback shareCallback) {

        try {
            String shareTo = ApplicationEx.getInstance().getString(R.string.share_to);
            Intent shareTextIntent = new Intent(Intent.ACTION_SEND);
            shareTextIntent.putExtra(Intent.EXTRA_TEXT, content);
            shareTextIntent.setType("text/plain");
            // Any exception from building or starting the chooser is passed to onFailed rather
            // than thrown.
            activity.startActivity(Intent.createChooser(shareTextIntent, shareTo));
            if (shareCallback != null) {
                shareCallback.onSuccess();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (shareCallback != null) {
                shareCallback.onFailed(e);
            }
        }
    }

    public static void shareSingleImage(Context activity, String path) {
        String shareTo = ApplicationEx.getInstance().getString(R.string.share_to);

        // An empty path yields Uri.EMPTY, which is still attached as the stream.
        Uri imageUri = ShareUtils.getUriCompat(activity, path);

        Intent shareIntent = new Intent();
        // These flags let the receiving app read and write the shared content URI.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        shareIntent.setAction(Intent.ACTION_SEND);
        // The stream is sent together with a fixed hashtag as text.
        shareIntent.putExtra(Intent.EXTRA_TEXT, "#Color Note");
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        shareIntent.setType("image/*");

        // Unlike shareText and shareFile, failures here are not caught and reach the caller.
        activity.startActivity(Intent.createChooser(shareIntent, shareTo));
    }

    public static void shareSingleAudio(Context activity, String path) {
        String shareTo = ApplicationEx.getInstance().getString(R.string.share_to);

        Uri audioUri = ShareUtils.getUriCompat(activity, path);

        Intent shareIntent = new Intent();
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, "#Color Note");
        shareIntent.putExtra(Intent.EXTRA_STREAM, audioUri);
        shareIntent.setType("audio/*");

        activity.startActivity(Intent.createChooser(shareIntent, shareTo));
    }

    public static boolean shareFile(Context activity, String path) {
        // Returns false only when building or starting the chooser threw.
        boolean result = true;

        try {
            String shareTo = ApplicationEx.getInstance().getString(R.string.share_to);
            Uri uri = ShareUtils.getUriCompat(activity, path);

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // Uses the MIME type read from the file's metadata; see getMimeType for when it is
            // null or a wildcard.
            String type = getMimeType(path);
            intent.setType(type);
            // setFlags replaces all flags, so it must come before addFlags or the read grant would
            // be lost. NEW_TASK, on the chooser that is started too, allows starting from a
            // non-activity context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            activity.startActivity(Intent.createChooser(intent, shareTo).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception ex) {
            result = false;
        }

        return result;
    }

    public static void deleteHtmlFile(Context context) {
        try {
            // Deletes the whole HTML export folder, and any error is ignored.
            String htmlFolder = FileDirUtils.getExternalHtmlDir(context);
            FileUtils.deleteFile(htmlFolder);
        } catch (Exception e) {
        }
    }

    private static String getMimeType(String path) {
        // The wildcard is kept when the path is null or the retriever cannot read the file; if the
        // file is read but has no MIME entry, extractMetadata returns null and that null is
        // returned.
        String type = "*/*";
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        if (path != null) {
            try {
                retriever.setDataSource(path);
                type = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            } catch (IllegalStateException | IllegalArgumentException ex) {

            } catch (RuntimeException ex) {

            }
        }
        try {
            // Release is called on every path, and any IOException it reports is ignored.
            retriever.release();
        } catch (IOException ex) {
        }

        return type;
    }

    public static Uri getUriCompat(Context context, String path) {
        // A null or empty path returns Uri.EMPTY without touching the file system.
        Uri shareUri = Uri.EMPTY;
        if (TextUtils.isEmpty(path)) {
            return shareUri;
        }

        // From Nougat on, file URIs passed to other apps are rejected, so a content URI is built;
        // the authority must match a declared FileProvider and the path must lie under one of its
        // roots, or getUriForFile throws IllegalArgumentException.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
                ManufacturerInfo.getName();
                DeviceUtils.getDeviceModel();
                shareUri = FileProvider.getUriForFile(context, "color.notes.note.pad.book.reminder.app.provider", new File(path));
            } else {
                shareUri = FileProvider.getUriForFile(context, "color.notes.note.pad.book.reminder.app.provider", new File(path));
            }
        } else {
            shareUri = Uri.fromFile(new File(path));
        }

        return shareUri;
    }
}
