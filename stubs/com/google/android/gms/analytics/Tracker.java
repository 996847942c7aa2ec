/* Stand-in for Google Play services (not served by any registry): only the members this project calls. */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends hits for one tracking id. Each hit is the tracker's own parameters ("&tid" and whatever
 * set() stored) with the hit's parameters over them. The stand-in keeps every hit; the ones sent
 * before the last GoogleAnalytics.dispatchLocalHits() count as dispatched.
 */
public class Tracker {

    private final Map<String, String> mParams = new HashMap<String, String>();
    private final List<Map<String, String>> mHits = new ArrayList<Map<String, String>>();
    private int mDispatched = 0;
    private boolean mAdvertisingIdCollection = false;

    Tracker(String trackingId) {
        if (trackingId != null) {
            mParams.put("&tid", trackingId);
        }
    }

    public synchronized void enableAdvertisingIdCollection(boolean enabled) {
        mAdvertisingIdCollection = enabled;
    }

    /** Stores a parameter for every later hit of this tracker; a null value removes it. */
    public synchronized void set(String key, String value) {
        if (value == null) {
            mParams.remove(key);
        } else {
            mParams.put(key, value);
        }
    }

    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(mParams);
        hit.putAll(params);
        mHits.add(Collections.unmodifiableMap(hit));
    }

    synchronized void dispatch() {
        mDispatched = mHits.size();
    }

    /** Stand-in: the hits that have been dispatched, in order. */
    public synchronized List<Map<String, String>> getDispatchedHits() {
        return new ArrayList<Map<String, String>>(mHits.subList(0, mDispatched));
    }

    /** Stand-in: whether enableAdvertisingIdCollection(true) is in force. */
    public synchronized boolean isAdvertisingIdCollectionEnabled() {
        return mAdvertisingIdCollection;
    }
}
