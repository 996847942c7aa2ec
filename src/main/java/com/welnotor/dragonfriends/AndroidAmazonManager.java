/*
 * Connects a native game layer to Amazon services on Android: Login with Amazon authorization,
 * GameCircle achievements, leaderboards and Whispersync, Appstore in-app purchasing and ADM push
 * messages. One shared instance is registered with the activity. After that, onResume builds the
 * authorization manager, starts GameCircle and registers a message receiver, and onPause releases
 * GameCircle and unregisters that receiver. Login and logout results reach native code through
 * pushResultAmazon, and flags stored at request time pick the result code once the asynchronous
 * listener fires. Purchase receipts flow from the purchasing listener into AddTransaction, then
 * SearchTransaction or MarketPurchaseFaild, while push data goes to the callbacks given to
 * registerADM.
 */
package com.welnotor.dragonfriends;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.amazon.ags.api.AGResponseCallback;
import com.amazon.ags.api.AGResponseHandle;
import com.amazon.ags.api.AmazonGamesCallback;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.AmazonGamesFeature;
import com.amazon.ags.api.AmazonGamesStatus;
import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.achievements.UpdateProgressResponse;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;
import com.amazon.ags.api.leaderboards.SubmitScoreResponse;
import com.amazon.ags.api.overlay.PopUpLocation;
import com.amazon.ags.api.whispersync.WhispersyncEventListener;
import com.amazon.ags.api.whispersync.model.SyncableString;
import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;
import com.amazon.device.messaging.ADM;
import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.authorization.api.AmazonAuthorizationManager;
import com.amazon.identity.auth.device.authorization.api.AuthorizationListener;
import com.amazon.identity.auth.device.authorization.api.AuthzConstants;
import com.amazon.identity.auth.device.shared.APIListener;

import java.util.EnumSet;
import java.util.Set;

// responseCode:
// 101 : AMAZON_LOGIN_AND_CONNECT
// 102 : AMAZON_LOGOUT_AND_DISCONNECT
// 103 : AMAZON_LOGIN
// 104 : AMAZON_LOGOUT

// loginLogout:
// "login" : Amazon Login
// "logout" : Amazon Logout

public class AndroidAmazonManager {
	private final static String TAG = "AndroidAmazonManager";

	/**
	 * getToken and authorize receive the same scope set, so the silent token fetch on resume and
	 * the interactive login ask for the same access.
	 */
	private final static String[] APP_SCOPES = { "profile", "postal_code" };

	/**
	 * These values are passed as resultCode to pushResultAmazon, and PushLoginResultToNative picks
	 * one from the request kind and the mIsLoginOnly or mIsLogoutClientOnly flag.
	 */
	private final int AMAZON_LOGIN_AND_CONNECT = 101;
	private final int AMAZON_LOGOUT_AND_DISCONNECT = 102;
	private final int AMAZON_LOGIN = 103;
	private final int AMAZON_LOGOUT = 104;

	// Select which result code is pushed to native code once the
	// login / logout request completes.
	private boolean mIsLoginOnly = false;
	/**
	 * Set by LogoutAmazon. When true, the logout result goes out with the client-only code and the
	 * flag is cleared; when false, the disconnect code is used.
	 */
	private boolean mIsLogoutClientOnly = false;

	/**
	 * True only between a successful interactive authorize and the end of the token fetch it
	 * starts. TokenListener pushes a login result only while this is set, so the silent getToken
	 * from InitializeAuthManager updates the token without telling native code.
	 */
	private boolean mIsConnectOrder = false;

	/**
	 * Process-wide instance handed out by getInstance; the protected constructor sends callers
	 * through getInstance.
	 */
	protected static AndroidAmazonManager mInstance = null;
	private AmazonAuthorizationManager mAuthManager;
	/**
	 * The cached access token. Null counts as logged out for IsAmazonLogin and LogoutAmazon;
	 * TokenListener sets it, and a successful clearAuthorizationState resets it to null.
	 */
	private String mUserAuthToken;
	/**
	 * Static GameCircle client. It is non-null only from onServiceReady until ReleaseGameCircle,
	 * and the GameCircle methods here do nothing while it is null.
	 */
	protected static AmazonGamesClient agsClient;

