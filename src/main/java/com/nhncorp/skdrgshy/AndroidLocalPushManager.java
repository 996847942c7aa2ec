/*
 * Schedules local push notifications as AlarmManager broadcasts and mirrors each one as a row in
 * an SQLite table, so that scheduled alarms can later be cancelled or restored. register must run
 * before any static method, since they all use the activity, alarm manager and database it stores.
 * Each schedule call inserts a row and sets an alarm whose PendingIntent is keyed by the row's
 * code. The broadcast carries ALARM_ACTION, which the receiver uses to show the notification and
 * drop the row. The message, switches and time table come from native config getters.
 */
package com.nhncorp.skdrgshy;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welnotor.engine.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class AndroidLocalPushManager {

	private static String TAG = AndroidLocalPushManager.class.getSimpleName();
	private static native String getConfigString(String key);
	private static native String getConfigLocalizedString(String key);
	private static native int getConfigInt(String key);
	
	protected static AndroidLocalPushManager mInstance = null;
	protected AndroidLocalPushManager() { }
	private static Activity mActivity = null;
	
	private NotificationManager mNotificationManager;
	private static AlarmManager mAlarmManager;
	private static SQLiteDatabase alarmDB;
    /**
     * Must stay equal to the receiver's ALARM_ACTION, or cancel calls will not match the
     * receiver's intents.
     */
    public static final String ALARM_ACTION = "DRAGONFRIENDSALARM";
    
	public static boolean mEnableFirstLaunch = false;
	
	public static AndroidLocalPushManager getInstance()
	{
		if( mInstance == null )
		{
			mInstance = new AndroidLocalPushManager();
		}
		return mInstance;
	}
	
	
	public void register(final Activity a_activity)
	{
		mActivity = a_activity;
		mNotificationManager = (NotificationManager)mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
		mAlarmManager = (AlarmManager)mActivity.getSystemService(Context.ALARM_SERVICE);		
		// The database handle is static and opened once per process; later registrations reuse it.
		if(alarmDB == null)
		{
			DataBaseHelper dbhelper = DataBaseHelper.getInstance(mActivity, "DrgShy.sqlite");
			alarmDB = dbhelper.getDatabase();
		}

		// Cancels every stored alarm and then empties the table, so each registration starts with
		// no pending local pushes.
		resetAllAlarm();
		alarmDB.delete("alarmTable",null, null);
		
		String name = getConfigLocalizedString("localpushMessage");
		Log.d(TAG, "localpushMessage String : " + name);

		
	}
	
	public static void SetEnableFirstLaunch(boolean flag)
	{
		mEnableFirstLaunch = flag;
	}
		
	public static void SetOneDayLocalPush()
	{
		// Nothing is scheduled unless SetEnableFirstLaunch(true) was called and the config value
		// localpushEnable is exactly 1.
		if (mEnableFirstLaunch)
		{
			int EnableLocalPush = getConfigInt("localpushEnable");
			if(EnableLocalPush == 1)
			{
				resetAllAlarm();
				
				String mTitle = getConfigLocalizedString("localpushTitle");
				String mContent = getConfigLocalizedString("localpushMessage");
				String shownTimeTable = getConfigString("localpushShowTimeTable");
				
				// The table is a ';'-separated list of delays in seconds. For example,
				// "3600;86400" gives code 0 firing in one hour and code 1 in one day. A
				// non-numeric entry makes parseInt throw.
				String[] timeStringList = shownTimeTable.split("\\;");
				List<String> timeList = new ArrayList<String>(Arrays.asList(timeStringList));
				Iterator<String> it = timeList.iterator();
				int cnt = 0;
				while (it.hasNext()) {
					int showTime = Integer.parseInt(it.next());
					AddAndroidLocalPush(cnt++, showTime, mContent);
				}			
			}
		}
	}
	
	public static void resetAllAlarm()
	{
		// Columns are read by position and rely on the table's order: TIME, MESSAGE, CODE.
		String query = "select * from alarmTable";		
		Cursor mCursor = alarmDB.rawQuery( query, null);
		
		while(mCursor.moveToNext())
		{
			long time = mCursor.getLong(0);
			String message = mCursor.getString(1);
			int code = mCursor.getInt(2);
			// Cancelling needs only a PendingIntent with the same action and request code, because
			// extras are ignored when intents are matched.
			mAlarmManager.cancel(pendingIntent(code, message));
			Log.d(TAG, "Reset Alarm time : " + time + " message : " + message + "code : " + code);
		}
		
		mCursor.close();
	}
	
	public void printDB()
	{
		String name = getConfigLocalizedString("localpushMessage");
		Log.d(TAG, "localpushMessage String : " + name);
		String query = "select * from alarmTable";		
		Cursor mCursor = alarmDB.rawQuery( query, null);

		while(mCursor.moveToNext())
		{
			long time = mCursor.getLong(0);
			String message = mCursor.getString(1);
			int code = mCursor.getInt(2);
			Log.d(TAG, "time : " + time + " message : " + message + "code : " + code);
		}
		
		mCursor.close();
	}
	
	public static void AddAndroidLocalPush(int code, long afterSecondTime, String message)
	{
		// afterSecondTime is a long, so the product is computed in long arithmetic. For example,
		// 86400 gives now + 86,400,000 ms.
		long alarmTime = System.currentTimeMillis()+ (1000*afterSecondTime);		
		ContentValues cv = new ContentValues();
		cv.put( "TIME", alarmTime);
		cv.put( "MESSAGE", message);
		cv.put( "CODE", code);
		alarmDB.insert("alarmTable",null, cv);
		PendingIntent operation = pendingIntent(code, message);
		// RTC_WAKEUP fires at wall-clock time and wakes the device. An alarm set with the same
		// code as an existing one replaces it.
		mAlarmManager.set( AlarmManager.RTC_WAKEUP, alarmTime, operation );
	}
	
	private static PendingIntent pendingIntent(int code, String message)
	{
        Intent mIntent = new Intent(ALARM_ACTION);
        mIntent.putExtra("code", code);
        mIntent.putExtra("message", message);
        
        // The request code is the alarm code, which keeps one distinct PendingIntent per code.
        return PendingIntent.getBroadcast(mActivity, code, mIntent, 0);
	}
	

	
}
