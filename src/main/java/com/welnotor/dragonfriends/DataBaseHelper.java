/*
 * Opens the app's SQLite database once through SQLiteOpenHelper and keeps both the helper and a
 * writable handle in static fields shared by every caller. Creating the helper and calling
 * getWritableDatabase makes Android run onCreate for a new file, or onUpgrade when the stored
 * version is below 3, and both of these build alarmTable. checkDatabase reports whether the file
 * exists in the app's databases folder and tries a read-only open of it.
 */
package com.welnotor.dragonfriends;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;

public class DataBaseHelper extends SQLiteOpenHelper {
	private static String DB_PATH_PREFIX = "/data/data/";
	private static String DB_PATH_SUFFIX = "/databases/";
	private Context context;

	private static final String TAG = "DataBaseHelper";

	private static DataBaseHelper instance = null;
	private static SQLiteDatabase sqliteDb;

	private static final int DATABASE_VERSION = 3;

	private static final String NEW_TABLE = "Create table alarmTable(TIME LONG, MESSAGE TEXT, CODE INT);";

	private DataBaseHelper(Context ctx, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(ctx, name, factory, version);
		this.context = ctx;

		Log.i(TAG, "Create or Open database : " + name);
	}

	private static void initialize(Context context, String databaseName) {
		if (instance == null) {
			checkDatabase(context, databaseName);
			Log.i(TAG, "Try to create instance of database (" + databaseName
					+ ")");

			instance = new DataBaseHelper(context, databaseName, null,
					DATABASE_VERSION);
			sqliteDb = instance.getWritableDatabase();

			Log.i(TAG, "instance of database (" + databaseName + ") created !");
		}
	}

	/**
	 * Context and name matter only on the first call; later calls return that first instance
	 * whatever they pass.
	 */
	public static final DataBaseHelper getInstance(Context context,
			String databaseName) {
		if (instance == null) {
			initialize(context, databaseName);
		}

		return instance;
	}

	public SQLiteDatabase getDatabase() {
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
		// Dropping and recreating the table discards every stored alarm row on any version
		// increase.
		db.execSQL("drop table alarmTable");
		db.execSQL(NEW_TABLE);
	}

	public boolean checkDatabase(String databaseName) {
		return checkDatabase(context, databaseName);
	}

	public static boolean checkDatabase(Context context, String databaseName) {
		SQLiteDatabase checkDB = null;

		try {
			String myPath = getDatabasePath(context, databaseName);
			File dbFile = new File(myPath);

			boolean dbExists = dbFile.exists();

			if (dbExists) {
				Log.i(TAG, "Trying to conntect to : " + myPath);

				checkDB = SQLiteDatabase.openDatabase(myPath, null,
						SQLiteDatabase.OPEN_READONLY);

				Log.i(TAG, "Database " + databaseName + " found!");

				checkDB.close();
			}

			return dbExists;
		} catch (SQLiteException e) {
			Log.i(TAG, "Database " + databaseName + " does not exists!");
		}

		// Reached only after an SQLiteException: it returns false if openDatabase failed, because
		// checkDB is still null, and true if the open worked but close threw.
		return checkDB != null;
	}

	private String getDatabasePath(String databaseName) {
		return getDatabasePath(context, databaseName);
	}

	private static String getDatabasePath(Context context, String databaseName) {
		// For package com.example and name game.db, this yields
		// /data/data/com.example/databases/game.db.
		return DB_PATH_PREFIX + context.getPackageName() + DB_PATH_SUFFIX
				+ databaseName;
	}
}
