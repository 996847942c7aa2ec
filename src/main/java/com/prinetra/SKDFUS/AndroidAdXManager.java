/*
 * Forwards game tracking events to the AdX SDK. register stores the Activity in a static field.
 * The static Send methods log each event and pass that Activity to AdXConnect with fixed event
 * names: Launch, SignUp and Sale. register must therefore run before any Send call.
 */
package com.prinetra.SKDFUS;

import android.app.Activity;

import com.AdX.tag.AdXConnect;
import com.welnotor.engine.Log;

public class AndroidAdXManager 
{
	private static String TAG = "AndroidAdXManager";
	protected AndroidAdXManager()
	{	
	}	

	public static AndroidAdXManager getInstance() 
	{
		if (mInstance == null) 
		{
			mInstance = new AndroidAdXManager();
		}
		return mInstance;
	}
	
	
	private static AndroidAdXManager mInstance = null;
	private static Activity mActivity = null;    

	public void register(Activity activity) 
	{
		// The field is static, so the static Send methods share it even though it is set through
		// an instance.
		mActivity = activity;
	}
	
	
	public static void SendCustomEvent(String eventName, String data, String customData)
	{
		Log.d(TAG, "SendCustomEvent - eventName : " + eventName + "    data : " + data + "    customData : " + customData);
		AdXConnect.getAdXConnectEventInstance(mActivity, eventName, data, "", customData);
	}
	
	public static void SendLaunchEvent()
	{
		Log.d(TAG, "SendLaunchEvent");
		AdXConnect.getAdXConnectEventInstance(mActivity, "Launch", "", "");
	}
	
	public static void SendSignupEvent(String gender)
	{
		Log.d(TAG, "SendSignupEvent - gender : " + gender);
		AdXConnect.getAdXConnectEventInstance(mActivity, "SignUp", gender, "");
	}
	
	public static void SendPurchaseEvent(String price, String currencyString)
	{
		Log.d(TAG, "SendPurchaseEvent - price : " + price + "   currency : " + currencyString);
		AdXConnect.getAdXConnectEventInstance(mActivity, "Sale", price, currencyString);
	}
}
