/* Stand-in for the AdX tracking SDK (not served by any registry): only the members this project calls. */
package com.AdX.tag;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps what the app reports in memory where a test can read it: how many starts (with the update
 * flag of the last) and each event with its data, currency and custom data. Nothing is sent
 * anywhere.
 */
public class AdXConnect {

    /** One event as reported. customData is null for the four-argument form. */
    public static final class Event {
        public final String eventName;
        public final String data;
        public final String currency;
        public final String customData;

        Event(String eventName, String data, String currency, String customData) {
            this.eventName = eventName;
            this.data = data;
            this.currency = currency;
            this.customData = customData;
        }
    }

    private static AdXConnect sInstance = null;
    private static int sStartCount = 0;
    private static boolean sUpdate = false;
    private static final List<Event> sEvents = new ArrayList<Event>();

    private AdXConnect() {
    }

    private static AdXConnect instance() {
        if (sInstance == null) {
            sInstance = new AdXConnect();
        }
        return sInstance;
    }

    /**
     * Reports an app start. update tells an update of an earlier install from a first install.
     */
    public static synchronized AdXConnect getAdXConnectInstance(Context context, boolean update, int loggingLevel) {
        sStartCount++;
        sUpdate = update;
        return instance();
    }

    public static synchronized AdXConnect getAdXConnectEventInstance(Context context, String eventName, String data, String currency) {
        sEvents.add(new Event(eventName, data, currency, null));
        return instance();
    }

    public static synchronized AdXConnect getAdXConnectEventInstance(Context context, String eventName, String data, String currency, String customData) {
        sEvents.add(new Event(eventName, data, currency, customData));
        return instance();
    }

    public static synchronized int getStartCount() {
        return sStartCount;
    }

    /** The update flag of the last start. */
    public static synchronized boolean isUpdate() {
        return sUpdate;
    }

    /** The events reported, oldest first. */
    public static synchronized List<Event> getEvents() {
        return new ArrayList<Event>(sEvents);
    }

    /** Forgets everything reported so far (for tests). */
    public static synchronized void reset() {
        sStartCount = 0;
        sUpdate = false;
        sEvents.clear();
    }
}
