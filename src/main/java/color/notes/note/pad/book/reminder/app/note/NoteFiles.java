/*
 * Builds note content pieces from files and saves images for notes. Image and audio spannables use
 * the path as the span text, with an ImageSpan drawn over it and a clickable span over the same
 * range, so the text keeps the path while the view shows a picture. Saved images and drawings go
 * under the app files dir in folders named note_img and drawing_img, each file named by the
 * current time in milliseconds.
 */
package color.notes.note.pad.book.reminder.app.note;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import color.notes.note.pad.book.reminder.app.utils.BitmapUtils;
import top.zibin.luban.Luban;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class NoteFiles {
	public static final String prefix = NoteContentParser.lineSeparator+ NoteContentParser.lineSeparator;

	// scales to the given width, keeping the aspect ratio
	@SuppressWarnings("SameParameterValue")
	private static Bitmap scaleBitmap(Bitmap origin, int newWidth) {
		// Height keeps the aspect ratio: a 400x300 bitmap scaled to width 200 gets height 300 /
		// 400 * 200 = 150. Width is a float so the division is not integer division.
		float width = origin.getWidth();
		return Bitmap.createScaledBitmap(origin, newWidth, (int) (origin.getHeight() / width * newWidth), false);
	}

	public static Bitmap createBitmapMap(String url) throws FileNotFoundException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		return BitmapFactory.decodeStream(new FileInputStream(url));
	}

	public static ImageSpan createImageSpan(Context context, String url, int newWidth) throws FileNotFoundException {
		Bitmap bitmap = createBitmapMap(url);
		// A width of zero or less keeps the decoded size.
		if (newWidth > 0) {
			bitmap = scaleBitmap(bitmap, newWidth);
		}
		return new ImageSpan(context, bitmap);
	}

	/**
	 * Returns null when the file at url can't be opened, because the FileNotFoundException is
	 * swallowed, so callers must handle null.
	 */
	public static SpannableString createImageSS(Context context, String url, int newWidth) {
		SpannableString ss = null;
		try {
			ss = new SpannableString(url);
			ss.setSpan(createImageSpan(context, url, newWidth), 0, url.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new ImagePathClickSpan(url), 0, url.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} catch (FileNotFoundException e) {
		}

		return ss;
	}

	/**
	 * The listener receives the path when the audio span is tapped. The picture is drawn from
	 * metaText by BitmapUtils.
	 */
	public static SpannableString createAudioSpannable(Context context, String path, String metaText, StringClickableSpan.OnSpanClickListener listener) {
		// will dispatch the listener to span
		SpannableString ss = new SpannableString(path);
		Bitmap bitmap = BitmapUtils.createAudioBitmap(context, metaText);
		ss.setSpan(new ImageSpan(context, bitmap), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		StringClickableSpan clickableSpan = new StringClickableSpan(path);
		clickableSpan.setOnClickListener(listener);
		ss.setSpan(clickableSpan, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}

	/**
	 * Writes a copy of the file Luban returns for path into note_img and returns the new path. If
	 * that file doesn't exist, nothing is written but the path is still returned.
	 */
	public static String saveNoteImage(Context context, String path) throws IOException {
		String outPath = context.getFilesDir().getAbsolutePath() + File.separator + "note_img"
				+ File.separator + System.currentTimeMillis();
		File outFile = new File(outPath);
		File parent = outFile.getParentFile();
		if (!parent.exists()) {
			parent.mkdirs();
		}

		File inFile = Luban.with(context).get(path);
		if (inFile.exists()) {
			InputStream inputStream = new FileInputStream(inFile);
			FileOutputStream outStream = new FileOutputStream(outFile);
			int length = -1;
			int size = 1444;
			byte[] buffer = new byte[size];
			// 保存文件
			int count = 0;
			// Copies in chunks of up to the buffer size, writing only the bytes read each time.
			while ((length = inputStream.read(buffer)) != -1) {
				count += length;
				System.out.println(count);
				outStream.write(buffer, 0, length);
			}
			inputStream.close();
			outStream.close();
		}
		return outPath;
	}

	/**
	 * Writes the bitmap as JPEG at quality 100, creating parent folders first. Write errors are
	 * printed and the file Uri is returned anyway.
	 */
	public static Uri saveBitmap(Bitmap bitmap, String path) {
		File file = new File(path);
		File parent = file.getParentFile();
		if (!parent.exists()) {
			parent.mkdirs();
		}
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			FileOutputStream out = new FileOutputStream(file);
			out.write(baos.toByteArray());
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return Uri.fromFile(file);
	}

	public static Uri saveDrawingImage(Context context, Bitmap bitmap) {
		String path = context.getFilesDir().getAbsolutePath() + File.separator + "drawing_img"
				+ File.separator + System.currentTimeMillis();
		return saveBitmap(bitmap, path);
	}

	/**
	 * Returns true only if the file existed and was deleted. Missing files and errors give false.
	 */
	public static boolean deleteFile(String path) {
		try {
			File file = new File(path);
			if (file.exists()) {
				return file.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

}
