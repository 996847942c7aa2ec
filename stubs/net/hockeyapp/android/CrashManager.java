/* Stand-in for the HockeyApp SDK (not served by any registry): only the members this project calls. */
package net.hockeyapp.android;

import android.app.Activity;
import android.util.Log;

/**
 * Writes one log line for each registration: the app identifier and whether the listener has
 * crash reports sent without asking. Nothing is sent anywhere: this stand-in has no network and
 * no crash report store.
 */
public class CrashManager {
    private static final String TAG = "CrashManager";

    public static void register(Activity activity, String appIdentifier, CrashManagerListener listener) {
        Log.d(TAG, "register " + appIdentifier + " " + listener.shouldAutoUploadCrashes());
    }
}
