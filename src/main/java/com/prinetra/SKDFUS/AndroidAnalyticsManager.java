/*
 * Wraps Google Analytics for the game. register supplies the Activity whose application context
 * builds trackers, and Initialize stores the tracking ID and creates the app tracker. Each static
 * Send method builds one hit, sends it through that tracker and then flushes local hits at once.
 * Trackers are made lazily and cached per TrackerName, so the tracking ID must be set before the
 * first getTracker call, or the cached tracker keeps a null ID. Only APP_TRACKER is ever requested
 * here.
 */
package com.prinetra.SKDFUS;

import android.app.Activity;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class AndroidAnalyticsManager 
{
	private static String TAG = "AndroidAnalyticsManager";
	//------- Params for Tracker ---------//
	
	private static AndroidAnalyticsManager mInstance = null;
	private static Activity mActivity = null;
	private static String trackingID = null;
	/**
	 * Holds one Tracker per TrackerName, filled on first request and kept for the life of the
	 * process.
	 */
	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	public enum TrackerName {
		APP_TRACKER,
		GLOBAL_TRACKER,
		ECOMMERCE_TRACKER,
	}
	
	public void register(Activity activity) {
		mActivity = activity;
	}
	
	public static AndroidAnalyticsManager getInstance() 
	{
		if (mInstance == null) 
		{
			mInstance = new AndroidAnalyticsManager();
		}
		return mInstance;
	}

	/**
	 * Synchronized so two threads cannot both miss the cache and create two trackers for the same
	 * name; every tracker is built from the same trackingID.
	 */
	synchronized Tracker getTracker(TrackerName trackerId) 
	{
		if (!mTrackers.containsKey(trackerId))
		{
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(mActivity.getApplicationContext());
			Tracker tracker = analytics.newTracker(trackingID);
			mTrackers.put(trackerId, tracker);
		}
		return mTrackers.get(trackerId);
	}
	
	public void SetTrackingID(String TrackingID)
	{
		trackingID = TrackingID;
	}
	
	public String GetTrackingID()
	{
		return trackingID;
	}
	
	public Activity GetActivity()
	{
		return mActivity;
	}
	
	public void HitDispatch()
	{
        // Pushes queued hits out now instead of leaving them queued.
        GoogleAnalytics.getInstance(mActivity.getApplicationContext()).dispatchLocalHits();	
	}
	
	public static void Initialize(String TrackingID)
	{
		trackingID = TrackingID;
		
		getInstance().SetTrackingID(TrackingID);
		Tracker pTracker = getInstance().getTracker(TrackerName.APP_TRACKER);
		
		// This applies to the cached APP_TRACKER, so later hits sent through it carry
		// advertising-ID fields.
		pTracker.enableAdvertisingIdCollection(true);
	}
    public static void SignInWithUserID(String userID)
    {
		Tracker pTracker = getInstance().getTracker(TrackerName.APP_TRACKER);
    	// The user ID is set on the tracker rather than on the hit, so it stays on every later hit
    	// from APP_TRACKER.
    	pTracker.set("&uid", userID);
    	pTracker.send(new HitBuilders.EventBuilder()
	    .setCategory("UX")
	    .setAction("User Sign In")
	    .build());

		getInstance().HitDispatch();
    }

	public static void SendEventWithoutValue(String category, String Action, String label)
	{
		Tracker pTracker = getInstance().getTracker(TrackerName.APP_TRACKER);
		pTracker.send(new HitBuilders.EventBuilder()
	    .setCategory(category)
	    .setAction(Action)
	    .setLabel(label)
	    .build());

		getInstance().HitDispatch();
	}
	
	public static void SendEventWithValue(String category, String Action, String label, int value)
	{
		Tracker pTracker = getInstance().getTracker(TrackerName.APP_TRACKER);
		pTracker.send(new HitBuilders.EventBuilder()
	    .setCategory(category)
	    .setAction(Action)
	    .setLabel(label)
	    .setValue(value)
	    .build());

		getInstance().HitDispatch();
	}
	
	public static void SendTiming(String category, String Action, String label, int value) 
	{
	 Tracker tracker = getInstance().getTracker(TrackerName.APP_TRACKER);
	// The int value is the timing interval, and Action becomes the timing variable name.
	tracker.send(new HitBuilders.TimingBuilder()
	    .setCategory(category)
	    .setValue(value)
	    .setVariable(Action)
	    .setLabel(label)
	    .build()); 

		getInstance().HitDispatch();
	}
	
	public static void SendInAppPurchase(String transactionId,String itemName, String Sku,String category,float price) 
	{
		Tracker tracker = getInstance().getTracker(TrackerName.APP_TRACKER);
		
		// Quantity is fixed at 1 and currency at USD, so price is the unit price of a single item;
		// the float is widened to double.
		tracker.send(new HitBuilders.ItemBuilder()
		.setTransactionId(transactionId)   	// (String) Transaction ID 
		.setName(itemName) 					// (String) Product name
		.setSku(Sku)					    // (String) Product SKU
		.setCategory(category)  			// (String) Product category
		.setPrice(price) 				    // (double) Product price
		.setQuantity(1)  				    // (long) Product quantity
		.setCurrencyCode("USD") 			// (String) Currency code
		.build());
		
		getInstance().HitDispatch();
	}	
	
	
}
