package com.welnotor.dragonfriends;

import android.content.Context;
import android.content.Intent;

import com.welnotor.androidpush.GcmIntentService;
import com.welnotor.engine.Log;

/**
 * The game's side of Helpshift, the support-chat service. Helpshift is an outside service and its
 * SDK is not in the build: this class logs the push registration id meant for its backend, and
 * shows a support push (origin "helpshift", its text in the "alert" extra) as a notification.
 */
public class AndroidHelpShiftManager {
	private static final String TAG = "AndroidHelpShiftManager";

	/** Apart from GcmIntentService.NOTIFICATION_ID, so a support reply does not replace a game push. */
	private static final int NOTIFICATION_ID = 12345679;

	private static AndroidHelpShiftManager mInstance = null;

	private AndroidHelpShiftManager() {
	}

	public static AndroidHelpShiftManager getInstance() {
		if (mInstance == null) {
			mInstance = new AndroidHelpShiftManager();
		}
		return mInstance;
	}

	/**
	 * Only logs the GCM registration id; no support backend is reached from this build.
	 */
	public void sendRegistrationIdToBackend(String regId) {
		Log.d(TAG, "sendRegistrationIdToBackend : " + regId);
	}

	public void handlePush(Context context, Intent intent) {
		String alert = intent.getStringExtra("alert");
		Log.d(TAG, "handlePush : " + alert);
		GcmIntentService.sendNotification(context, NOTIFICATION_ID, alert);
	}
}
