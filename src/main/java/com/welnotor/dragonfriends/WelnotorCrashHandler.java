package com.welnotor.dragonfriends;

import com.nhncorp.skdrgshy.CrashHandler;

/**
 * Started by WelnotorGame.onNativeCrashed with the "version" and "nativeCallstack" extras.
 */
public class WelnotorCrashHandler extends CrashHandler {
	public static final String TAG = "WelnotorCrashHandler";
}
