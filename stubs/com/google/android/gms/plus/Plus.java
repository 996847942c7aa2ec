/* Stand-in for Google Play services (not served by any registry): only the members this project calls. */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Google+: the name of the account a client is signed in with.
 */
public final class Plus {

    public static final Api API = new Api();

    private Plus() {
    }

    public static final class AccountApi {
        private AccountApi() {
        }

        /** Needs a client connected with Plus.API (IllegalStateException otherwise). */
        public static String getAccountName(GoogleApiClient client) {
            if (!client.hasConnectedApi(API)) {
                throw new IllegalStateException("GoogleApiClient is not connected with Plus.API");
            }
            return client.getAccountName();
        }
    }
}
