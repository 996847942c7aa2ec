/*
 * Fills the inherited singleton mInstance with this subclass. GlobalGame calls it in onCreate,
 * before onResume uses AndroidLocalPushManager.getInstance(). The cast throws if another type got
 * there first.
 */
package com.prinetra.SKDFUS;

import com.nhncorp.skdrgshy.AndroidLocalPushManager;

public class AndroidGlobalLocalPushManager extends AndroidLocalPushManager 
{
	private static String TAG = "AndroidGlobalLocalPushManager";
	protected AndroidGlobalLocalPushManager()
	{	
	}	

	public static AndroidGlobalLocalPushManager getInstance() 
	{
		if (mInstance == null) 
		{
			mInstance = new AndroidGlobalLocalPushManager();
		}
		return (AndroidGlobalLocalPushManager)mInstance;
	}	
}
