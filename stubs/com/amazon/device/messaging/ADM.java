/* Stand-in for Amazon Device Messaging (not served by any registry): only the members this project calls. */
package com.amazon.device.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.util.Log;

import java.util.UUID;

/**
 * ADM, playing the part of the device's messaging service. startRegister gives the app a
 * registration id, keeps it, and sends the REGISTRATION broadcast to the app's receivers for it
 * (the app's ADMMessageReceiver), which hand it to the app's ADMMessageHandlerBase service. The app's
 * receivers are addressed by name, as the service addresses them.
 */
public class ADM {
	private static final String TAG = "ADM";

	static final String ACTION_REGISTRATION = "com.amazon.device.messaging.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.amazon.device.messaging.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";

	private static final String PREFS_NAME = "com.amazon.device.messaging";

	private final Context mContext;

	public ADM(Context context) {
		mContext = context.getApplicationContext();
	}

	public boolean isSupported() {
		return true;
	}

	/** The app's registration id, or null before startRegister. */
	public String getRegistrationId() {
		return prefs().getString(EXTRA_REGISTRATION_ID, null);
	}

	public void startRegister() {
		String registrationId = UUID.randomUUID().toString();
		prefs().edit().putString(EXTRA_REGISTRATION_ID, registrationId).commit();
		Log.d(TAG, "startRegister: registered " + mContext.getPackageName());

		String packageName = mContext.getPackageName();
		Intent registration = new Intent(ACTION_REGISTRATION);
		registration.addCategory(packageName);
		registration.setPackage(packageName);
		registration.putExtra(EXTRA_REGISTRATION_ID, registrationId);
		for (ResolveInfo receiver : mContext.getPackageManager().queryBroadcastReceivers(
				registration, 0)) {
			Intent intent = new Intent(registration);
			intent.setClassName(receiver.activityInfo.packageName, receiver.activityInfo.name);
			mContext.sendBroadcast(intent);
		}
	}

	private SharedPreferences prefs() {
		return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
