/*
 * Fills the inherited singleton mInstance with a GlobalSelectPhotoDelegate and returns it; the
 * cast throws if the field already holds another type.
 */
package com.prinetra.SKDFUS;

import com.nhncorp.skdrgshy.SelectPhotoDelegate;

public class GlobalSelectPhotoDelegate extends SelectPhotoDelegate 
{
	private static String TAG = "GlobalSelectPhotoDelegate";
	protected GlobalSelectPhotoDelegate()
	{	
	}	

	public static GlobalSelectPhotoDelegate getInstance() 
	{
		if (mInstance == null) 
		{
			mInstance = new GlobalSelectPhotoDelegate();
		}
		return (GlobalSelectPhotoDelegate) mInstance;
	}		
}
