/* Stand-in for the AppsFlyer SDK (not served by any registry): only the members this project calls. */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

/** Writes one log line for each call, with its values. Nothing is sent anywhere. */
public class AppsFlyerLib {
    private static final String TAG = "AppsFlyerLib";

    public static void setAppsFlyerKey(String key) {
        Log.d(TAG, "setAppsFlyerKey " + key);
    }

    /** Reports an app launch. */
    public static void sendTracking(Context context) {
        Log.d(TAG, "sendTracking");
    }

    public static void sendTrackingWithEvent(Context context, String eventName, String eventValue) {
        Log.d(TAG, "sendTrackingWithEvent " + eventName + " " + eventValue);
    }
}
