/*
 * Receives the alarm broadcasts scheduled by AndroidLocalPushManager, along with the
 * boot-completed broadcast, and works against the same alarmTable. After a reboot it re-arms an
 * alarm for every stored row, since the system drops alarms on restart. For an alarm broadcast it
 * shows a notification with the carried message, cancels that alarm's PendingIntent and deletes
 * the row matching its code. The database handle and context are taken from whichever broadcast
 * arrives first at this instance.
 */
package com.nhncorp.skdrgshy;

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

public class AndroidLocalPushReceiver extends BroadcastReceiver {

	private Context ctx;
	private DataBaseHelper dbhelper;
	private SQLiteDatabase alarmDB;	
	private AlarmManager mManager;	
    public static final String ALARM_ACTION = "DRAGONFRIENDSALARM";

	@Override
	public void onReceive(Context context, Intent intent) {
		ctx = context;
		if(alarmDB == null)
		{
			getDataBase();	
		}
		
		// Any broadcast other than boot-completed is treated as a fired alarm.
		if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED))
        {
    		mManager = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);            
			String query = "select * from alarmTable";		
			Cursor mCursor = alarmDB.rawQuery( query, null);

			while(mCursor.moveToNext())
			{
				// read Alarm reset
				Log.e("Message1 : ", mCursor.getString(1));
				Log.e("Code1 : ", "" + mCursor.getInt(2));				
				// Rows are read by position, following the TIME, MESSAGE, CODE column order. A
				// time already in the past makes the alarm fire immediately.
				mManager.set(AlarmManager.RTC_WAKEUP, mCursor.getLong(0), pendingIntent(mCursor.getInt(2), mCursor.getString(1)));
			}
			mCursor.close();
        }		
		else
		{
			String query = "select * from alarmTable";		
			alarmDB.rawQuery( query, null).close();
			Cursor mCursor = alarmDB.rawQuery( query, null);

			while(mCursor.moveToNext())
			{
				Log.e("Message : ", mCursor.getString(1));
				Log.e("Code : ", "" + mCursor.getInt(2));
			}
			mCursor.close();
			
			// read Alarm from AlarmManager BroadCast
	        int mRequestCode = intent.getIntExtra("code", 0);
	        // Code falls back to 0 when the extra is missing.
	        String mMessage = intent.getStringExtra("message");
	        
	        setNotification(mMessage);
	        
	        // delete work alarm
	        mManager = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);
	        // The message is null here, which still matches because only the action and request
	        // code identify the PendingIntent.
	        mManager.cancel(pendingIntent(mRequestCode, null));
	        
	        // Removes every row sharing this code, so the alarm is not re-armed after a later
	        // reboot.
	        alarmDB.delete("alarmTable","CODE=="+mRequestCode, null);

			mCursor = alarmDB.rawQuery( query, null);
			while(mCursor.moveToNext())
			{
				Log.e("Message2 : ", mCursor.getString(1));
				Log.e("Code2 : ", "" + mCursor.getInt(2));
			}
			mCursor.close();
		}
	}
	
	private void getDataBase() {
		dbhelper = DataBaseHelper.getInstance(ctx, "DrgShy.sqlite");
		alarmDB = dbhelper.getDatabase();
	}
	
	/**
	 * Tapping the notification opens this package's launcher activity.
	 */
	private void setNotification(String msg)
	{   
		NotificationManager notiMsg = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);

		
		// The title is the application's label resource.
		int stringId = ctx.getApplicationInfo().labelRes;
		String title = ctx.getString(stringId);
					
		Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
		// Tapping the notification opens this package's launcher activity.
		PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, intent, 0);

		// Icons are looked up by resource name, and getIdentifier returns 0 when a name is
		// missing.
		int appLauncherIconID = ctx.getResources().getIdentifier("ic_launcher_welnotor", "drawable", ctx.getPackageName());
		int notificationIconID = ctx.getResources().getIdentifier("ic_stat_notification", "drawable", ctx.getPackageName());
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ctx)
			.setSmallIcon(notificationIconID)
			.setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), appLauncherIconID))
			.setContentTitle(title)
			.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
			.setContentText(msg)
			.setLights(0xff00ff00, 300, 1000)
			.setAutoCancel(true)
			.setContentIntent(contentIntent)
			.setVibrate(new long[] { 0, 500 });
		// The fixed id 1 means each new notification replaces the previous one instead of
		// stacking.
		notiMsg.notify(1, mBuilder.build());
	
	}
	    
    /**
     * Must build the same action and request code as the manager so that cancel and re-arm target
     * the same alarm.
     */
    private PendingIntent pendingIntent(int code, String message) {
        Intent intent = new Intent(ALARM_ACTION);
        intent.putExtra("code", code);
        intent.putExtra("message", message);
        return PendingIntent.getBroadcast(ctx, code, intent, 0);
    }

}
