/* Stand-in for Google Play services (not served by any registry): only the members this project calls. */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

/**
 * Sends hits for one tracking id. The stand-in writes one log line for each call, with its
 * values (a hit's parameters sorted by key).
 */
public class Tracker {
    private static final String TAG = "Tracker";

    Tracker() {
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        Log.d(TAG, "enableAdvertisingIdCollection " + enabled);
    }

    public void set(String key, String value) {
        Log.d(TAG, "set " + key + " " + value);
    }

    public void send(Map<String, String> params) {
        Log.d(TAG, "send " + new TreeMap<String, String>(params));
    }
}
