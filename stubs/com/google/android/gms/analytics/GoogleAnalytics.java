/* Stand-in for Google Play services (not served by any registry): only the members this project calls. */
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Google Analytics for the app: builds trackers and dispatches the hits they hold. The stand-in
 * has no network: it writes one log line for each call, with its values.
 */
public class GoogleAnalytics {
    private static final String TAG = "GoogleAnalytics";

    private static GoogleAnalytics sInstance = null;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    public Tracker newTracker(String trackingId) {
        Log.d(TAG, "newTracker " + trackingId);
        return new Tracker();
    }

    public void dispatchLocalHits() {
        Log.d(TAG, "dispatchLocalHits");
    }
}
