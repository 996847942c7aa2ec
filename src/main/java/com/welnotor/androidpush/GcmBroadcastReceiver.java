/*
 * Receives GCM intents and decides how each push is delivered. A registration_id extra is handed
 * to AndroidPush. Pushes whose origin is "helpshift" go to AndroidHelpShiftManager and then to
 * GcmIntentService. For other pushes the route depends on whether the screen is on and whether the
 * app's activity is on top. With the screen off, an optional showMsg dialog is raised and the
 * service is started. With the screen on and the app on top, the raw message goes to AndroidPush's
 * foreground callback. Otherwise the push goes to the service. isRunningApp treats the app as
 * foreground when the top task's activity class name contains the manifest's
 * "push_running_packageName" value.
 */
package com.welnotor.androidpush;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.welnotor.dragonfriends.AndroidHelpShiftManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
    
	/**
	 * Same extraction rule as the ADM handler: "" when the key is absent or JSON null.
	 */
	public String getpushData(JSONObject jsonObject, String keyvalue) {

		String data = "";

		if (jsonObject.isNull(keyvalue) == false ) {

			try {
				data = jsonObject.getString(keyvalue);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		return data;

	}

	/**
	 * Example: a "message" extra of '{"content":"Hi"}' gives "Hi", while a missing extra or text
	 * that is not valid JSON gives "".
	 */
	public String getContentFromExtra(Bundle extraBundle) {
		String	stringPushMessage = "";

		try {
			String msg = extraBundle.getString("message");
			if (msg == null) {
				return stringPushMessage;
			}
			JSONObject jsonObject = new JSONObject (msg);

			stringPushMessage = getpushData(jsonObject, "content");


		} catch (JSONException e) {
			e.printStackTrace();
		}

		return stringPushMessage;
	}

    @Override
    public void onReceive(Context context, Intent intent) {

    	Bundle extras = intent.getExtras();

    	// An intent with no extras carries nothing to route, so it is dropped.
    	if(extras.isEmpty()) {
    		return;
    	}
		
    	//REGISTRATION ID RECEIVE
    	String regId = extras.getString("registration_id");
    	// A registration id is processed, and then handling continues with the same intent below.
    	if(regId != null && !regId.equals("")){
    		AndroidPush.getInstance().registerIdByOnRecieve(regId);
    	}
    	
    	//HELPSHIFT PUSH RECEIVE
		String originString = extras.getString("origin");
    	// Pushes with this origin go to the help manager and are also handed to GcmIntentService,
    	// and the method returns here, skipping the screen and foreground checks.
    	if(originString != null && originString.equals("helpshift")){
    		//Handle helpshift push.
    		AndroidHelpShiftManager.getInstance().handlePush(context, intent);
			
    		ComponentName comp = new ComponentName(context.getPackageName(),
                    GcmIntentService.class.getName());
            // Start the service, keeping the device awake while it is launching.
            startWakefulService(context, (intent.setComponent(comp)));
            setResultCode(Activity.RESULT_OK);
            return;
    	}
    	
    	// Screen off: only real GCM messages are handled here; other message types get no service
    	// start and no result code.
    	if (!isScreenOn(context)) {
    		Log.d("GcmBroadcastReceiver", "onReceive() - !isScreenOn()");
        	GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
            String messageType = gcm.getMessageType(intent);
            if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
            	// The dialog is on by default and is skipped when the "showPushDialog" preference
            	// is false or when the app's activity is on top.
            	boolean enableForegroundPushDialog = PreferenceManager.getDefaultSharedPreferences( context.getApplicationContext()).getBoolean("showPushDialog", true);
            	if (enableForegroundPushDialog && !isRunningApp(context)) {             		
                	PushWakeLock.forceScreenOn(context);
                    Intent i = new Intent(context, showMsg.class);
                    // NEW_TASK is required to start an activity from a receiver context.
                    // MULTIPLE_TASK and EXCLUDE_FROM_RECENTS keep the dialog in its own task and
                    // out of the recents list.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    Bundle b = new Bundle();                    
                	int stringId              = context.getApplicationInfo().labelRes;
                    String apptitle               = context.getString(stringId);
                	b.putString("title", apptitle);
                	String stringPush = getContentFromExtra(extras);
                	b.putString("msg", stringPush);
                    i.putExtras(b);            	
                	context.startActivity (i);
            	}    
                // The service is started for every message in this branch, whether or not the
                // dialog was shown.
                ComponentName comp = new ComponentName(context.getPackageName(),
                        GcmIntentService.class.getName());
                // Start the service, keeping the device awake while it is launching.
                startWakefulService(context, (intent.setComponent(comp)));
                setResultCode(Activity.RESULT_OK);
            }
        }else {
        	// Screen on and app on top: no service is started, and the raw "message" JSON string
        	// is passed to the foreground callback.
        	if (isRunningApp(context)) {
        		Log.d("GcmBroadcastReceiver", "running중");
            	GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
                String messageType = gcm.getMessageType(intent);
                if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                	AndroidPush.getInstance().receivePushInForeground(extras.getString("message"));
                }
        	}else {
        		// Screen on and app not on top: the intent goes to the service without the
        		// message-type check used in the other branches.
        		ComponentName comp = new ComponentName(context.getPackageName(),
                        GcmIntentService.class.getName());
                // Start the service, keeping the device awake while it is launching.
                startWakefulService(context, (intent.setComponent(comp)));
                setResultCode(Activity.RESULT_OK);
        	}
        } 	
    }
    
    public static boolean isScreenOn(Context context) {
        PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        return powerManager.isScreenOn();
    }    
    
    private boolean isRunningApp(Context context) {
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // The first entry in the running-task list is the foreground task, so its top activity
        // decides the result.
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(10);
        if (list.isEmpty()) {
        	return false;
        }
        ComponentName cn = list.get(0).topActivity;
        String className = cn.getClassName();
        
        boolean isAppRunning =false;

		ApplicationInfo ai = null;

		try {
			ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		if(ai != null && ai.metaData != null){
			String myPackageName = ai.metaData.getString("push_running_packageName");
			// Substring match; for example, "com.example.game.MainActivity" contains
			// "com.example.game", so it counts as running.
			if (className.contains(myPackageName)){    	
				isAppRunning =true;
			}
		}

        return isAppRunning;
    }      
}
