package com.welnotor.dragonfriends;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.nhncorp.skdrgshy.AndroidHSPManager;
import com.prinetra.SKDFUS.GooglePlayGameManager;
import com.welnotor.androidpush.AndroidPush;
import com.welnotor.engine.Log;

/**
 * The hub of the platform services. WelnotorGame passes its lifecycle here; by the market_code
 * string the hub starts Amazon (login, GameCircle, purchases and ADM push) or GCM push, and it
 * starts Tapjoy. Push registration ids and messages that arrive in the foreground go on to the
 * game.
 */
public class AndroidISPHandler {
	private static final String TAG = "AndroidISPHandler";

	private static final String GCM_SENDER_ID = "86431944656";

	/** Values passed as the resultCode of pushResultISP. */
	private static final int PUSH_REGISTRATION_ID = 1;
	private static final int PUSH_MESSAGE = 2;

	private static AndroidISPHandler mInstance = null;
	private boolean mIsAmazon = false;

	/**
	 * Receives a push message while the game runs.
	 */
	public interface CallbackPushEvent {
		public void callbackMethod(String data);
	}

	private final CallbackPushEvent mPushEvent = new CallbackPushEvent() {
		@Override
		public void callbackMethod(String data) {
			Log.d(TAG, "push message : " + data);
			pushResultISP(PUSH_MESSAGE, data);
		}
	};

	private final CallbackPushEvent mRegistrationEvent = new CallbackPushEvent() {
		@Override
		public void callbackMethod(String data) {
			Log.d(TAG, "push registration id : " + data);
			pushResultISP(PUSH_REGISTRATION_ID, data);
		}
	};

	private AndroidISPHandler() {
	}

	public static AndroidISPHandler getInstance() {
		if (mInstance == null) {
			mInstance = new AndroidISPHandler();
		}
		return mInstance;
	}

	/**
	 * Must not reach the getInstance() of AndroidHSPManager, SelectPhotoDelegate or
	 * AndroidLocalPushManager: the game registers their subclasses next, whose casts would fail.
	 */
	public void register(Activity activity) {
		int marketCodeID = activity.getResources().getIdentifier("market_code", "string", activity.getPackageName());
		mIsAmazon = activity.getString(marketCodeID).equals("AMAZON");

		if (mIsAmazon) {
			AndroidAmazonManager.getInstance().Register(activity);
			AndroidAmazonManager.getInstance().registerADM(mPushEvent, mRegistrationEvent);
		} else {
			AndroidPush.getInstance().register(activity, GCM_SENDER_ID, mPushEvent, mRegistrationEvent);
		}

		AndroidTabjoyManager.getInstance().register(activity);
	}

	public void onResume() {
		if (mIsAmazon) {
			AndroidAmazonManager.getInstance().onResume();
		}
	}

	public void onPause() {
		if (mIsAmazon) {
			AndroidAmazonManager.getInstance().onPause();
		}
	}

	public void onStart() {
		AndroidTabjoyManager.getInstance().onStart();
	}

	public void onStop() {
		AndroidTabjoyManager.getInstance().onStop();
		if (mIsAmazon) {
			AndroidAmazonManager.getInstance().onStop();
		} else {
			GooglePlayGameManager.onStop();
		}
	}

	/**
	 * No service of the hub starts an activity for a result.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	/**
	 * A Facebook app link carries the ids of the requests that opened it in "request_ids"; the
	 * first is handed on to the HSP manager to process.
	 */
	public void ProcessFacebookRequest(Uri uri) {
		String requestIds = uri.getQueryParameter("request_ids");
		if (requestIds != null) {
			AndroidHSPManager.SetFacebookRequestId(requestIds.split(",")[0]);
			AndroidHSPManager.ProcessFacebookRequest();
		}
	}

	private static native void pushResultISP(int resultCode, String result);
}
