package com.prinetra.SKDFUS;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;

/**
 * Signs the player in to Google Play games for GooglePlayGameManager. It keeps one GoogleApiClient
 * built for the requested clients, and tells the listener how each sign-in attempt ended: the
 * client connected (onSignInSucceeded) or failed (onSignInFailed, the reason kept for
 * getSignInError).
 */
public class GooglePlayGameHelper implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {

	/** Hears the end of every sign-in attempt. */
	public interface GameHelperListener {
		void onSignInFailed();

		void onSignInSucceeded();
	}

	/** That the last sign-in failed. */
	public static class SignInFailureReason {
	}

	private static final String TAG = "GooglePlayGameHelper";

	/**
	 * Whether onStart starts a sign-in. Signing out clears it; the manager sets it again before
	 * it asks for a sign-in.
	 */
	static boolean mConnectOnStart = true;

	private Activity mActivity = null;
	private int mRequestedClients = 0;
	private boolean mDebugLog = false;

	private GoogleApiClient mGoogleApiClient = null;
	private GameHelperListener mListener = null;

	private SignInFailureReason mSignInFailureReason = null;
	private String mInvitationId = null;

	public GooglePlayGameHelper(Activity activity, int clientsToUse) {
		mActivity = activity;
		mRequestedClients = clientsToUse;
	}

	public void enableDebugLog(boolean enabled) {
		mDebugLog = enabled;
	}

	/**
	 * Builds the client for the requested clients. Nothing connects until connect or onStart.
	 */
	public void setup(GameHelperListener listener) {
		mListener = listener;
		debugLog("Setup: requested clients: " + mRequestedClients);

		GoogleApiClient.Builder builder = new GoogleApiClient.Builder(mActivity, this, this);
		if ((mRequestedClients & GooglePlayGameManager.CLIENT_GAMES) != 0) {
			builder.addApi(Games.API);
		}
		if ((mRequestedClients & GooglePlayGameManager.CLIENT_PLUS) != 0) {
			builder.addApi(Plus.API);
		}
		mGoogleApiClient = builder.build();
	}

	public GoogleApiClient getApiClient() {
		return mGoogleApiClient;
	}

	public boolean isSignedIn() {
		return mGoogleApiClient != null && mGoogleApiClient.isConnected();
	}

	/**
	 * Starts a sign-in; the outcome reaches the listener. Does nothing while signed in.
	 */
	public void connect() {
		if (mGoogleApiClient.isConnected()) {
			debugLog("Already connected.");
			return;
		}
		debugLog("Connecting client.");
		mGoogleApiClient.connect();
	}

	public void onStart(Activity activity) {
		mActivity = activity;
		debugLog("onStart");
		if (mConnectOnStart) {
			connect();
		} else {
			debugLog("Not attempting to connect because mConnectOnStart=false");
		}
	}

	public void onStop() {
		debugLog("onStop");
		if (mGoogleApiClient.isConnected() || mGoogleApiClient.isConnecting()) {
			debugLog("Disconnecting client due to onStop");
			mGoogleApiClient.disconnect();
		}
	}

	public void signOut() {
		mConnectOnStart = false;
		if (!mGoogleApiClient.isConnected()) {
			debugLog("signOut: was already disconnected, ignoring.");
			return;
		}
		debugLog("Signing out; disconnecting client.");
		mGoogleApiClient.disconnect();
	}

	/**
	 * The player signed out inside a Games screen; the game is signed out as well.
	 */
	public void signOutByClientGameLogout() {
		debugLog("Signed out from the Games UI.");
		signOut();
	}

	/**
	 * Only results of the manager's token recovery screen (its REQUEST_CODE_TOKEN_AUTH) are the
	 * helper's. When the user went through the screen, the client signs in again, so the listener
	 * hears a fresh success; otherwise the sign-in has failed.
	 */
	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
		debugLog("onActivityResult: req=" + requestCode + ", resp=" + responseCode);
		if (requestCode != GooglePlayGameManager.REQUEST_CODE_TOKEN_AUTH) {
			debugLog("onActivityResult: request code not meant for us. Ignoring.");
			return;
		}

		if (responseCode == Activity.RESULT_OK) {
			debugLog("onActivityResult: resolved, signing in again.");
			mConnectOnStart = true;
			if (mGoogleApiClient.isConnected()) {
				mGoogleApiClient.reconnect();
			} else {
				connect();
			}
		} else {
			debugLog("onActivityResult: not resolved, giving up.");
			mConnectOnStart = false;
			mSignInFailureReason = new SignInFailureReason();
			notifyListener(false);
		}
	}

	public void reconnectClient() {
		if (!mGoogleApiClient.isConnected()) {
			Log.w(TAG, "reconnectClient: client is not connected.");
			return;
		}
		debugLog("Reconnecting client.");
		mGoogleApiClient.reconnect();
	}

	public String getInvitationId() {
		return mInvitationId;
	}

	public boolean hasSignInError() {
		return mSignInFailureReason != null;
	}

	public SignInFailureReason getSignInError() {
		return mSignInFailureReason;
	}

	public Dialog makeSimpleDialog(String text) {
		return new AlertDialog.Builder(mActivity).setMessage(text)
				.setNeutralButton(android.R.string.ok, null).create();
	}

	public Dialog makeSimpleDialog(String title, String text) {
		return new AlertDialog.Builder(mActivity).setTitle(title).setMessage(text)
				.setNeutralButton(android.R.string.ok, null).create();
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		debugLog("onConnected: connected!");
		mSignInFailureReason = null;
		// A sign-in started from an invitation carries its id in the hint.
		mInvitationId = connectionHint != null ? connectionHint.getString("invitation") : null;
		notifyListener(true);
	}

	@Override
	public void onConnectionSuspended(int cause) {
		debugLog("onConnectionSuspended, cause=" + cause);
		connect();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		debugLog("onConnectionFailed: " + result);
		mSignInFailureReason = new SignInFailureReason();
		notifyListener(false);
	}

	private void notifyListener(boolean success) {
		debugLog("Notifying LISTENER of sign-in " + (success ? "SUCCESS" : "FAILURE"));
		if (mListener != null) {
			if (success) {
				mListener.onSignInSucceeded();
			} else {
				mListener.onSignInFailed();
			}
		}
	}

	private void debugLog(String message) {
		if (mDebugLog) {
			Log.d(TAG, message);
		}
	}
}
