/*
 * Wraps android.util.Log's debug, error, info and warning calls behind one static switch, so each
 * method forwards its tag, message and throwable only while the switch is on.
 */
package com.welnotor.engine;

import android.app.Activity;
import android.content.pm.ApplicationInfo;

/**
 * android.util.Log that can be turned off: once checkDebuggable has seen a release build, nothing
 * is logged.
 */
public class Log {

	/**
	 * Starts on, so anything logged before checkDebuggable runs is written, even in a release
	 * build.
	 */
	private static boolean sEnabled = true;

	public static void checkDebuggable(final Activity pActivity) {
		// A set FLAG_DEBUGGABLE bit keeps logging on; a later call recomputes the switch.
		sEnabled = (pActivity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public static void d(final String pTag, final String pMessage) {
		if (sEnabled) {
			android.util.Log.d(pTag, pMessage);
		}
	}

	public static void e(final String pTag, final String pMessage) {
		if (sEnabled) {
			android.util.Log.e(pTag, pMessage);
		}
	}

	public static void i(final String pTag, final String pMessage) {
		if (sEnabled) {
			android.util.Log.i(pTag, pMessage);
		}
	}

	public static void w(final String pTag, final String pMessage) {
		if (sEnabled) {
			android.util.Log.w(pTag, pMessage);
		}
	}

	public static void w(final String pTag, final String pMessage, final Throwable pThrowable) {
		if (sEnabled) {
			android.util.Log.w(pTag, pMessage, pThrowable);
		}
	}
}
