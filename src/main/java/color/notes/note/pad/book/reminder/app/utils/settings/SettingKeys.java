/*
 * Key strings for stored settings; they are public static but not final, so code can reassign
 * them.
 */
package color.notes.note.pad.book.reminder.app.utils.settings;

public class SettingKeys
{
	public static String LOCK_SCREEN_KEY = "LOCK_SCREEN_NOTE";
	public static String PHONE_CALL_KEY = "PHONE_CALL_NOTE";
	public static String COPY_NOTE_KEY = "COPY_2_NOTE";
}