	/**
	 * Static activity set by Register. The feature methods check it first, so calls made before
	 * Register do nothing or report failure.
	 */
	private static android.app.Activity mActivity = null;

	/**
	 * Last user id and marketplace from the purchasing service. Successful user-data,
	 * purchase-update and purchase responses set them; a failed or unsupported user-data response
	 * clears both to null.
	 */
	private String amazonUserId, amazonMarketplace;

	protected AndroidAmazonManager() {
	}

	public static AndroidAmazonManager getInstance() {
		if (mInstance == null) {
			mInstance = new AndroidAmazonManager();
		}
		return mInstance;
	}

	/**
	 * Must run before onResume, because InitializeAuthManager, InitializeGameCircle and
	 * onResumeADM all do nothing without an activity; it also registers the purchasing listener.
	 */
	public void Register(Activity activity) {
		mActivity = activity;

		SetupIAPOnCreate();
	}

	/**
	 * Building the authorization manager also starts a silent getToken, so an earlier login is
	 * restored without user action; each step is skipped when its object already exists.
	 */
	public void onResume() {
		InitializeAuthManager();
		InitializeGameCircle();

		onResumeADM();
	}

	/**
	 * Mirrors onResume: GameCircle is released so the next resume initializes it again, and the
	 * receiver from onResumeADM is unregistered.
	 */
	public void onPause() {
		ReleaseGameCircle();

		onPauseADM();
	}

	public void onStop() {

	}

