/* Stand-in for the AppsFlyer SDK (not served by any registry): only the members this project calls. */
package com.appsflyer;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps what the app reports in memory where a test can read it: the dev key, each launch
 * tracked (with the key in force at the time) and each in-app event. Nothing is sent anywhere.
 */
public class AppsFlyerLib {

    /** One in-app event as reported. */
    public static final class TrackedEvent {
        public final String eventName;
        public final String eventValue;

        TrackedEvent(String eventName, String eventValue) {
            this.eventName = eventName;
            this.eventValue = eventValue;
        }
    }

    private static String sAppsFlyerKey = null;
    private static final List<String> sLaunchKeys = new ArrayList<String>();
    private static final List<TrackedEvent> sEvents = new ArrayList<TrackedEvent>();

    public static synchronized void setAppsFlyerKey(String key) {
        sAppsFlyerKey = key;
    }

    /** Reports an app launch. */
    public static synchronized void sendTracking(Context context) {
        sLaunchKeys.add(sAppsFlyerKey);
    }

    public static synchronized void sendTrackingWithEvent(Context context, String eventName, String eventValue) {
        sEvents.add(new TrackedEvent(eventName, eventValue));
    }

    /** The dev key in force at each launch tracked, oldest first. */
    public static synchronized List<String> getTrackedLaunches() {
        return new ArrayList<String>(sLaunchKeys);
    }

    /** The in-app events reported, oldest first. */
    public static synchronized List<TrackedEvent> getTrackedEvents() {
        return new ArrayList<TrackedEvent>(sEvents);
    }

    /** Forgets everything reported so far (for tests). */
    public static synchronized void reset() {
        sAppsFlyerKey = null;
        sLaunchKeys.clear();
        sEvents.clear();
    }
}
