/* Stand-in for the Facebook SDK 3.x (not served by any registry): only the members this project calls. */
package com.facebook;

import android.content.Context;

/**
 * Keeps the app's activation state in memory (activated or not, the application id, how many
 * activations and deactivations) where a test can read it. Nothing is sent anywhere.
 */
public class AppEventsLogger {

    private static boolean sActivated = false;
    private static String sApplicationId = null;
    private static int sActivateCount = 0;
    private static int sDeactivateCount = 0;

    public static synchronized void activateApp(Context context, String applicationId) {
        sActivated = true;
        sApplicationId = applicationId;
        sActivateCount++;
    }

    public static synchronized void deactivateApp(Context context) {
        sActivated = false;
        sDeactivateCount++;
    }

    public static synchronized boolean isActivated() {
        return sActivated;
    }

    /** The application id of the last activation, or null before any. */
    public static synchronized String getApplicationId() {
        return sApplicationId;
    }

    public static synchronized int getActivateCount() {
        return sActivateCount;
    }

    public static synchronized int getDeactivateCount() {
        return sDeactivateCount;
    }

    /** Forgets everything reported so far (for tests). */
    public static synchronized void reset() {
        sActivated = false;
        sApplicationId = null;
        sActivateCount = 0;
        sDeactivateCount = 0;
    }
}
