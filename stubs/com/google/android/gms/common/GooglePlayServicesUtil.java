/* Stand-in for Google Play services (not served by any registry): only the members this project calls. */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;

/**
 * The availability check. The stand-in is always present and up to date, so the check answers
 * SUCCESS and there is no error for the user to fix.
 */
public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(android.content.Context context) {
        return ConnectionResult.SUCCESS;
    }

    public static boolean isUserRecoverableError(int errorCode) {
        return false;
    }

    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return null;
    }
}
