/* Stand-in for the Facebook SDK 3.x (not served by any registry): only the members this project calls. */
package com.facebook;

import android.content.Context;
import android.util.Log;

/** Writes one log line for each call, with its values. Nothing is sent anywhere. */
public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";

    public static void activateApp(Context context, String applicationId) {
        Log.d(TAG, "activateApp " + applicationId);
    }

    public static void deactivateApp(Context context) {
        Log.d(TAG, "deactivateApp");
    }
}
