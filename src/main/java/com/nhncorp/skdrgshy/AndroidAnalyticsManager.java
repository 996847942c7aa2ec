/*
 * Wraps Google Analytics and AppsFlyer behind a process-wide singleton whose static entry points
 * the game calls by name. register must run first, because every path reaches the SDKs through the
 * stored activity's application context. Initialize stores the tracking ID and then builds the app
 * tracker. Each later event, timing, sign-in or purchase call fetches that cached tracker, sends
 * one hit and forces a dispatch of queued hits.
 */
package com.nhncorp.skdrgshy;

import android.app.Activity;
import android.net.Uri;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class AndroidAnalyticsManager {
	
	private static String TAG = AndroidAnalyticsManager.class.getSimpleName();
	private static AndroidAnalyticsManager mInstance  = null;
	private static Activity mActivity = null;
	private static String trackingID = null;
	
	public void register(Activity a_activity)
	{
		mActivity = a_activity;
	}

	/**
	 * For AppsFlyer BI: reports the link the game was opened with.
	 */
	public void SetDeepLink(Uri uri)
	{
		// Throws if register has not been called yet or if uri is null, since both are
		// dereferenced directly.
		AppsFlyerLib.sendTrackingWithEvent(mActivity.getApplicationContext(), "deeplink", uri.toString());
	}
	
	public static AndroidAnalyticsManager getInstance()
	{
		if( mInstance == null )
		{
			mInstance = new AndroidAnalyticsManager();
		}
		return mInstance;
	}
	
	public enum TrackerName {
	    APP_TRACKER,
	    GLOBAL_TRACKER,
	    ECOMMERCE_TRACKER,
	}
	
	/**
	 * Trackers are created lazily, one per TrackerName, and then cached for the life of the
	 * singleton.
	 */
	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	/**
	 * A tracker is built with whatever trackingID holds on its first request for that name.
	 * Changing the ID afterwards does not affect a tracker that is already cached. Synchronized so
	 * two threads cannot each build and store a tracker for the same name.
	 */
	synchronized Tracker getTracker(TrackerName trackerId) {
	    if (!mTrackers.containsKey(trackerId)) {
	    	
	    	GoogleAnalytics analytics = GoogleAnalytics.getInstance(mActivity.getApplicationContext());
	    	Tracker t = analytics.newTracker(trackingID);
	        mTrackers.put(trackerId, t);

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
	
	public void HitDispatch() {
		// Pushes queued hits right away instead of waiting for the library's periodic dispatch;
		// every send method below calls it after its hit.
		GoogleAnalytics.getInstance(mActivity.getApplicationContext()).dispatchLocalHits();		
	}
	
	public static void Initialize(String TrackingID)
	{
		trackingID = TrackingID;
		// The ID must be set before getTracker runs, because the tracker reads it only once, when
		// it is first created.
		AndroidAnalyticsManager.getInstance().SetTrackingID(TrackingID);
		Tracker t = AndroidAnalyticsManager.getInstance().getTracker(TrackerName.APP_TRACKER);
		t.enableAdvertisingIdCollection(true);
	}
	
	public static void SignInWithUserID(String userID)
	{
		Tracker t = AndroidAnalyticsManager.getInstance().getTracker(TrackerName.APP_TRACKER);
		// The "&uid" field stays set on the cached tracker, so this user ID rides along with every
		// later hit as well.
		t.set("&uid", userID);
		t.send(new HitBuilders.EventBuilder()
	      .setCategory("UX")
	      .setAction("User Sign In")
	      .build());
		AndroidAnalyticsManager.getInstance().HitDispatch();
	}
	
	public static void SendEventWithoutValue(String category, String Action, String label)
	{
		Tracker t = AndroidAnalyticsManager.getInstance().getTracker(TrackerName.APP_TRACKER);
		t.send(new HitBuilders.EventBuilder()
	      .setCategory(category)
	      .setAction(Action)
	      .setLabel(label)
	      .build());
		AndroidAnalyticsManager.getInstance().HitDispatch();
	}
	
	public static void SendEventWithValue(String category, String Action, String label, int value)
	{
		Tracker t = AndroidAnalyticsManager.getInstance().getTracker(TrackerName.APP_TRACKER);
		t.send(new HitBuilders.EventBuilder()
	      .setCategory(category)
	      .setAction(Action)
	      .setLabel(label)
	      .setValue(value)
	      .build());
		AndroidAnalyticsManager.getInstance().HitDispatch();
	}
	
	public static void SendTiming(String category, String Action, String label, int value)
	{
		Tracker t = AndroidAnalyticsManager.getInstance().getTracker(TrackerName.APP_TRACKER);
		// Build and send timing.
		t.send(new HitBuilders.TimingBuilder().setCategory(category).setValue(value).setVariable(Action).setLabel(label).build());
		AndroidAnalyticsManager.getInstance().HitDispatch();
	}
	
	public static void SendInAppPurchase(String transactionId, String itemName, final String Sku, String category, float price)
	{
		Tracker t = AndroidAnalyticsManager.getInstance().getTracker(TrackerName.APP_TRACKER);
		// Each purchase is reported as a single item with quantity 1, and the price is always
		// labeled in US dollars whatever store currency was used.
		t.send(new HitBuilders.ItemBuilder()
	      .setTransactionId(transactionId)
	      .setName(itemName)
	      .setSku(Sku)
	      .setCategory(category)
	      .setPrice(price)
	      .setQuantity(1)
	      .setCurrencyCode("USD")
	      .build());
		AndroidAnalyticsManager.getInstance().HitDispatch();
	}
	

}
