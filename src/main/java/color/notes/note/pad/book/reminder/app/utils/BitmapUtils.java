/*
 * Loads, inspects and transforms Android bitmaps. Content URIs are resolved to file paths through
 * DocumentsContract and MediaStore queries, and getRotatedBitmap combines that path with the
 * file's EXIF orientation tag to return an upright image. Other helpers decode assets, read only
 * an image's MIME type, convert NV21 camera frames and draw text onto an audio badge. Methods that
 * return a transformed copy recycle their input, so callers must drop the old reference.
 */
package color.notes.note.pad.book.reminder.app.utils;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import color.notes.note.pad.book.reminder.app.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;

public class BitmapUtils {

    /**
     * Returns null when the asset cannot be opened or decoded.
     */
    public static Bitmap getBitmapFromAssets(Context context, String filename) {
        Bitmap bitmap = null;
        AssetManager am = context.getAssets();
        InputStream is = null;
        try {
            is = am.open(filename);
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * inJustDecodeBounds makes the decoder read only the header, so no pixel memory is allocated.
     * The result is the decoder's MIME type, such as "image/png", or null for a null URI or any
     * failure.
     */
    public static String getBitmapFormatFromUri(Context context, Uri uri) {
        String format = null;
        if (uri != null) {
            try (InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inJustDecodeBounds = true;
                opt.inDither = true;
                opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
                BitmapFactory.decodeStream(inputStream, null, opt);
                format = opt.outMimeType;
            } catch (Exception ex) {
            }
        }
        return format;
    }

    /**
     * On KitKat and later the document route also handles plain content and file URIs; older
     * releases query the URI's data column directly.
     */
    public static String getRealPathFromUri(Context context, Uri contentUri) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // Android 4.4
            return getPathFromDocumentUri(context, contentUri);
        }
        return getPathFromLegacyUri(context, contentUri);
    }

    private static String getPathFromLegacyUri(Context context, Uri contentUri) {
        return queryDataColumn(context, contentUri, null, null);
    }

