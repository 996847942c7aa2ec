/* Stand-in for the Facebook SDK 3.x (not served by any registry): only the members this project calls. */
package com.facebook;

import android.content.Context;

/**
 * Keeps the app's activation state (activated or not) in memory where a test can read it. Nothing
 * is sent anywhere.
 */
public class AppEventsLogger {

    private static boolean sActivated = false;

    public static synchronized void activateApp(Context context, String applicationId) {
        sActivated = true;
    }

    public static synchronized void deactivateApp(Context context) {
        sActivated = false;
    }

    public static synchronized boolean isActivated() {
        return sActivated;
    }

    /** Forgets everything reported so far (for tests). */
    public static synchronized void reset() {
        sActivated = false;
    }
}
