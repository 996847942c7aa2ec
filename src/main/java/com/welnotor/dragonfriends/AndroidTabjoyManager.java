/*
 * Wraps the Tapjoy SDK behind a lazily created singleton plus static helpers. register stores the
 * activity in a static field, reads the SDK key from the string resource named tapjoySDKKey and
 * connects with SDK logging off. On a successful connect it installs a view listener that logs
 * each ad view's lifecycle and calls the native viewDidDisappear when a view closes. Each static
 * helper, and onStart and onStop, does nothing until register has stored a non-null activity.
 */
package com.welnotor.dragonfriends;

import android.app.Activity;

import com.welnotor.engine.Log;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJOffersListener;
import com.tapjoy.TJViewListener;
import com.tapjoy.Tapjoy;
import com.tapjoy.TapjoyLog;

import java.util.Hashtable;

public class AndroidTabjoyManager {
	private static String TAG = "AndroidTabjoyManager";

	private static AndroidTabjoyManager mInstance = null;
	/**
	 * Static, so the static helpers and the singleton share it; null means not registered, and
	 * register(null) puts the class back in that state.
	 */
	private static Activity mActivity = null;

	private AndroidTabjoyManager()
	{

	}

	/**
	 * Creates the instance on the first call and returns the same one afterwards; construction
	 * does no work, so nothing is connected until register runs.
	 */
	public static AndroidTabjoyManager getInstance()
	{
		if (mInstance == null){
			mInstance = new AndroidTabjoyManager();
		}

		return mInstance;
	}

	public void register(Activity activity) {
		mActivity = activity;
		
		if (mActivity != null) {
			Log.d(TAG, "requestTapjoyConnect");
			
			Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();
			connectFlags.put("TJC_OPTION_ENABLE_LOGGING", "false");
			// getIdentifier looks the key up by name and returns 0 when it is absent, and
			// getString(0) then throws Resources.NotFoundException, so this resource must exist
			// for register to finish.
			int tapjoySDKKey_ID = mActivity.getResources().getIdentifier("tapjoySDKKey", "string", mActivity.getPackageName());
			String tapjoySDKKey = mActivity.getString(tapjoySDKKey_ID);
			Tapjoy.connect(mActivity, tapjoySDKKey, connectFlags, new TJConnectListener() {
				@Override
				public void onConnectSuccess() {
					onConnectSuccessed();
				}

				@Override
				public void onConnectFailure() {
					onConnectFailed();
				}
			});

			Tapjoy.setGcmSender("YOUR_GCM_SENDER_ID");
		}
		
	}

	private void onConnectSuccessed()
	{
		Log.d(TAG, "Tapjoy connect call success.");

		// Installed only after a successful connect; after a failed connect there is no view
		// listener, so viewDidDisappear is never called.
		Tapjoy.setTapjoyViewListener(new TJViewListener() {
			@Override
			public void onViewWillOpen(int viewType) {
				TapjoyLog.d(TAG, getViewName(viewType) + " is about to open");
			}
			
			@Override
			public void onViewWillClose(int viewType) {
				TapjoyLog.d(TAG, getViewName(viewType) + " is about to close");
			}
			
			@Override
			public void onViewDidOpen(int viewType) {
				TapjoyLog.d(TAG, getViewName(viewType) + " did open");
			}
			
			@Override
			public void onViewDidClose(int viewType) {
				TapjoyLog.d(TAG, getViewName(viewType) + " did close");
				viewDidDisappear();
			}
		});
	}

	private void onConnectFailed()
	{
		Log.d(TAG, "Tapjoy connect call failed.");
	}

	public static void SetUserID(final String userID) {
		Log.d(TAG, "SetUserID : "+userID);

		if (mActivity != null) {
			Tapjoy.setUserID(userID);
		}
	}
	
	public static void ShowOfferwall() {
		Log.d(TAG, "ShowOfferwall");

		if (mActivity != null) {
			Tapjoy.showOffers(new TJOffersListener() {
				@Override
				public void onOffersResponse() {
					Log.d(TAG, "showOffers succeeded");
				}
				
				@Override
				public void onOffersResponseFailure(String error) {
					Log.d(TAG, "showOffers error: " + error);						
				}
			});
			
			shouldTransition = true;		
		}
	}
	
	public static void TapjoySendInAppPurchase(String transactionId, String itemCode, float price) {
		Log.d(TAG, "TapjoySendInAppPurchase // transactionId: "+transactionId+ "itemCode: "+itemCode+ "price:"+price);

		if (mActivity != null) {
			// The price is always reported in USD, with an empty final argument.
			Tapjoy.trackPurchase(transactionId, "USD",  price, "");
		}
	}
	
	public static void SetTapjoyUserLevel(int level) {
		Log.d(TAG, "SetTapjoyUserLevel : "+level);

		if (mActivity != null) {
			Tapjoy.setUserLevel(level);
		}
	}
	
	public static void SetTapjoyUserCohort(String country, String sex) {
		Log.d(TAG, "SetTapjoyUserCohort // country: "+country+ "sex: "+sex);
		final int TJC_COUNTRY_CODE_INDEX = 1;
		final int TJC_GENDER_INDEX = 2;
		
		if (mActivity != null) {
			// Cohort slot 1 carries the country and slot 2 the sex, as the local constants name
			// them.
			Tapjoy.setUserCohortVariable(TJC_COUNTRY_CODE_INDEX, country);
			Tapjoy.setUserCohortVariable(TJC_GENDER_INDEX, sex);
		}
	}
	
	public static void TapjoySendCustomEvent(String event, String category, String param1, String param2, String valueName, int value, String valueName2, int value2) {
		Log.d(TAG, "TapjoySendCustomEvent // event: "+event+ "category: "+category+ "param1: "+param1+ "param2: "+param2 +" value: "+value);

		if (mActivity != null) {
			// Tapjoy takes the category before the event, which is the reverse of this method's
			// parameter order.
			Tapjoy.trackEvent(category, event, param1, param2, valueName, value, valueName2, value2);
		}
	}
	
	private static boolean shouldTransition = false;	
	
	/**
	 * Maps the SDK's view type to a log label: 0 is placement, 1 is offer wall and 2 is other; any
	 * other value, such as 7, yields "undefined type: 7".
	 */
	private String getViewName(int viewType) {
		String viewName;
		
		switch (viewType) {
		case 1:
			viewName = "offer wall ad";
			break;
		case 2:
			viewName = "other ad";
			break;
		case 0:
			viewName = "placement";
			break;
		default:
			viewName = "undefined type: " + viewType;
			break;
		}
		
		return viewName;
	}
	
	private static native void viewDidDisappear();
	
	/**
	 * These forward the activity's start and stop to Tapjoy; call them from the matching Activity
	 * callbacks after register.
	 */
	public void onStart() {
		if (mActivity != null) {
			 Log.d(TAG, "onStart");
			 Tapjoy.onActivityStart(mActivity);
		}		
	}

	public void onStop() {
		if (mActivity != null) {
			 Log.d(TAG, "onStop");
			 Tapjoy.onActivityStop(mActivity);
		}
	}
}
