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
 * Keeps what the app reports in memory where a test can read it (the SDK key and flags, user id,
 * level, cohort variables, purchases, events, activity starts and stops, offer walls shown).
 * Nothing is sent anywhere and no offer wall is drawn.
 *
 * Answers arrive later on the main thread, as the real service's do: connect succeeds for a
 * non-empty SDK key; showOffers, once connected, reports onOffersResponse and then the offer
 * wall's view going through will-open, did-open, will-close and did-close (nothing is shown, so
 * it closes at once). Before a successful connect, showOffers reports onOffersResponseFailure.
 */
public class Tapjoy {

    /** The view type the offer wall is reported with. */
    private static final int VIEW_TYPE_OFFER_WALL = 1;

    /** One purchase as reported. */
    public static final class TrackedPurchase {
        public final String productId;
        public final String currencyCode;
        public final double price;
        public final String campaignId;

        TrackedPurchase(String productId, String currencyCode, double price, String campaignId) {
            this.productId = productId;
            this.currencyCode = currencyCode;
            this.price = price;
            this.campaignId = campaignId;
        }
    }

    /** One custom event as reported. */
    public static final class TrackedEvent {
        public final String category;
        public final String name;
        public final String parameter1;
        public final String parameter2;
        public final String value1Name;
        public final long value1;
        public final String value2Name;
        public final long value2;

        TrackedEvent(String category, String name, String parameter1, String parameter2,
                String value1Name, long value1, String value2Name, long value2) {
            this.category = category;
            this.name = name;
            this.parameter1 = parameter1;
            this.parameter2 = parameter2;
            this.value1Name = value1Name;
            this.value1 = value1;
            this.value2Name = value2Name;
            this.value2 = value2;
        }
    }

    private static String sSdkKey = null;
    private static Hashtable<String, Object> sConnectFlags = null;
    private static boolean sConnected = false;
    private static String sGcmSender = null;
    private static TJViewListener sViewListener = null;
    private static String sUserID = null;
    private static int sUserLevel = -1;
    private static final Map<Integer, String> sCohortVariables = new HashMap<Integer, String>();
    private static final List<TrackedPurchase> sPurchases = new ArrayList<TrackedPurchase>();
    private static final List<TrackedEvent> sEvents = new ArrayList<TrackedEvent>();
    private static int sActivityStartCount = 0;
    private static int sActivityStopCount = 0;
    private static int sOffersShownCount = 0;

    public static synchronized void connect(Context context, String sdkKey, Hashtable<String, Object> flags,
            final TJConnectListener listener) {
        sSdkKey = sdkKey;
        sConnectFlags = flags == null ? null : new Hashtable<String, Object>(flags);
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

    public static synchronized void setGcmSender(String senderId) {
        sGcmSender = senderId;
    }

    public static synchronized void setTapjoyViewListener(TJViewListener listener) {
        sViewListener = listener;
    }

    public static synchronized void setUserID(String userID) {
        sUserID = userID;
    }

    public static synchronized void setUserLevel(int level) {
        sUserLevel = level;
    }

    public static synchronized void setUserCohortVariable(int index, String value) {
        sCohortVariables.put(index, value);
    }

    public static synchronized void trackPurchase(String productId, String currencyCode, double price, String campaignId) {
        sPurchases.add(new TrackedPurchase(productId, currencyCode, price, campaignId));
    }

    public static synchronized void trackEvent(String category, String name, String parameter1, String parameter2,
            String value1Name, long value1, String value2Name, long value2) {
        sEvents.add(new TrackedEvent(category, name, parameter1, parameter2, value1Name, value1, value2Name, value2));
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
                    if (connected) {
                        sOffersShownCount++;
                    }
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

    public static synchronized Hashtable<String, Object> getConnectFlags() {
        return sConnectFlags;
    }

    public static synchronized String getGcmSender() {
        return sGcmSender;
    }

    public static synchronized TJViewListener getTapjoyViewListener() {
        return sViewListener;
    }

    public static synchronized String getUserID() {
        return sUserID;
    }

    /** The last level set, or -1 before any. */
    public static synchronized int getUserLevel() {
        return sUserLevel;
    }

    /** The value set for the cohort slot, or null. */
    public static synchronized String getUserCohortVariable(int index) {
        return sCohortVariables.get(index);
    }

    /** The purchases reported, oldest first. */
    public static synchronized List<TrackedPurchase> getTrackedPurchases() {
        return new ArrayList<TrackedPurchase>(sPurchases);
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

    /** How many times the offer wall was shown (opened and closed). */
    public static synchronized int getOffersShownCount() {
        return sOffersShownCount;
    }

    /** Forgets everything reported so far and disconnects (for tests). */
    public static synchronized void reset() {
        sSdkKey = null;
        sConnectFlags = null;
        sConnected = false;
        sGcmSender = null;
        sViewListener = null;
        sUserID = null;
        sUserLevel = -1;
        sCohortVariables.clear();
        sPurchases.clear();
        sEvents.clear();
        sActivityStartCount = 0;
        sActivityStopCount = 0;
        sOffersShownCount = 0;
    }
}
