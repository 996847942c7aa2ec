/* Stand-in for the Tapjoy SDK (not served by any registry): only the members this project calls. */
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Hashtable;

/**
 * Writes one log line for each call, with its values. Nothing is sent anywhere and no offer wall
 * is drawn.
 *
 * Answers arrive later on the main thread, as the real service's do: connect succeeds for a
 * non-empty SDK key; showOffers, once connected, reports onOffersResponse and then the offer
 * wall's view going through will-open, did-open, will-close and did-close (nothing is shown, so
 * it closes at once). Before a successful connect, showOffers reports onOffersResponseFailure.
 */
public class Tapjoy {
    private static final String TAG = "Tapjoy";

    /** The view type the offer wall is reported with. */
    private static final int VIEW_TYPE_OFFER_WALL = 1;

    private static boolean sConnected = false;
    private static TJViewListener sViewListener = null;

    public static synchronized void connect(Context context, String sdkKey, Hashtable<String, Object> flags,
            final TJConnectListener listener) {
        Log.d(TAG, "connect " + sdkKey + " " + flags);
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
        Log.d(TAG, "setGcmSender " + senderId);
    }

    public static synchronized void setTapjoyViewListener(TJViewListener listener) {
        Log.d(TAG, "setTapjoyViewListener");
        sViewListener = listener;
    }

    public static void setUserID(String userID) {
        Log.d(TAG, "setUserID " + userID);
    }

    public static void setUserLevel(int level) {
        Log.d(TAG, "setUserLevel " + level);
    }

    public static void setUserCohortVariable(int index, String value) {
        Log.d(TAG, "setUserCohortVariable " + index + " " + value);
    }

    public static void trackPurchase(String productId, String currencyCode, double price, String campaignId) {
        Log.d(TAG, "trackPurchase " + productId + " " + currencyCode + " " + price + " " + campaignId);
    }

    public static void trackEvent(String category, String name, String parameter1, String parameter2,
            String value1Name, long value1, String value2Name, long value2) {
        Log.d(TAG, "trackEvent " + category + " " + name + " " + parameter1 + " " + parameter2 + " " + value1Name
                + " " + value1 + " " + value2Name + " " + value2);
    }

    public static void onActivityStart(Activity activity) {
        Log.d(TAG, "onActivityStart");
    }

    public static void onActivityStop(Activity activity) {
        Log.d(TAG, "onActivityStop");
    }

    public static void showOffers(final TJOffersListener listener) {
        Log.d(TAG, "showOffers");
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
}