	/**
	 * Shows a long toast at the screen center, and does nothing without an activity.
	 */
	private static void ShowToast(String authToastMessage) {
		if (mActivity != null) {
			Toast toast = Toast.makeText(mActivity, authToastMessage,
					Toast.LENGTH_LONG);
			// make toasts appear near the center
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	// ====================================
	// Amazon Login / Logout
	// ====================================
	private void InitializeAuthManager() {
		Log.d(TAG, "InitializeAuthManager");

		// The manager is built once. Because getToken is inside this same check, later resumes
		// skip the token fetch as well.
		if (mActivity != null && mAuthManager == null) {
			try {
				// When construction throws, mAuthManager stays null, so the token fetch below is
				// skipped and later LoginAmazon calls push a failure.
				mAuthManager = new AmazonAuthorizationManager(mActivity,
						Bundle.EMPTY);
			} catch (IllegalArgumentException e) {
				Log.e(TAG,
						"Unable to Use Amazon Authorization Manager. APIKey is incorrect or does not exist.",
						e);
			}

			if (mAuthManager != null) {
				mAuthManager.getToken(APP_SCOPES, new TokenListener());
			}
		}
	}

	/**
	 * Login state is judged only by a cached token being present; the token is not checked with
	 * the service.
	 */
	public boolean IsAmazonLogin() {
		Log.d(TAG, "IsAmazonLogin");

		if (mActivity != null && mUserAuthToken != null) {
			Log.d(TAG, "IsAmazonLogin : return true");
			Log.d(TAG, "mUserAuthToken : (set)");

			return true;
		} else {
			Log.d(TAG, "IsAmazonLogin : return false");

			return false;
		}
	}

	/**
	 * The flag is stored first so the result code can be chosen when an asynchronous callback
	 * arrives. With a cached token, success is pushed at once; without an activity or manager,
	 * failure is pushed. For example, LoginAmazon(true) with a token present calls
	 * pushResultAmazon(103, true, token) and clears the flag.
	 */
	public void LoginAmazon(boolean isLoginOnly) {
		Log.d(TAG, "LoginAmazon, isLoginOnly : " + isLoginOnly);

		mIsLoginOnly = isLoginOnly;

		if (mActivity != null && mAuthManager != null) {
			if (mUserAuthToken == null) {
				mAuthManager.authorize(APP_SCOPES, Bundle.EMPTY,
						new AuthorizationListener() {
							@Override
							public void onSuccess(Bundle response) {
								Log.d(TAG, "LoginAmazon : onSuccess");
								// Set before getToken so TokenListener knows this fetch answers a
								// user login and must push its result.
								mIsConnectOrder = true;
								mAuthManager.getToken(APP_SCOPES,
										new TokenListener());
							}

							@Override
							public void onError(AuthError ae) {
								Log.e(TAG, "AuthError during authorization", ae);
								// Error and cancel both report a login failure, carrying whatever
								// token is cached.
								PushLoginResultToNative("login", false);
							}

							@Override
							public void onCancel(Bundle cause) {
								Log.e(TAG, "User cancelled authorization");
								PushLoginResultToNative("login", false);
							}
						});
			} else {
				PushLoginResultToNative("login", true);
			}
		} else {
			PushLoginResultToNative("login", false);
		}
	}

	/**
	 * With no token, logout is reported as succeeded right away. Otherwise the authorization state
	 * is cleared, and the token is dropped only on success, so a failure leaves the user logged
	 * in. For example, LogoutAmazon(false) with no token calls pushResultAmazon(102, true, "-1").
	 */
	public void LogoutAmazon(boolean isClientOnly) {
		Log.d(TAG, "LogoutAmazon, isClientOnly : " + isClientOnly);

		mIsLogoutClientOnly = isClientOnly;

		if (mActivity != null) {
			if (mUserAuthToken == null) {
				PushLoginResultToNative("logout", true);
			} else {
				mAuthManager.clearAuthorizationState(new APIListener() {

					@Override
					public void onSuccess(Bundle results) {
						Log.d(TAG, "clear authorization state : success");

						mUserAuthToken = null;

						PushLoginResultToNative("logout", true);
					}

					@Override
					public void onError(AuthError authError) {
						Log.e(TAG, "Error clearing authorization state.",
								authError);

						PushLoginResultToNative("logout", false);
					}
				});
			}
		} else {
			PushLoginResultToNative("logout", false);
		}
	}

	public String GetAmazonAuthToken() {
		Log.d(TAG, "GetAmazonAuthToken");

		return mUserAuthToken;
	}

	/**
	 * Maps the request kind and the one-shot flags to a result code. Login results carry the
	 * current token, and logout results carry "-1" in its place; any other pushType sends nothing.
	 * Each flag is reset after use, so the next request falls back to the connect or disconnect
	 * code unless it sets the flag again.
	 */
	private void PushLoginResultToNative(String pushType, boolean result) {
		if (pushType.equals("login")) {
			if (mIsLoginOnly) {
				pushResultAmazon(AMAZON_LOGIN, result, GetAmazonAuthToken());
				mIsLoginOnly = false;
			} else {
				pushResultAmazon(AMAZON_LOGIN_AND_CONNECT, result,
						GetAmazonAuthToken());
			}
		} else if (pushType.equals("logout")) {
			if (mIsLogoutClientOnly) {
				pushResultAmazon(AMAZON_LOGOUT, result, "-1");
				mIsLogoutClientOnly = false;
			} else {
				pushResultAmazon(AMAZON_LOGOUT_AND_DISCONNECT, result, "-1");
			}
		}
	}

	/**
	 * Serves both the silent fetch from InitializeAuthManager and the fetch that follows
	 * authorize. Every success stores the returned token, but native code hears of it only while
	 * mIsConnectOrder is set. An empty token with the flag set pushes nothing and leaves the flag
	 * set.
	 */
	private class TokenListener implements APIListener {
		@Override
		public void onSuccess(Bundle response) {
			mUserAuthToken = response.getString(AuthzConstants.BUNDLE_KEY.TOKEN.val);

			Log.d(TAG, "mUserAuthToken : "
					+ (TextUtils.isEmpty(mUserAuthToken) ? "(empty)" : "(set)"));

			if (TextUtils.isEmpty(mUserAuthToken) == false
					&& mIsConnectOrder == true) {
				PushLoginResultToNative("login", true);
				mIsConnectOrder = false;
			}
		}

		@Override
		public void onError(AuthError ae) {
			Log.e(TAG, "AuthError during updateLoginState", ae);

			// Errors from the silent resume fetch are only logged; only a user-started login gets
			// a failure pushed.
			if (mIsConnectOrder == true) {
				PushLoginResultToNative("login", false);
				mIsConnectOrder = false;
			}
		}
	}

	// ====================================
	// Game Circle
	// ====================================
	private void InitializeGameCircle() {
		Log.d(TAG, "InitializeGameCircle");

		// Initialization is skipped while a client exists. agsClient is assigned later in
		// onServiceReady, so GameCircle calls stay no-ops until then.
		if (mActivity != null && agsClient == null) {
			AmazonGamesCallback callback = new AmazonGamesCallback() {

				@Override
				public void onServiceNotReady(AmazonGamesStatus status) {
					Log.d(TAG, "unable to use game circle service");
				}

				@Override
				public void onServiceReady(AmazonGamesClient amazonGamesClient) {
					Log.d(TAG, "ready to use GameCircle");
					agsClient = amazonGamesClient;
					agsClient.setPopUpLocation(PopUpLocation.TOP_CENTER);

					// set WhispersyncEventListener for GameCircle cloudsave
					AmazonGamesClient.getWhispersyncClient()
							.setWhispersyncEventListener(
									new WhispersyncEventListener() {
										public void onNewCloudData() {
											Log.d(TAG,
													"Aamazon WhispersyncEvent onNewCloudData");

											// New cloud data is handled by reading the "testText"
											// string from Whispersync game data and logging it
											// when set and non-empty; nothing else is done with
											// it.
											SyncableString testText = AmazonGamesClient
													.getWhispersyncClient()
													.getGameData()
													.getLatestString(
															"testText");
											if (testText.isSet()) {
												if (testText.getValue() != null
														&& testText
																.getValue()
																.length() > 0) {
													Log.d(TAG,
															"Aamazon WhispersyncEvent onNewCloudData : "
																	+ testText
																			.getValue());
												}
											}
										}

										public void onDataUploadedToCloud() {
											Log.d(TAG,
													"Aamazon WhispersyncEvent onDataUploadedToCloud");
										}

										public void onThrottled() {
											Log.d(TAG,
													"Aamazon WhispersyncEvent onThrottled");
										}

										public void onDiskWriteComplete() {
											Log.d(TAG,
													"Aamazon WhispersyncEvent onDiskWriteComplete");
										}
									});
				}

			};

			// Initialize the GameCircle client with achievements,
			// leaderboards and Whispersync
			EnumSet<AmazonGamesFeature> myGameFeatures = EnumSet.of(
					AmazonGamesFeature.Achievements,
					AmazonGamesFeature.Leaderboards, AmazonGamesFeature.Whispersync);
			AmazonGamesClient.initialize(mActivity, callback, myGameFeatures);
		}
	}

	/**
	 * Returns true only after onServiceReady has run and before ReleaseGameCircle.
	 */
	public boolean IsInitializedGameCircle() {
		Log.d(TAG, "IsInitializedGameCircle");

		if (mActivity != null && agsClient != null) {
			Log.d(TAG, "IsInitializedGameCircle : return true");

			return true;
		} else {
			Log.d(TAG, "IsInitializedGameCircle : return false");

			return false;
		}
	}

	/**
	 * Submits the score asynchronously and only logs the outcome, so native code gets no result.
	 * The call is dropped while GameCircle is not ready.
	 */
	public void SetLeaderboardPoint(final String leaderboardID,
			final int leaderboardPoint) {
		Log.d(TAG, "SetLeaderboardPoint. Type :" + leaderboardID + "Point :"
				+ leaderboardPoint);

		if (mActivity != null && agsClient != null) {

			LeaderboardsClient lbClient = agsClient.getLeaderboardsClient();

			AGResponseHandle<SubmitScoreResponse> handle = lbClient
					.submitScore(leaderboardID, leaderboardPoint);

			handle.setCallback(new AGResponseCallback<SubmitScoreResponse>() {

				@Override
				public void onComplete(SubmitScoreResponse result) {
					if (result.isError()) {
						Log.d(TAG, "SetLeaderboardPoint : Error");
					} else {
						Log.d(TAG, "SetLeaderboardPoint : Complete");
					}
				}
			});
		}
	}

	/**
	 * The id is only logged; showLeaderboardsOverlay is called without it.
	 */
	public void ShowLeaderboard(final String leaderboardID) {
		Log.d(TAG, "ShowLeaderboard Type:" + leaderboardID);

		if (mActivity != null && agsClient != null) {
			LeaderboardsClient lbClient = agsClient.getLeaderboardsClient();

			lbClient.showLeaderboardsOverlay();
		}
	}

	/**
	 * The progress value goes straight to updateProgress, and the response is only logged.
	 */
	public void SyncAchievement(final String achievementID, final float progressingPercent) {
		Log.d(TAG, "SyncAchievement. ID :" + achievementID);

		if (mActivity != null && agsClient != null) {
			// Get the achievements proxy and update achievements

			AchievementsClient acClient = agsClient.getAchievementsClient();

			AGResponseHandle<UpdateProgressResponse> handle = acClient
					.updateProgress(achievementID, progressingPercent);

			handle.setCallback(new AGResponseCallback<UpdateProgressResponse>() {

				@Override
				public void onComplete(UpdateProgressResponse result) {
					if (result.isError()) {
						Log.d(TAG, "SyncAchievement : Error");
					} else {
						Log.d(TAG, "SyncAchievement : Complete");
					}
				}
			});
		}
	}

	public void ShowAchievements() {
		Log.d(TAG, "ShowAchievements");

		if (mActivity != null && agsClient != null) {
			AchievementsClient acClient = agsClient.getAchievementsClient();

			acClient.showAchievementsOverlay();
		}
	}

	/**
	 * Clearing the field lets InitializeGameCircle build a new client on the next resume; calling
	 * this again with no client does nothing.
	 */
	public void ReleaseGameCircle() {
		if (agsClient != null) {
			Log.d(TAG, "agsClient : Release");

			AmazonGamesClient.release();
			agsClient = null;
		}
	}

	// =========================================
	// In app purchase
	// =========================================
	private class AmazonPurchasingListener implements PurchasingListener {

		/**
		 * All purchasing-service responses arrive in this listener, registered in
		 * SetupIAPOnCreate, and each is handled by a switch on its request status.
		 */
		@Override
		public void onUserDataResponse(
				UserDataResponse userDataResponse) {

			Log.d(TAG,
					"onGetUserDataResponse: requestId ("
							+ userDataResponse.getRequestId()
							+ "), userIdRequestStatus: "
							+ userDataResponse.getRequestStatus() + ")");

			final UserDataResponse.RequestStatus status = userDataResponse
					.getRequestStatus();
			switch (status) {
			case SUCCESSFUL:
				Log.d(TAG,
						"onUserDataResponse: get user id ("
								+ userDataResponse.getUserData().getUserId()
								+ "), marketplace ("
								+ userDataResponse.getUserData()
										.getMarketplace() + ") ");
				amazonUserId = userDataResponse.getUserData().getUserId();
				amazonMarketplace = userDataResponse.getUserData()
						.getMarketplace();
				break;

			case FAILED:
			case NOT_SUPPORTED:
				Log.d(TAG,
						"onUserDataResponse failed, status code is " + status);
				amazonUserId = null;
				amazonMarketplace = null;
				break;
			}
		}

		/**
		 * Product data is only logged; no product list is sent to native code.
		 */
		@Override
		public void onProductDataResponse(
				ProductDataResponse productDataResponse) {
			final ProductDataResponse.RequestStatus status = productDataResponse
					.getRequestStatus();
			Log.d(TAG, "onProductDataResponse: RequestStatus (" + status + ")");

			switch (status) {
			case SUCCESSFUL:
				Log.d(TAG,
						"onProductDataResponse: successful.  The item data map in this response includes the valid SKUs");

				final Set<String> unavailableSkus = productDataResponse
						.getUnavailableSkus();
				Log.d(TAG, "onProductDataResponse: " + unavailableSkus.size()
						+ " unavailable skus");
				break;
			case FAILED:
			case NOT_SUPPORTED:
				Log.d(TAG,
						"onProductDataResponse: failed, should retry request");
				break;
			}
		}

		/**
		 * Receipts arrive page by page, and each page's receipts go through handleReceipt. While
		 * hasMore is true, getPurchaseUpdates(false) asks for the next page, which comes back
		 * here. SearchTransaction runs once, after the last page or on failure. For example, two
		 * pages give AddTransaction calls for page one, a request, AddTransaction calls for page
		 * two, then SearchTransaction.
		 */
		@Override
		public void onPurchaseUpdatesResponse(
				PurchaseUpdatesResponse purchaseUpdatesResponse) {

			Log.d(TAG,
					"onPurchaseUpdatesResponse: requestId ("
							+ purchaseUpdatesResponse.getRequestId()
							+ ")" + ", purchaseUpdatesResponseStatus ("
							+ purchaseUpdatesResponse.getRequestStatus()
							+ ")" + ", userId ("
							+ purchaseUpdatesResponse.getUserData()
									.getUserId() + ")");

			final PurchaseUpdatesResponse.RequestStatus status = purchaseUpdatesResponse
					.getRequestStatus();
			switch (status) {
			case SUCCESSFUL:
				amazonUserId = purchaseUpdatesResponse.getUserData()
						.getUserId();
				amazonMarketplace = purchaseUpdatesResponse.getUserData()
						.getMarketplace();

				// Process receipts
				for (final Receipt receipt : purchaseUpdatesResponse
						.getReceipts()) {
					handleReceipt(receipt,
							purchaseUpdatesResponse.getUserData());
				}

				if (purchaseUpdatesResponse.hasMore()) {
					PurchasingService.getPurchaseUpdates(false);
				} else {
					SearchTransaction();
				}
				break;

			case FAILED:
			case NOT_SUPPORTED:
				Log.d(TAG,
						"onProductDataResponse: failed, should retry request");
				SearchTransaction();
				break;
			}
		}

		/**
		 * Success records the receipt and then calls SearchTransaction. Every other status calls
		 * MarketPurchaseFaild, and only FAILED or NOT_SUPPORTED also shows a toast. The sku
		 * logging checks for a missing receipt, which failed responses may lack.
		 */
		@Override
		public void onPurchaseResponse(
				PurchaseResponse purchaseResponse) {

			final String requestId = purchaseResponse.getRequestId()
					.toString();
			final String userId = purchaseResponse.getUserData().getUserId();
			final PurchaseResponse.RequestStatus status = purchaseResponse
					.getRequestStatus();
			Log.d(TAG, "onPurchaseResponse: requestId (" + requestId
					+ "), userId (" + userId + "), purchaseRequestStatus ("
					+ status + ")");

			switch (status) {
			case SUCCESSFUL:
				amazonUserId = purchaseResponse.getUserData().getUserId();
				amazonMarketplace = purchaseResponse.getUserData()
						.getMarketplace();
				final Receipt receipt = purchaseResponse.getReceipt();
				Log.d(TAG,
						"onPurchaseResponse: receipt json:" + receipt.toJSON());

				handleReceipt(receipt, purchaseResponse.getUserData());
				SearchTransaction();
				break;

			case ALREADY_PURCHASED:
				Log.d(TAG,
						"onPurchaseResponse: already purchased, should never get here for a consumable.");
				MarketPurchaseFaild();
				break;

			case INVALID_SKU:
				Log.d(TAG,
						"onPurchaseResponse: invalid SKU!  onProductDataResponse should have disabled buy button already. sku: "
								+ (purchaseResponse.getReceipt() != null
										? purchaseResponse.getReceipt().getSku() : null));
				MarketPurchaseFaild();
				break;

			case FAILED:
			case NOT_SUPPORTED:
				Log.d(TAG,
						"onPurchaseResponse: failed so remove purchase request from local storage. sku: "
								+ (purchaseResponse.getReceipt() != null
										? purchaseResponse.getReceipt().getSku() : null));
				MarketPurchaseFaild();
				ShowToast("Purchase failed!");
				break;
			}
		}
	}

	/**
	 * Registers with the application context rather than the activity.
	 */
	private void SetupIAPOnCreate() {
		if (mActivity != null) {
			Log.d(TAG, "onCreate: registering PurchasingListener");
			PurchasingService.registerListener(
					mActivity.getApplicationContext(),
					new AmazonPurchasingListener());
			Log.d(TAG, "IS_SANDBOX_MODE:" + PurchasingService.IS_SANDBOX_MODE);
		}
	}

	/**
	 * The outcome arrives later in onPurchaseResponse, and the request id is only logged. Without
	 * an activity nothing is sent, and native code gets no callback.
	 */
	public void MakePurchase(final String productId) {
		Log.d(TAG, "MakePurchase: productId (" + productId + ")");

		if (mActivity != null) {
			final RequestId requestId = PurchasingService.purchase(productId);
			Log.d(TAG, "MakePurchase: requestId (" + requestId + ")");
		}
	}

	/**
	 * Reports the receipt as fulfilled. Any throwable is caught, logged and shown as a retry
	 * toast, and no result goes to native code.
	 */
	public void FinishPurchase(final String receiptId) {
		Log.d(TAG, "FinishPurchase: receiptId (" + receiptId + ")");

		if (mActivity != null) {
			try {
				PurchasingService.notifyFulfillment(receiptId,
						FulfillmentResult.FULFILLED);
			} catch (Throwable t) {
				Log.d(TAG,
						"Purchase cannot be completed, please retry. error :"
								+ t);
				ShowToast("Purchase cannot be completed, please retry.");
			}
		}
	}

	/**
	 * The responses come back to the purchasing listener, and the purchase-updates path ends in
	 * SearchTransaction.
	 */
	public void RestoreFromStore() {

		if (mActivity != null) {
			Log.d(TAG, "onResume: call getUserData");
			PurchasingService.getUserData();
			Log.d(TAG, "onResume: getPurchaseUpdates");
			PurchasingService.getPurchaseUpdates(false);
		}
	}	

	/**
	 * Only consumable receipts are recorded; any other product type is ignored.
	 */
	public void handleReceipt(final Receipt receipt, final UserData userData) {
		switch (receipt.getProductType()) {
		case CONSUMABLE:
			handleConsumablePurchase(receipt, userData);
			break;
		default:
			break;
		}
	}

	/**
	 * Canceled receipts are skipped. The receipt id fills both the transaction and receipt
	 * arguments, and the user's id fills the last argument. Any throwable, including one from
	 * AddTransaction, becomes a retry toast.
	 */
	public void handleConsumablePurchase(final Receipt receipt,
			final UserData userData) {
		try {
			if (!receipt.isCanceled()) {
				Log.d(TAG, "AddTransaction. transactionID : ("
						+ receipt.getReceiptId() + "), productID : ("
						+ receipt.getSku() + "), receiptID : ("
						+ receipt.getReceiptId() + "), packageName : ("
						+ userData.getUserId() + ")");
				AddTransaction(receipt.getReceiptId(), receipt.getSku(),
						receipt.getReceiptId(), userData.getUserId());
			}
		} catch (Throwable t) {
			Log.d(TAG, "Purchase cannot be completed, please retry. error :"
					+ t);
			ShowToast("Purchase cannot be completed, please retry.");
		}
	}

	/**
	 * Implemented in native code and called once for each non-canceled consumable receipt.
	 */
	private static native void AddTransaction(final String transactionId,
			final String productId, final String receiptId,
			final String userId);

	/**
	 * Called after a successful purchase, and after the last or failed purchase-updates page.
	 */
	private static native void SearchTransaction();

	/**
	 * Called for every purchase status other than SUCCESSFUL.
	 */
	private static native void MarketPurchaseFaild();

	// ==========================
	// ADM
	// ==========================
	final int ADM_NOTIFICATION_ID = 12345678;
	/**
	 * callbackEvent receives foreground push messages and callbackRegEvent receives the
	 * registration id. Both stay null until registerADM, and data arriving before then is dropped.
	 */
	private AndroidISPHandler.CallbackPushEvent callbackEvent = null;
	private AndroidISPHandler.CallbackPushEvent callbackRegEvent = null;

	/**
	 * A registration id the device already holds is forwarded at once. Otherwise startRegister is
	 * called, and sendRegistrationId is not called here. A missing ADM class or a runtime
	 * exception is caught and ignored, so neither escapes this call.
	 */
	public void registerADM(AndroidISPHandler.CallbackPushEvent cb, AndroidISPHandler.CallbackPushEvent cbReg) {
		Log.d(TAG, "registerADM");
		this.callbackEvent = cb;
		this.callbackRegEvent = cbReg;
		Activity context = AndroidAmazonManager.mActivity;
		try {
			if (context != null) {
				ADM adm = new ADM(context);
				if (adm.isSupported()) {
					final String registrationId = adm.getRegistrationId();
					if (registrationId == null) {

						adm.startRegister();

					} else {
						sendRegistrationId(registrationId);
					}
				}
			}
		} catch (NoClassDefFoundError e) {
		} catch (RuntimeException e) {
		}
	}

	// onResume, onPause
	private void onResumeADM() {
		// A new receiver replaces the field on each resume, so onPauseADM unregisters the matching
		// one. On TIRAMISU and later it is registered as not exported, so only broadcasts from
		// this app reach it.
		Log.d(TAG, "onResumeADM");

		if (mActivity != null) {

			msgReceiver = createBroadcastReceiver();

			// Only broadcasts carrying both this action and this category are delivered to the
			// receiver.
			IntentFilter messageIntentFilter = new IntentFilter("com.welnotor.dragonfriends.ON_MESSAGE");
			messageIntentFilter.addCategory("com.welnotor.dragonfriends.MSG_CATEGORY");

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				mActivity.registerReceiver(msgReceiver, messageIntentFilter,
						Context.RECEIVER_NOT_EXPORTED);
			} else {
				mActivity.registerReceiver(msgReceiver, messageIntentFilter);
			}
		}
	}

	/**
	 * Returns null without an activity. The receiver forwards the "message" extra to
	 * receivePushInForeground, and it cancels the notification with ADM_NOTIFICATION_ID whenever a
	 * non-null intent arrives, even without a message.
	 */
	private BroadcastReceiver createBroadcastReceiver() {
		return (mActivity != null ? new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent broadcastIntent) {
				Log.d(TAG, "onReceive");
				if (broadcastIntent != null) {

					String msg = broadcastIntent.getStringExtra("message");
					if (msg != null) {
						Log.i(TAG, msg);

						receivePushInForeground(msg);
					}
					((NotificationManager) mActivity.getSystemService(Activity.NOTIFICATION_SERVICE))
							.cancel(ADM_NOTIFICATION_ID);
				}
			}
		} : null);
	}
	private BroadcastReceiver msgReceiver;

	/**
	 * Must follow onResumeADM, since unregistering a receiver that was never registered throws
	 * IllegalArgumentException.
	 */
	private void onPauseADM() {
		Log.d(TAG, "onPauseADM");
		if (mActivity != null) {
			mActivity.unregisterReceiver(msgReceiver);
		}
	}

	/**
	 * Forwards the id to the registration callback, and drops it when none is set.
	 */
	public void sendRegistrationId(String data) {
		Log.d(TAG, "sendRegistrationId : " + data);
		if(callbackRegEvent!=null) {
			callbackRegEvent.callbackMethod(data);
		}
	}

	/**
	 * Forwards the message to the push callback, and drops it when none is set.
	 */
	public void receivePushInForeground(String data) {
		Log.d(TAG, "receivePushInForeground : " + data);
		if(callbackEvent!=null) {
			callbackEvent.callbackMethod(data);
		}
	}

	public String getPackageName(Context context) {
		// Returns "" when the package info or its meta-data cannot be read. Otherwise it returns the
		// "push_running_packageName" meta-data value, which may be null if the key is absent.
		String myPackageName = "";
		PackageManager pm = context.getPackageManager();
		ApplicationInfo ai = null;
		try {
			ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (ai != null && ai.metaData != null) {
			myPackageName = ai.metaData.getString("push_running_packageName");
		}
        return myPackageName;
    }

	// ADM End

	private static native void pushResultAmazon(int resultCode, boolean result,
			String amazonAuthToken);
}
