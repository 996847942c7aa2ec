/* Stand-in for Google Play services (not served by any registry): only the members this project calls. */
package com.google.android.gms.auth;

import android.content.Intent;

/** A token request the user can fix by going through the activity of getIntent(). */
public class UserRecoverableAuthException extends GoogleAuthException {
    private final Intent mIntent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        mIntent = intent;
    }

    /** A copy of the intent to start for a result, null when there is none. */
    public Intent getIntent() {
        return mIntent == null ? null : new Intent(mIntent);
    }
}
