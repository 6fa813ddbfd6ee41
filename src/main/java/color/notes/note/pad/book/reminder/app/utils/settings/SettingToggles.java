/*
 * On/off settings as a thin pass-through to SettingsStorage, so a missing or empty stored value
 * yields the caller's default.
 */
package color.notes.note.pad.book.reminder.app.utils.settings;

import android.content.Context;

public class SettingToggles
{
	
	public static boolean isSettingOn(Context context, String key, boolean defaultValue)
	{		
		return SettingsStorage.getBoolean(context, key, defaultValue);
	}	
	
	public static void setSetting(Context context, String key, boolean value)
	{
		SettingsStorage.putBoolean(context, key, value);
	}
}
