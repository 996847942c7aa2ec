/* Stand-in for Login with Amazon (not served by any registry): only the members this project calls. */
package com.amazon.identity.auth.device.authorization.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.amazon.identity.auth.device.shared.APIListener;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Login with Amazon, without the service: no user is signed in until a run or a test signs one in
 * with {@link #signInUser()}. authorize then grants the asked scopes to the app; without a signed-in
 * user it answers onCancel, as for a user who dismissed the login. getToken answers the signed-in
 * user's token when every asked scope has been granted, otherwise no token. Answers come later, on
 * the main Looper, as the service's would.
 */
public class AmazonAuthorizationManager {
	/** The access token of the signed-in user, or null when nobody is signed in. */
	private static String sUserToken = null;
	/** The scopes the signed-in user has granted to the app through authorize. */
	private static final Set<String> sGrantedScopes = new HashSet<String>();

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public AmazonAuthorizationManager(Context context, Bundle options) {
		if (context == null) {
			throw new IllegalArgumentException("context must not be null");
		}
	}

	/**
	 * Signs a user in, as the user would through Amazon's login page. Only a run or a test calls
	 * this. Returns the access token issued to that user.
	 */
	public static synchronized String signInUser() {
		sUserToken = UUID.randomUUID().toString();
		sGrantedScopes.clear();
		return sUserToken;
	}

	public void authorize(final String[] scopes, Bundle options,
			final AuthorizationListener listener) {
		final boolean signedIn;
		synchronized (AmazonAuthorizationManager.class) {
			signedIn = sUserToken != null;
			if (signedIn) {
				sGrantedScopes.addAll(Arrays.asList(scopes));
			}
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (signedIn) {
					listener.onSuccess(new Bundle());
				} else {
					listener.onCancel(new Bundle());
				}
			}
		});
	}

	public void getToken(final String[] scopes, final APIListener listener) {
		final Bundle response = new Bundle();
		synchronized (AmazonAuthorizationManager.class) {
			if (sUserToken != null && sGrantedScopes.containsAll(Arrays.asList(scopes))) {
				response.putString(AuthzConstants.BUNDLE_KEY.TOKEN.val, sUserToken);
			}
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onSuccess(response);
			}
		});
	}

	/** Drops the app's authorization and signs the user out. */
	public void clearAuthorizationState(final APIListener listener) {
		synchronized (AmazonAuthorizationManager.class) {
			sUserToken = null;
			sGrantedScopes.clear();
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onSuccess(new Bundle());
			}
		});
	}
}