    @SuppressLint("NewApi")
    private static String getPathFromDocumentUri(Context context, Uri contentUri) {
        String filePath = null;
        if (DocumentsContract.isDocumentUri(context, contentUri)) {
            String id = DocumentsContract.getDocumentId(contentUri);
            // Media document ids take the form type:number, so the part after the colon is the row
            // id looked up among external images.
            if (isMediaDocument(contentUri)) {
                String selection = "_id=?";
                String[] selectionArgs = new String[]{id.split(":")[1]};
                filePath = queryDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection, selectionArgs);
            } else if (isDownloadsDocument(contentUri)) {
                // A downloads document id is a numeric row id, appended to the public downloads
                // URI.
                Uri downloadsContentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                filePath = queryDataColumn(context, downloadsContentUri, null, null);
            }
        } else if ("content".equalsIgnoreCase(contentUri.getScheme())) {
            // Non-document content URIs are queried directly, file URIs already hold the path, and
            // any other scheme yields null.
            filePath = queryDataColumn(context, contentUri, null, null);
        } else if ("file".equals(contentUri.getScheme())) {
            filePath = contentUri.getPath();
        }
        return filePath;
    }

    /**
     * Query the "_data" column.
     */
    private static String queryDataColumn(Context context, Uri contentUri, String selection, String[] selectionArgs) {
        // Returns the first row's data column, or null when there is no row or any step throws.
        // The finally block closes the cursor on every path.
        Cursor cursor = null;
        final String columnName = MediaStore.Images.Media.DATA;
        String[] projection = {
                columnName
        };
        try {
            cursor = context.getContentResolver().query(contentUri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                final int columnIndex = cursor.getColumnIndexOrThrow(columnName);
                return cursor.getString(columnIndex);
            }
        } catch (Exception ex) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }


    private static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    private static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    /**
     * A non-zero orientation is applied as a clockwise rotation in degrees and the input is
     * recycled, so only the returned bitmap stays usable. Zero returns the same instance
     * untouched.
     */
    public static Bitmap rotateBitmap(int orientation, Bitmap bitmap) {
        if (orientation != 0) {
            Matrix matrix = new Matrix();
            matrix.setRotate(orientation);
            Bitmap tempBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
            bitmap.recycle();
            bitmap = tempBitmap;
        }
        return bitmap;
    }

    public static Bitmap getRotatedBitmap(Context context, Uri bitmapUri) {
        if (bitmapUri == null) {
            return null;
        }
        // Decodes the file at the resolved path and hands both the path and the bitmap to the
        // path-based overload.
        return getRotatedBitmap(getRealPathFromUri(context, bitmapUri), BitmapFactory.decodeFile(getRealPathFromUri(context, bitmapUri)));
    }

    public static Bitmap getRotatedBitmap(String path, Bitmap bitmap) {
        try {
            // Values 1 to 8 follow the EXIF orientation tag. 1 is already upright; 2, 4, 5 and 7
            // add a horizontal mirror; 3, 6 and 8 are pure rotations of 180, 90 and -90 degrees.
            // Any other value returns the input as is.
            int orientation = getExifOrientation(path);
            if (orientation == 1) {
                return bitmap;
            }
            Matrix matrix = new Matrix();
            switch (orientation) {
                case 2:
                    matrix.setScale(-1.0f, 1.0f);
                    break;
                case 3:
                    matrix.setRotate(180.0f);
                    break;
                case 4:
                    matrix.setRotate(180.0f);
                    matrix.postScale(-1.0f, 1.0f);
                    break;
                case 5:
                    matrix.setRotate(90.0f);
                    matrix.postScale(-1.0f, 1.0f);
                    break;
                case 6:
                    matrix.setRotate(90.0f);
                    break;
                case 7:
                    matrix.setRotate(-90.0f);
                    matrix.postScale(-1.0f, 1.0f);
                    break;
                case 8:
                    matrix.setRotate(-90.0f);
                    break;
                default:
                    return bitmap;
            }
            // On success the original is recycled. If allocating the transformed copy runs out of
            // memory, or anything else throws, the untransformed input is returned instead.
            try {
                Bitmap rotateBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                bitmap.recycle();
                return rotateBmp;
            } catch (OutOfMemoryError e) {
                return bitmap;
            }
        } catch (Exception e2) {
            return bitmap;
        }
    }

    /**
     * Reads ExifInterface through reflection. Falls back to 1, the upright value, when the class,
     * file or tag cannot be read or the platform predates Eclair.
     */
    public static int getExifOrientation(String filepath) {
        int orientation = 1;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
                Class<?> exifClass = Class.forName("android.media.ExifInterface");
                Constructor<?> exifConstructor = exifClass.getConstructor(String.class);
                Object exifInstance = exifConstructor.newInstance(filepath);
                Method getAttributeInt = exifClass.getMethod("getAttributeInt", String.class, Integer.TYPE);
                Field tagOrientationField = exifClass.getField("TAG_ORIENTATION");
                String tagOrientation = (String) tagOrientationField.get(null);
                orientation = (Integer) getAttributeInt.invoke(exifInstance, tagOrientation, 1);
            }
            return orientation;
        } catch (Exception e) {
            return orientation;
        }
    }

    /**
     * Wraps the buffer's backing array as an NV21 frame, compresses the whole w by h area to JPEG
     * at quality 100 and decodes that as RGB_565. Buffers without an accessible array return null.
     */
    public static Bitmap getFrameBitmap(ByteBuffer byteBuffer, int w, int h) {
        if (!byteBuffer.hasArray())
            return null;

        Bitmap bitmap = null;
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        YuvImage image = new YuvImage(byteBuffer.array(), ImageFormat.NV21, w, h, null);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compressToJpeg(new Rect(0, 0, w, h), 100, baos);
        byte[] rawImage = baos.toByteArray();

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        bitmap = BitmapFactory.decodeByteArray(rawImage, 0, rawImage.length, opts);
        return bitmap;
    }

    /**
     * Uses the long badge image for content longer than four characters. The badge is then copied
     * onto a fresh ARGB_8888 bitmap and content is drawn on it in black at size 54.
     */
    public static Bitmap createAudioBitmap(Context context, String content) {
        int waveTextSize = 54;

        Bitmap waveBitmapSrc = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ic_audio_span);
        // Integer division happens before the float conversion, so a 75-pixel-wide badge gives 37
        // - 10 = 27.
        float widthOffset = waveBitmapSrc.getWidth() / 2 - 10;
        if (!TextUtils.isEmpty(content) && content.length() > 4) {
            waveBitmapSrc = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.ic_audio_span_long);
            widthOffset = waveBitmapSrc.getWidth() / 3;
        }
        Bitmap waveBitmapDest = null;

        try {
            waveBitmapDest = Bitmap.createBitmap(waveBitmapSrc.getWidth(),
                    waveBitmapSrc.getHeight(), Bitmap.Config.ARGB_8888);
            Rect dest = new Rect(0, 0, waveBitmapSrc.getWidth(), waveBitmapSrc.getHeight());
            Rect src = dest;
            Canvas canvas = new Canvas(waveBitmapDest);
            Paint paint = new Paint();
            canvas.drawBitmap(waveBitmapSrc, src, dest, paint);

            paint.setTextSize(waveTextSize);
            paint.setColor(Color.BLACK);
            paint.setAntiAlias(true);
            paint.setStrokeWidth(5);
            Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
            // FontMetricsInt.top is negative, so this centres the text box vertically: height 100,
            // top -50 and bottom 13 give (100 - 13 + 50) / 2 = 68.
            int baseLine = (waveBitmapSrc.getHeight() - fontMetrics.bottom - fontMetrics.top) / 2;
            canvas.drawText(content, widthOffset, baseLine, paint);
        } catch (Exception ex) {
            // If creating or drawing fails, the unmodified badge is returned without text.
            return waveBitmapSrc;
        }
        return waveBitmapDest;
    }


}
