package com.nhncorp.skdrgshy;

import android.app.Activity;

public class AndroidAdManager {
	
	private static String TAG = AndroidAdManager.class.getSimpleName();
	
	private static AndroidAdManager mInstance  = null;
	protected AndroidAdManager() { }
	private static Activity mActivity = null;
	
	public static AndroidAdManager getInstance()
	{
		if( mInstance == null )
		{
			mInstance = new AndroidAdManager();
		}
		return mInstance;
	}
	
	public void register(Activity a_activity)
	{
		mActivity = a_activity;
	}

	/**
	 * The activity's lifecycle, passed on by the game. No ad view is shown, so there is nothing
	 * to resume, pause or release.
	 */
	public void onResume()
	{
	}

	public void onPause()
	{
	}

	public void onDestroy()
	{
	}
	
	/**
	 * Every store name, null included, is reported as possible; the argument is never read.
	 */
	public boolean CheckPossibleStore(String storename)
	{
		return true;
	}
	
}
