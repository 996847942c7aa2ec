/* Stand-in for the HSP SDK (com.hangame.hsp, not served by any registry): the plug-in uses this
 * type only; the constructor and getters are the stand-in's own. */
package com.hangame.hsp.auth;

/**
 * What a login page hands over when it finishes: the id of the account the user logged in as, and
 * the page's provider (its oAuthProviderName), which becomes the member's ID type.
 */
public final class OAuthData {

    private final String mAccountId;
    private final String mProviderName;

    public OAuthData(String accountId, String providerName) {
        mAccountId = accountId;
        mProviderName = providerName;
    }

    public String getAccountId() {
        return mAccountId;
    }

    public String getProviderName() {
        return mProviderName;
    }
}
