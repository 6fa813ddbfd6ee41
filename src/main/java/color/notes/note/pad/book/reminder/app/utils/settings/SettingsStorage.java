/*
 * Typed get and put helpers over the provider's name/value table, storing every value as text
 * through the content resolver. Each getter calls readSetting, which returns an empty string when
 * the row is absent or the query fails, and then falls back to the given default. Each setter
 * turns its value into a string and calls saveSetting, which queries first and then inserts or
 * updates depending on whether the row exists. contains runs the same query and only reports
 * whether a row came back.
 */
package color.notes.note.pad.book.reminder.app.utils.settings;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

public class SettingsStorage
{		
	public static boolean getBoolean(Context context, String name, boolean def)
	{
		String value = readSetting(context, name);
		
		if (!TextUtils.isEmpty(value))
		{
			// parseBoolean gives true only for "true", in any case; other non-empty text such as
			// "yes" gives false rather than the default.
			return Boolean.parseBoolean(value);
		}
		else
		{
			return def;
		}
	}
	
	public static void putBoolean(Context context, String name, boolean value)
	{
		saveSetting(context, name, String.valueOf(value));
	}
	
	public static String getString(Context context, String name, String def)
	{
		String value = readSetting(context, name);
		
		// An empty stored string cannot be told apart from a missing one, so both return def.
		if (!TextUtils.isEmpty(value))
		{
			return value;
		}
		else
		{
			return def;
		}
	}
	
	public static void putString(Context context, String name, String value)
	{
		saveSetting(context, name, value);
	}
	
	public static long getLong(Context context, String name, long def)
	{
		String value = readSetting(context, name);

		if (!TextUtils.isEmpty(value))
		{
			// This parse is outside any try, so stored text that is not a number throws
			// NumberFormatException to the caller.
			return Long.parseLong(value);
		}
		
		return def;
	}
	
	public static void putLong(Context context, String name, long value)
	{
		saveSetting(context, name, String.valueOf(value));
	}
	
	public static boolean contains(Context context, String name)
	{
		Cursor cursor = null;
		
		try
		{
			String[] projection = new String[] {"setting_name", "setting_value"};		
			String selection = "setting_name = ?";
			String[] selectionArgs = {name};		

			cursor = context.getContentResolver().query(LocalStorageContentProvider.contentUri(), projection, selection, selectionArgs, null);
			
			// moveToFirst is false on an empty cursor, so an absent name reports false.
			boolean exists = cursor != null && cursor.moveToFirst();
			
			return exists;
		}
		catch (Exception e)
		{
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		
		return false;
	}
	
	
	/**
	 * Returns true whenever no exception occurs, including when the cursor is null and nothing
	 * gets written; callers in this file ignore the result.
	 */
	private static boolean saveSetting(Context context, String name, String value)
	{
		Cursor cursor = null;
		
		try
		{
			String[] projection = new String[] {"setting_name", "setting_value"};		
			String selection = "setting_name = ?";
			String[] selectionArgs = {name};		

			cursor = context.getContentResolver().query(LocalStorageContentProvider.contentUri(), projection, selection, selectionArgs, null);
			
			ContentValues contentValues = new ContentValues(); 
			contentValues.put("setting_name", name);
			contentValues.put("setting_value", value);

			if(cursor != null )
			{			
				// No matching row means insert; otherwise update. The name is the primary key, so
				// an insert for an existing name would fail.
				if(cursor.getCount() == 0)
				{ 
					context.getContentResolver().insert(LocalStorageContentProvider.contentUri(), contentValues);							
				}
				else
				{
					// Reuses the "setting_name = ?" selection, whose " = ?" ending is what the
					// provider's update requires before it writes.
					context.getContentResolver().update(LocalStorageContentProvider.contentUri(), contentValues, selection, selectionArgs);
				}
			}
			
			return true;
		}
		catch (Exception e)
		{
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		
		return false;
	}	
		
	private static String readSetting(Context context, String name)
	{
		Cursor cursor = null;
		
		try
		{
			String value = "";
			
			String[] projection = new String[] {"setting_name", "setting_value"};		
			String selection = "setting_name = ?";
			String[] selectionArgs = {name};		

			cursor = context.getContentResolver().query(LocalStorageContentProvider.contentUri(), projection, selection, selectionArgs, null);

			// setting_name is the primary key, so at most one row matches and only the first is
			// read.
			if (cursor != null && cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				// A null setting_value comes back as null, which TextUtils.isEmpty treats as
				// empty, so the getters fall back to their defaults.
				value = cursor.getString(cursor.getColumnIndex("setting_value"));
			}
						
			return value;
		}
		catch (Exception e)
		{
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		
		return "";
	}	
}
