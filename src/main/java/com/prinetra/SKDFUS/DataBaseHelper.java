/*
 * Keeps one SQLiteOpenHelper for the alarm database and one writable SQLiteDatabase opened from
 * it, both in static fields. getInstance creates them on the first call and afterwards returns the
 * same helper, ignoring any later context or name. The schema is the single alarmTable, created on
 * first open and dropped and recreated on a version change, so stored alarms are lost on upgrade.
 * checkDatabase tests for an existing file under /data/data/<package>/databases/.
 */
package com.prinetra.SKDFUS;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;

public class DataBaseHelper extends SQLiteOpenHelper 
{
	private static final String TAG = "DataBaseHelper";

	// Define the database path and version
	private static String DB_PATH_PREFIX = "/data/data/";
	private static String DB_PATH_SUFFIX = "/databases/";
	private static final int DATABASE_VERSION = 3;
	/**
	 * This column order fixes the cursor indexes that AndroidLocalPushReceiver reads.
	 */
	private final static String NEW_TABLE="Create table alarmTable(TIME LONG, MESSAGE TEXT, CODE INT);";
	private static DataBaseHelper instance;
	private static SQLiteDatabase sqliteDb;

	private Context context;

	private DataBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) 
	{
		super(context, name, factory, version);
		this.context = context;
		Log.i(TAG, "Create or Open database : " + name);
	}

	private static void initialize(Context context, String databaseName) 
	{
		if(instance ==null)
		{
			checkDatabase(context, databaseName);
			Log.i(TAG, "Try to create instance of database (" + databaseName + ")");
			instance = new DataBaseHelper(context, databaseName, null, DATABASE_VERSION);
			// Opening the database here runs onCreate or onUpgrade immediately rather than on the
			// first query.
			sqliteDb = instance.getWritableDatabase();
			Log.i(TAG, "instance of database (" + databaseName + ") created !");
		}
	}
	public final static DataBaseHelper getInstance(Context context, String databaseName) 
	{
		initialize(context, databaseName);
 		return instance;
	}
	
	public SQLiteDatabase getDatabase() 
	{
		return sqliteDb;		
	}

	@Override
	public void onCreate(SQLiteDatabase db) 
	{
		Log.d(TAG, "onCreate : nothing to do");
		db.execSQL(NEW_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
		Log.d(TAG, "onUpgrade : nothing to do");
		db.execSQL("drop table alarmTable");
		db.execSQL(NEW_TABLE);
	}
	
	public boolean checkDatabase(String databaseName) 
	{
		return checkDatabase(context, databaseName);
	}
	public static boolean checkDatabase(Context context, String databaseName) 
	{
		boolean result = true;
		SQLiteDatabase checkDB = null;
		
		try 
		{
			String myPath = getDatabasePath(context, databaseName);
			File dbFile = new File(myPath);
			if (dbFile.exists()) 
			{
				Log.i(TAG, "Trying to conntect to : " + myPath);
				// The database is opened read-only and closed right away; this only proves the
				// file is one SQLite can open.
				checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
				Log.i(TAG, "Database " + databaseName + " found!");
				checkDB.close();
			}
			else
			{
			result = false;
			}
		}catch(SQLiteException e) 
		{
			Log.i(TAG, "Database " + databaseName + " does not exists!");
			// checkDB stays null when openDatabase itself threw, so the result turns false; a
			// failure after it opened leaves the result true.
			if(checkDB == null) 
			{
				result = false;
			}
		}
		return result;
	}
	
	private String getDatabasePath(String databaseName) 
	{
		return getDatabasePath(context, databaseName);
	}
	
	private static String getDatabasePath(Context context, String databaseName) 
	{
		return DB_PATH_PREFIX + context.getPackageName() + DB_PATH_SUFFIX + databaseName;
	}
}
