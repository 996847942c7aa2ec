/* Stand-in for Google Play services (not served by any registry): only the members this project calls. */
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Google Analytics for the app: builds trackers and dispatches the hits they hold. The stand-in
 * has no network: dispatching marks the waiting hits of every tracker as dispatched.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics sInstance = null;

    private final List<Tracker> mTrackers = new ArrayList<Tracker>();

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    public synchronized Tracker newTracker(String trackingId) {
        Tracker tracker = new Tracker(trackingId);
        mTrackers.add(tracker);
        return tracker;
    }

    public synchronized void dispatchLocalHits() {
        for (Tracker tracker : mTrackers) {
            tracker.dispatch();
        }
    }
}
