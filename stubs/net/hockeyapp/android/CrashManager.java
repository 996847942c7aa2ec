/* Stand-in for the HockeyApp SDK (not served by any registry): only the members this project calls. */
package net.hockeyapp.android;

import android.app.Activity;

/**
 * Keeps the last registration in memory (app identifier, listener) where a test can read it.
 * Nothing is sent anywhere: this stand-in has no network and no crash report store.
 */
public class CrashManager {

    private static String sAppIdentifier = null;
    private static CrashManagerListener sListener = null;

    public static synchronized void register(Activity activity, String appIdentifier, CrashManagerListener listener) {
        sAppIdentifier = appIdentifier;
        sListener = listener;
    }

    /** The app identifier of the last registration, or null before any. */
    public static synchronized String getAppIdentifier() {
        return sAppIdentifier;
    }

    /** The listener of the last registration, or null before any. */
    public static synchronized CrashManagerListener getListener() {
        return sListener;
    }

    /** Forgets every registration (for tests). */
    public static synchronized void reset() {
        sAppIdentifier = null;
        sListener = null;
    }
}
