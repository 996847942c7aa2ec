/* Stand-in for Google Play services (not served by any registry): only the members this project calls. */
package com.google.android.gms.common;

/**
 * The outcome of a connection attempt or an availability check: an error code, SUCCESS when
 * nothing is wrong.
 */
public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SIGN_IN_REQUIRED = 4;

    private final int mErrorCode;

    public ConnectionResult(int errorCode) {
        mErrorCode = errorCode;
    }

    @Override
    public String toString() {
        return "ConnectionResult{errorCode=" + mErrorCode + "}";
    }
}
