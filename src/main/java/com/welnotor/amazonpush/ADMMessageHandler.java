/*
 * Handles Amazon Device Messaging callbacks: each incoming message has its extras checked against
 * the MD5 checksum ADM supplies, then its "message" JSON is shown as a system notification and
 * broadcast as an ON_MESSAGE intent. The notification opens WelnotorGame with the raw message
 * attached, and its text is the "content" field parsed by getContentFromMessage and getpushData.
 * Registration ids are handed to AndroidAmazonManager, and the nested receiver routes ADM intents
 * to this handler class.
 */
package com.welnotor.amazonpush;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.amazon.device.messaging.ADMMessageReceiver;
import com.welnotor.dragonfriends.AndroidAmazonManager;
import com.welnotor.dragonfriends.WelnotorGame;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ADMMessageHandler extends ADMMessageHandlerBase {

	private static final String TAG = "ADMMessageHandler";

	/**
	 * Android creates services through a no-argument constructor, so this one passes the handler's
	 * own class name to the base class.
	 */
	public ADMMessageHandler() {
		super(ADMMessageHandler.class.getName());
	}

	public ADMMessageHandler(String className) {
		super(className);
	}

	@Override
	protected void onMessage(Intent intent) {
		Log.i(TAG, "onMessage");
		Bundle extras = intent.getExtras();
		
		// The checksum result only produces log output, so a mismatched message is still shown and
		// broadcast below.
		verifyMD5Checksum(extras);
        
		String msg = extras.getString("message");
        // A null message is still passed on: getContentFromMessage turns it into empty
        // notification text, and the broadcast carries a null extra.
        if (msg==null) {
        	 Log.w(TAG,"onMessage Unable to extract message data. Make sure that msgKey and timeKey values match data elements of your JSON message");
        }
        
        // The notification's intent uses the same action string as the broadcast, so either path
        // can be recognised by that action.
        postNotification("com.welnotor.dragonfriends.ON_MESSAGE", msg);


    	Intent messageIntent = new Intent();
	    messageIntent.setAction("com.welnotor.dragonfriends.ON_MESSAGE");
	    messageIntent.addCategory("com.welnotor.dragonfriends.MSG_CATEGORY");
	    messageIntent.putExtra("message", msg);
        this.sendBroadcast(messageIntent);
	}

	/**
	 * Binds the ADM receiver to ADMMessageHandler so that ADM intents delivered to this receiver
	 * are passed to the handler above.
	 */
	public static class MessageAlertReceiver extends ADMMessageReceiver {
		public MessageAlertReceiver() {
			super(ADMMessageHandler.class);
		}
	}

	@Override
	protected void onRegistrationError(String reason) {
		Log.e(TAG, "onRegistrationError " + reason);
	}

	@Override
	protected void onRegistered(String registrationId) {
		Log.i(TAG, "onRegistered");
		Log.i(TAG, registrationId);
		AndroidAmazonManager.getInstance().sendRegistrationId(registrationId);
	}

	@Override
	protected void onUnregistered(String registrationId) {
		Log.i(TAG, "onUnregistered");
	}

	private void postNotification(String intentAction, String msg) {
		Log.i(TAG, "postNotification Message:" + msg);
        Context context = getApplicationContext();
        NotificationManager mNotificationManager;
        Notification.Builder mBuilder;
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new Notification.Builder(context);

		// Creates an Intent for the Activity
		Intent notificationIntent = new Intent(context, WelnotorGame.class);
    	// With CLEAR_TOP plus SINGLE_TOP, an already running WelnotorGame instance is brought
    	// forward and given the intent, not started again on top of itself.
    	notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    	notificationIntent.putExtra("message", msg);
    	notificationIntent.setAction(intentAction);

    	// Creates the PendingIntent
    	PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    	String packageName = AndroidAmazonManager.getInstance().getPackageName(this);
		// get resource id for icon and app name
		int notificationIconreResourceId = getResources().getIdentifier( "ic_launcher_welnotor", "drawable",  packageName);
		int stringId              = getApplicationInfo().labelRes;
		String title               = getString(stringId);

		String content = getContentFromMessage(msg);


		int notificationSoundResID = getResources().getIdentifier( "notification", "raw",  packageName);

		//알림음 설정
		Uri soundUri = null;
		SharedPreferences pref = 	PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// When the preference has never been written, sound defaults to on; when it is off,
		// soundUri stays null and no sound is set.
		boolean enablePushSound = 	pref.getBoolean("enablePushSound", true);
		if (enablePushSound) {
			soundUri = Uri.parse(
					ContentResolver.SCHEME_ANDROID_RESOURCE
							+ "://"
							+ packageName
							+ "/"
							+ notificationSoundResID);
		}
    	Notification mNotification = mBuilder
    	         .setSmallIcon(notificationIconreResourceId)
    	         .setContentTitle(title)
				.setContentText(content)
    	         .setContentIntent(contentIntent)
    	         .setVibrate(new long[] { 0, 500l })
    	         .setSound(soundUri)
					 .setAutoCancel(true)
    	         .getNotification();
		// Builds the notification and issues it.
		mNotificationManager.notify(12345678, mNotification);

    }

	/**
	 * Returns "" when the key is missing or holds JSON null; other values are returned in string
	 * form by getString.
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
	 * Example: '{"content":"Hi"}' gives "Hi", while text that is not valid JSON prints a stack
	 * trace and gives "".
	 */
	public String getContentFromMessage(String msg) {
		String content = "";
		if (msg == null) {
			return content;
		}

		try {

			JSONObject jsonObject = new JSONObject (msg);

			content = getpushData(jsonObject, "content");


		} catch (JSONException e) {
			e.printStackTrace();
		}

		return content;
	}

	private void verifyMD5Checksum(Bundle extras) {
		Set<String> extrasKeySet = extras.keySet();
        Map<String, String> extrasHashMap = new HashMap<String, String>();
        
        for (String key : extrasKeySet) {
            // The checksum itself and collapse_key are left out of the map, so the checksum is
            // computed over the payload keys only.
            if(key.equals("adm_message_md5") || key.equals("collapse_key")) continue;
            extrasHashMap.put(key, extras.getString(key));
        }
        
        ADMMD5ChecksumCalculator checksumCalculator = new ADMMD5ChecksumCalculator();
        String md5 = checksumCalculator.calculateChecksum(extrasHashMap);

        Log.i(TAG, "onMessage App md5: " + md5);
        
        //verify ADM checksum with app checksum
		String admMd5 = extras.getString("adm_message_md5");
        Log.i(TAG, "onMessage ADM md5: " + admMd5);

        // A mismatch is only logged; the caller continues either way.
        if(!admMd5.trim().equals(md5.trim())){
        	Log.w(TAG,"onMessage MD5 checksum verification failure. Message received with errors");    	
        }
	}
	
}
