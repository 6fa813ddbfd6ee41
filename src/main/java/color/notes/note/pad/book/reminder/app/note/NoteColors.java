/*
 * Maps a note's resolved theme color (an ARGB int, not a resource id) to matching resources: a
 * circle drawable for buttons, a title color, and a background color. Each method resolves every
 * candidate theme resource through the context and compares by value. A color that matches none
 * falls back to a default.
 */
package color.notes.note.pad.book.reminder.app.note;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import color.notes.note.pad.book.reminder.app.R;

public class NoteColors {
	static int resolveColor(Context context, int colorId) {
		return context.getResources().getColor(colorId);
	}

	/**
	 * Returns a drawable resource id. White and unmatched colors both get the dark circle. For
	 * example, the resolved value of note_theme_green gives circle_note_theme_green.
	 */
	public static int btnBgColorId(Context context, int color) {
		int bgColorId = R.drawable.circle_note_theme_dark;
		if (color == resolveColor(context, R.color.note_theme_yellow)) {
			bgColorId = R.drawable.circle_note_theme_yellow;
		} else if (color == resolveColor(context, R.color.note_theme_green)) {
			bgColorId = R.drawable.circle_note_theme_green;
		} else if (color == resolveColor(context, R.color.note_theme_blue)) {
			bgColorId = R.drawable.circle_note_theme_blue;
		} else if (color == resolveColor(context, R.color.note_theme_purple)) {
			bgColorId = R.drawable.circle_note_theme_purple;
		} else if (color == resolveColor(context, R.color.note_theme_pink)) {
			bgColorId = R.drawable.circle_note_theme_pink;
		} else if (color == resolveColor(context, R.color.note_theme_white)) {
			bgColorId = R.drawable.circle_note_theme_dark;
		}
		return bgColorId;
	}


	// primary color is white, itemforeground is dark
	public static int titleColorId(Context context, int color) {
		if (color == resolveColor(context, R.color.note_theme_white)) {
			return ContextCompat.getColor(context, R.color.note_theme_dark);
		}

		return color;
	}

	/**
	 * Returns a color resource id. Colors that match no theme fall back to note_bg_white, the same
	 * as white itself.
	 */
	public static int noteBgColorId(Context context, int color) {
		int bgColor = R.color.note_bg_white;
		if (color == resolveColor(context, R.color.note_theme_yellow)) {
			bgColor = R.color.note_bg_yellow;
		} else if (color == resolveColor(context, R.color.note_theme_green)) {
			bgColor = R.color.note_bg_green;
		} else if (color == resolveColor(context, R.color.note_theme_blue)) {
			bgColor = R.color.note_bg_blue;
		} else if (color == resolveColor(context, R.color.note_theme_purple)) {
			bgColor = R.color.note_bg_purple;
		} else if (color == resolveColor(context, R.color.note_theme_pink)) {
			bgColor = R.color.note_bg_pink;
		} else if (color == resolveColor(context, R.color.note_theme_white)) {
			bgColor = R.color.note_bg_white;
		}

		return bgColor;
	}

	/**
	 * Resolves the id from noteBgColorId into the actual color value.
	 */
	public static int noteBgColor(Context context, int color) {
		return resolveColor(context, noteBgColorId(context, color));
	}
}
