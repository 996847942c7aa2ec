/* Stand-in for Google Play services (not served by any registry): only the members this project calls. */
package com.google.android.gms.auth;

/** A token request that failed for good (unknown account, bad scope). */
public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
