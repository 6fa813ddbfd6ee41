/*
 * Keeps settings as name/value text rows in one SQLite table and serves them through a content
 * provider. onCreate opens the database through the inner helper, which creates the table with
 * setting_name as its primary key. query, insert, update and delete then run directly on that open
 * database, and insert, update and delete notify the content resolver. The URI matcher gives code
 * 1 to both the settings path and any single segment under it. getType, query and delete reject
 * any other URI with IllegalArgumentException, while update swallows that exception and returns 0.
 */
package color.notes.note.pad.book.reminder.app.utils.settings;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import java.util.HashMap;

public class LocalStorageContentProvider extends ContentProvider
{
	private SQLiteDatabase database;
	
	private static HashMap<String, String> projectionMap;
	static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static boolean initialized  = false;
	
	/**
	 * Registers both patterns once, before any lookup; because they share code 1, a URI such as
	 * settings/abc acts on the whole table, and the trailing segment never narrows the rows.
	 */
	static
	{
		uriMatcher.addURI(getAuthority(), "settings", 1);
		uriMatcher.addURI(getAuthority(), "settings/*", 1);	
	}

	private static String getAuthority()
	{
		return "color.notes.note.pad.book.reminder.app.setting_provider";
	}
	
	/**
	 * The same URI is the base that insert appends row ids to and the one SettingsStorage queries.
	 */
	public static Uri contentUri()
	{
		return Uri.parse("content://" + getAuthority() + "/settings");
	}

	@Override
	public String getType(Uri uri) 
	{
		switch(uriMatcher.match(uri))
		{
			case 1:
			{
				return "vnd.android.cursor.dir/settings";	
			}
			default:
				throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
	}

	@Override
	public boolean onCreate() 
	{
		Context context = getContext();  
		DatabaseHelper dbHelper = new DatabaseHelper(context);  

		database = dbHelper.getWritableDatabase();  
		// Reports false to the framework when no writable database could be opened, so every later
		// call depends on this succeeding.
		return database != null;  
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) 
	{		
		Log.i("content", "insert : " + values.toString());
		
		// The URI is not matched here, so any URI writes into the same table;
		// SQLiteDatabase.insert returns -1 on failure, such as a second row with an existing
		// setting_name.
		long rowID = database.insert("g_settings_table","", values);

		if (rowID > 0)
		{
			Uri rowUri = ContentUris.withAppendedId(contentUri(), rowID);			
			getContext().getContentResolver().notifyChange(rowUri, null);
			return rowUri;
		}

		// Reached whenever insert returned -1, so a duplicate setting_name surfaces as
		// SQLException rather than overwriting.
		throw new SQLException("Failed to add a record into " + uri);	
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) 
	{
		int count = 0;
		
		switch(uriMatcher.match(uri)) {
			case 1: 
	     	{
				// Only parameterized selections are accepted
				if(selection.endsWith(" = ?")){
			        count = database.delete("g_settings_table", selection, selectionArgs);	
				}
	     		
				// Observers are notified even when the selection was refused and count stays 0.
				getContext().getContentResolver().notifyChange(uri, null);
				
				break;
	     	}
			default: 
				throw new IllegalArgumentException("Unknown URI " + uri);    
		}

		return count;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) 
	{
		 SQLiteQueryBuilder qb = new SQLiteQueryBuilder();  
		 // Strict mode makes the builder check the query it builds for suspicious fragments in
		 // addition to the caller's selection.
		 qb.setStrict(true);
		 qb.setTables("g_settings_table");
		
		 switch (uriMatcher.match(uri))
		 {  
			case 1:	
			{				
				qb.setProjectionMap(projectionMap);
				
				String orderBy; 
				// Without a caller order, rows come back sorted by setting_name.
				if (sortOrder == null || sortOrder.isEmpty())   
					orderBy = "setting_name";  
				else  
					orderBy = sortOrder; 
				
				Cursor c = null;
				
				try
				{
					c = qb.query(  
							database,	    
							projection,      
							selection,   
							selectionArgs,  
							null, 
							null,   
							orderBy);
					
					// Registers the cursor so that notifyChange on this URI tells its observers
					// the data changed.
					c.setNotificationUri(getContext().getContentResolver(), uri);  
				}
				catch (Exception e)
				{
				}		
				
				// A failed query is swallowed and yields null, which callers such as
				// SettingsStorage must check.
				return c;
			}
			default: 
				throw new IllegalArgumentException("Unknown URI " + uri);
		}	
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) 
	{
		int count = 0;
		
		try
		{
			switch(uriMatcher.match(uri))
			{
				case 1:    
				{
					// Only parameterized selections are accepted
					if(selection.endsWith(" = ?"))
					{		
						// Runs only for selections ending in " = ?", such as SettingsStorage's
						// "setting_name = ?"; any other selection leaves count at 0.
						count = database.update("g_settings_table", values, selection, selectionArgs);
					}
			        
			        getContext().getContentResolver().notifyChange(uri, null);
			        
					break;
				}
				default: 
					throw new IllegalArgumentException("Unknown URI " + uri);    
			}
		}
		catch(Exception e)
		{
		}
		
		// Any exception, including the unknown-URI one above, leaves the count at 0 instead of
		// propagating.
		return count;
	}
	
	public class DatabaseHelper extends SQLiteOpenHelper
	{
		public DatabaseHelper(Context context)
		{
			  // Schema version 1; raising it makes SQLiteOpenHelper call onUpgrade on existing
			  // databases.
			  super(context, "g_settings.db", null, 1);     
		}

		@Override
		public void onCreate(SQLiteDatabase db) 
		{					
			db.execSQL(" CREATE TABLE g_settings_table (setting_name TEXT PRIMARY KEY, setting_value TEXT);");			
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
		{
	        // An upgrade drops the table, so every stored setting is lost and the table starts
	        // empty.
	        db.execSQL("DROP TABLE IF EXISTS " +  "g_settings_table");
	        onCreate(db);
		}
			
	}

}
