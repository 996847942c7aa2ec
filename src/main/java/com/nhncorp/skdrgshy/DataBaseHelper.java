/*
 * Provides one process-wide SQLiteOpenHelper that owns the local push alarm table and holds one
 * writable database handle. The first getInstance call fixes the context and file name. Every
 * later call returns that same instance and ignores its arguments. onCreate builds alarmTable with
 * columns TIME, MESSAGE, CODE in that order, and readers elsewhere depend on that order through
 * positional cursor reads. The checkDatabase helpers test whether the file already exists and
 * opens read-only, at a path built under the package's data directory.
 */
package com.nhncorp.skdrgshy;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;

public class DataBaseHelper extends SQLiteOpenHelper {
	private static final String TAG = "DataBaseHelper";
	private static DataBaseHelper instance = null; // The Singleton Instance
	private static SQLiteDatabase sqliteDb = null;

	private static String DB_PATH_PREFIX = "/data/data/";
	private static String DB_PATH_SUFFIX = "/databases/";
	
	private Context context = null;
	
	/**
	 * Raising this triggers onUpgrade, which drops the table, so all stored alarms are lost.
	 */
	private static final int DATABASE_VERSION = 3;
	private static final String NEW_TABLE = "Create table alarmTable(TIME LONG, MESSAGE TEXT, CODE INT);";
	
	private DataBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
		this.context  = context;
		Log.i(TAG, "Create or Open database : " + name);
	}
	
	private static void initialize(Context context, String databaseName)
	{
		if (instance == null) {
			// Create the instance
			checkDatabase(context, databaseName);
			Log.i(TAG, "Try to create instance of database (" + databaseName + ")");
			instance = new DataBaseHelper(context, databaseName, null, DATABASE_VERSION);
			// This opens the database and creates or upgrades the table, so the schema is ready
			// before getDatabase is called.
			sqliteDb = instance.getWritableDatabase();
			Log.i(TAG, "instance of database (" + databaseName + ") created !");
		}
	}
	
	// Get the Singleton
	public final static DataBaseHelper getInstance(Context context, String databaseName)
	{
		initialize(context, databaseName);
		return DataBaseHelper.instance;
	}
	
	public SQLiteDatabase getDatabase()
	{
		return sqliteDb;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d(TAG, "onCreate : nothing to do");
		db.execSQL(NEW_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d(TAG, "onUpgrade : nothing to do");
		db.execSQL("drop table alarmTable");
		db.execSQL(NEW_TABLE);
	}
	
	public boolean checkDatabase(String databaseName) {
	    return checkDatabase(context, databaseName);
	}

    // Whenever the database is open, check if it is created in the application
    // path
    public static boolean checkDatabase(Context aContext, String databaseName) {
        SQLiteDatabase checkDB = null;
        boolean result = true;
        try {
            String myPath = getDatabasePath(aContext, databaseName);
            File dbFile = new File(myPath);
            if (dbFile.exists()) {
                Log.i(TAG, "Trying to conntect to : " + myPath);
                checkDB = SQLiteDatabase.openDatabase(myPath, null,
                        SQLiteDatabase.OPEN_READONLY);

                Log.i(TAG, "Database " + databaseName + " found!");
                checkDB.close();
            } else {
                result = false;
            }
        } catch (SQLiteException e) {
            Log.i(TAG, "Database " + databaseName + " does not exists!");
        }
        // The result depends only on whether the open succeeded. A missing file or an
        // SQLiteException both return false.
        if (checkDB == null) {
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    private String getDatabasePath(String databaseName) {
        return getDatabasePath(context, databaseName);
    }

    private static String getDatabasePath(Context aContext, String databaseName) {
        // Built as "/data/data/" + package + "/databases/" + name. For example, package p and name
        // "DrgShy.sqlite" give /data/data/p/databases/DrgShy.sqlite.
        return DataBaseHelper.DB_PATH_PREFIX + aContext.getPackageName()
                + DataBaseHelper.DB_PATH_SUFFIX + databaseName;
    }


}
