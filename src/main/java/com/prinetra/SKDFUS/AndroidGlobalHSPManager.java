/*
 * Fills the inherited singleton mInstance with an AndroidGlobalHSPManager; the cast throws if the
 * field already holds another type.
 */
package com.prinetra.SKDFUS;

import com.nhncorp.skdrgshy.AndroidHSPManager;

public class AndroidGlobalHSPManager extends AndroidHSPManager 
{
	private static String TAG = "AndroidHSPManager";
	protected AndroidGlobalHSPManager()
	{	
	}	

	public static AndroidGlobalHSPManager getInstance() 
	{
		if (mInstance == null) 
		{
			mInstance = new AndroidGlobalHSPManager();
		}
		return (AndroidGlobalHSPManager)mInstance;
	}
}
