/* Stand-in for Google Play services (not served by any registry): only the members this project calls. */
package com.google.android.gms.auth;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * OAuth2 access tokens for the Google account signed in on the device (the stand-in's
 * GoogleApiClient.setSignedInAccount). The token is worked out from the account, the scope and
 * the app, so asking again answers the same token, as a cached token would.
 */
public final class GoogleAuthUtil {

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        String signedIn = GoogleApiClient.getSignedInAccount();
        if (accountName == null || !accountName.equals(signedIn)) {
            throw new GoogleAuthException("BadUsername: no signed-in account " + accountName);
        }
        if (scope == null || scope.isEmpty()) {
            throw new GoogleAuthException("Unknown scope");
        }
        return "ya29." + sha256Hex(accountName + "\n" + scope + "\n" + context.getPackageName());
    }

    private static String sha256Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
