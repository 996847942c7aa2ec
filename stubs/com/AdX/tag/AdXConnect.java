/* Stand-in for the AdX tracking SDK (not served by any registry): only the members this project calls. */
package com.AdX.tag;

import android.content.Context;
import android.util.Log;

/**
 * Writes one log line for each call, with its values: each start (update tells an update of an
 * earlier install from a first install) and each event. Nothing is sent anywhere.
 */
public class AdXConnect {
    private static final String TAG = "AdXConnect";

    private static AdXConnect sInstance = null;

    private AdXConnect() {
    }

    private static AdXConnect instance() {
        if (sInstance == null) {
            sInstance = new AdXConnect();
        }
        return sInstance;
    }

    public static synchronized AdXConnect getAdXConnectInstance(Context context, boolean update, int loggingLevel) {
        Log.d(TAG, "getAdXConnectInstance " + update + " " + loggingLevel);
        return instance();
    }

    public static synchronized AdXConnect getAdXConnectEventInstance(Context context, String eventName, String data, String currency) {
        Log.d(TAG, "getAdXConnectEventInstance " + eventName + " " + data + " " + currency);
        return instance();
    }

    public static synchronized AdXConnect getAdXConnectEventInstance(Context context, String eventName, String data, String currency, String customData) {
        Log.d(TAG, "getAdXConnectEventInstance " + eventName + " " + data + " " + currency + " " + customData);
        return instance();
    }
}
