/* Stand-in for Google Play services (not served by any registry): only the members this project calls. */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * The availability check. The stand-in is always present and up to date, so the check answers
 * SUCCESS; the error dialog is built for the codes a user can fix.
 */
public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(android.content.Context context) {
        return ConnectionResult.SUCCESS;
    }

    /** Missing, outdated, disabled or invalid services can be fixed by the user from the store. */
    public static boolean isUserRecoverableError(int errorCode) {
        switch (errorCode) {
            case ConnectionResult.SERVICE_MISSING:
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
            case ConnectionResult.SERVICE_DISABLED:
            case ConnectionResult.SERVICE_INVALID:
                return true;
            default:
                return false;
        }
    }

    /**
     * A dialog explaining the error whose button opens Google Play services in the store for a
     * result under requestCode; null for a code the user cannot fix.
     */
    public static Dialog getErrorDialog(int errorCode, final Activity activity, final int requestCode) {
        if (!isUserRecoverableError(errorCode)) {
            return null;
        }
        String message;
        switch (errorCode) {
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                message = "This app needs an update of Google Play services.";
                break;
            case ConnectionResult.SERVICE_DISABLED:
                message = "This app needs Google Play services, which is disabled.";
                break;
            default:
                message = "This app needs Google Play services, which is missing on this device.";
                break;
        }
        return new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton("Get Google Play services", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=com.google.android.gms"));
                        activity.startActivityForResult(intent, requestCode);
                    }
                })
                .create();
    }
}
