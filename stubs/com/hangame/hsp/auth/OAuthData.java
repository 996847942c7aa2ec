/* Stand-in for the HSP SDK (com.hangame.hsp, not served by any registry): the plug-in uses this
 * type only; the constructor and getter are the stand-in's own. */
package com.hangame.hsp.auth;

/** What a login page hands over when it finishes: the id of the account the user logged in as. */
public final class OAuthData {

    private final String mAccountId;

    public OAuthData(String accountId) {
        mAccountId = accountId;
    }

    public String getAccountId() {
        return mAccountId;
    }
}
