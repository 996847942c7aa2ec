/*
 * Handles the broadcasts for local notifications stored in alarmTable. On boot it reads every row
 * and re-arms an RTC_WAKEUP alarm for each, because AlarmManager alarms do not survive a reboot.
 * Any other action is taken as a fired alarm: the receiver shows a notification with the intent's
 * message, cancels the alarm for its code and deletes that row. The table is opened through
 * DataBaseHelper on the first broadcast this receiver instance gets.
 */
package com.prinetra.SKDFUS;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class AndroidLocalPushReceiver extends BroadcastReceiver 
{
	private Context ctx;
	private DataBaseHelper dbhelper;
	private AlarmManager mManager;
	private SQLiteDatabase alarmDB;
	public static final String ALARM_ACTION = "DRAGONFRIENDSALARM";

	@Override
	public void onReceive(Context context, Intent intent) 
	{		
		ctx=context;

		if(alarmDB==null)
		{
			getDataBase();
		}
		
		if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) 
		{
			mManager = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);
			String query = "select * from alarmTable";
			Cursor mCursor = alarmDB.rawQuery(query, null);
			
			while (mCursor.moveToNext()) 
			{
				Log.e("Message1 : ", mCursor.getString(1));
				Log.e("Code1 : ", mCursor.getInt(2)+"");
				// Columns come back in the order TIME, MESSAGE, CODE declared in DataBaseHelper.
				// Index 0 is the wall-clock trigger time in milliseconds, and index 2 doubles as
				// the PendingIntent request code.
				mManager.set(AlarmManager.RTC_WAKEUP, mCursor.getLong(0), pendingIntent(mCursor.getInt(2), mCursor.getString(1)));
			}
			
			mCursor.close();
		}
		
		else 
		{
			String query = "select * from alarmTable";
			Cursor mCursor = alarmDB.rawQuery(query, null);
			mCursor.close();
			
			mCursor = alarmDB.rawQuery(query, null);
			
			while (mCursor.moveToNext()) 
			{
				Log.e("Message : ", mCursor.getString(1));
				Log.e("Code : ", mCursor.getInt(2)+"");
			}
			
			mCursor.close();
			
			// Defaults to 0 when the extra is absent, and then only the alarm and rows with code 0
			// are affected.
			int mRequestCode = intent.getIntExtra("code", 0);
			String mMessage = intent.getStringExtra("message");
		
			setNotification(mMessage);
			
			mManager= (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);
			// Extras take no part in PendingIntent matching, so a null message still matches the
			// alarm made with the same action and code.
			mManager.cancel(pendingIntent(mRequestCode, null));
			// For code 7 the clause is CODE==7, which removes every row with that code so it is
			// not re-armed after the next boot.
			alarmDB.delete("alarmTable", "CODE==" + mRequestCode, null);
			
			mCursor = alarmDB.rawQuery(query, null);
			
			while (mCursor.moveToNext()) 
			{
				Log.e("Message2 : ", mCursor.getString(1));
				Log.e("Code2 : ", mCursor.getInt(2)+"");
			}
			
			mCursor.close();
		}
	}
	
	private void getDataBase() 
	{
		dbhelper = DataBaseHelper.getInstance(ctx, "DrgShy.sqlite");
		alarmDB = dbhelper.getDatabase();
	}
	
	private void setNotification(String msg)
	{
		NotificationManager notiMsg = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);		
	    int stringId = ctx.getApplicationInfo().labelRes;
	    String title = ctx.getString(stringId);

	    Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
	    PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, intent, 0);
	    
		int appLauncherIconID = ctx.getResources().getIdentifier("ic_launcher_welnotor", "drawable", ctx.getPackageName());
		int notificationIconID = ctx.getResources().getIdentifier("ic_stat_notification", "drawable", ctx.getPackageName());
		  
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ctx)
		    .setSmallIcon(notificationIconID)
		    .setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(),appLauncherIconID))
		    .setContentTitle(title)
		    .setStyle(new NotificationCompat.BigTextStyle()
		    .bigText(msg))
		    .setContentText(msg)
		    .setLights(0xff00ff00, 300, 1000)
		    .setAutoCancel(true)
		    .setContentIntent(contentIntent)
		    .setVibrate(new long[]{0, 500});

		// The fixed id 1 means a new alarm notification replaces any earlier one still shown.
		notiMsg.notify(1, mBuilder.build());
	}
		
	
	private PendingIntent pendingIntent(int code, String message)
	{
		Intent intent = new Intent(ALARM_ACTION);
		intent.putExtra("count", code);
		// onReceive reads the request code back from "code"
		intent.putExtra("code", code);
		intent.putExtra("message", message);		
		// Using code as the request code keeps one distinct PendingIntent per stored alarm.
		return PendingIntent.getBroadcast(ctx, code, intent, 0);
	}
}
