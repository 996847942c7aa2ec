/*
 * A singleton photo-selection delegate: getInstance stores a WelnotorSelectPhotoDelegate in the
 * inherited mInstance field on first use and casts it back on each call.
 */
package com.welnotor.dragonfriends;

import com.nhncorp.skdrgshy.SelectPhotoDelegate;

public class WelnotorSelectPhotoDelegate extends SelectPhotoDelegate {
	private static String TAG = "WelnotorSelectPhotoDelegate";

	protected WelnotorSelectPhotoDelegate() {
		super();
	}

	public static WelnotorSelectPhotoDelegate getInstance()
	{
		// create object if it's not already created
		if(mInstance == null) {
			mInstance = new WelnotorSelectPhotoDelegate ();
		}

		return (WelnotorSelectPhotoDelegate) mInstance;
	}

}
