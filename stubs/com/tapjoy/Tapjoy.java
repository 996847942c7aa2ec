/* Stand-in for the Tapjoy SDK (not served by any registry): only the members this project calls. */
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Keeps what a test reads of the app's reports in memory (the SDK key, cohort variables, the
 * category and name of each event, activity starts and stops). Nothing is sent anywhere and no
 * offer wall is drawn.
 *
 * Answers arrive later on the main thread, as the real service's do: connect succeeds for a
 * non-empty SDK key; showOffers, once connected, reports onOffersResponse and then the offer
 * wall's view going through will-open, did-open, will-close and did-close (nothing is shown, so
 * it closes at once). Before a successful connect, showOffers reports onOffersResponseFailure.
 */
public class Tapjoy {

    /** The view type the offer wall is reported with. */
    private static final int VIEW_TYPE_OFFER_WALL = 1;

    /** One custom event as reported: its category and name. */
    public static final class TrackedEvent {
        public final String category;
        public final String name;

        TrackedEvent(String category, String name) {
            this.category = category;
            this.name = name;
        }
    }

    private static String sSdkKey = null;
    private static boolean sConnected = false;
    private static TJViewListener sViewListener = null;
    private static final Map<Integer, String> sCohortVariables = new HashMap<Integer, String>();
    private static final List<TrackedEvent> sEvents = new ArrayList<TrackedEvent>();
    private static int sActivityStartCount = 0;
    private static int sActivityStopCount = 0;

    public static synchronized void connect(Context context, String sdkKey, Hashtable<String, Object> flags,
            final TJConnectListener listener) {
        sSdkKey = sdkKey;
        final boolean success = sdkKey != null && sdkKey.length() > 0;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (Tapjoy.class) {
                    sConnected = success;
                }
                if (listener == null) {
                    return;
                }
                if (success) {
                    listener.onConnectSuccess();
                } else {
                    listener.onConnectFailure();
                }
            }
        });
    }

    public static void setGcmSender(String senderId) {
    }

    public static synchronized void setTapjoyViewListener(TJViewListener listener) {
        sViewListener = listener;
    }

    public static void setUserID(String userID) {
    }

    public static void setUserLevel(int level) {
    }

    public static synchronized void setUserCohortVariable(int index, String value) {
        sCohortVariables.put(index, value);
    }

    public static void trackPurchase(String productId, String currencyCode, double price, String campaignId) {
    }

    public static synchronized void trackEvent(String category, String name, String parameter1, String parameter2,
            String value1Name, long value1, String value2Name, long value2) {
        sEvents.add(new TrackedEvent(category, name));
    }

    public static synchronized void onActivityStart(Activity activity) {
        sActivityStartCount++;
    }

    public static synchronized void onActivityStop(Activity activity) {
        sActivityStopCount++;
    }

    public static void showOffers(final TJOffersListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                boolean connected;
                TJViewListener viewListener;
                synchronized (Tapjoy.class) {
                    connected = sConnected;
                    viewListener = sViewListener;
                }
                if (!connected) {
                    if (listener != null) {
                        listener.onOffersResponseFailure("Tapjoy is not connected");
                    }
                    return;
                }
                if (listener != null) {
                    listener.onOffersResponse();
                }
                if (viewListener != null) {
                    viewListener.onViewWillOpen(VIEW_TYPE_OFFER_WALL);
                    viewListener.onViewDidOpen(VIEW_TYPE_OFFER_WALL);
                    viewListener.onViewWillClose(VIEW_TYPE_OFFER_WALL);
                    viewListener.onViewDidClose(VIEW_TYPE_OFFER_WALL);
                }
            }
        });
    }

    public static synchronized boolean isConnected() {
        return sConnected;
    }

    public static synchronized String getSdkKey() {
        return sSdkKey;
    }

    /** The value set for the cohort slot, or null. */
    public static synchronized String getUserCohortVariable(int index) {
        return sCohortVariables.get(index);
    }

    /** The custom events reported, oldest first. */
    public static synchronized List<TrackedEvent> getTrackedEvents() {
        return new ArrayList<TrackedEvent>(sEvents);
    }

    public static synchronized int getActivityStartCount() {
        return sActivityStartCount;
    }

    public static synchronized int getActivityStopCount() {
        return sActivityStopCount;
    }

    /** Forgets everything reported so far and disconnects (for tests). */
    public static synchronized void reset() {
        sSdkKey = null;
        sConnected = false;
        sViewListener = null;
        sCohortVariables.clear();
        sEvents.clear();
        sActivityStartCount = 0;
        sActivityStopCount = 0;
    }
}
