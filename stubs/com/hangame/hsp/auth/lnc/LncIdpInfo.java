/* Stand-in for the HSP SDK (com.hangame.hsp, not served by any registry): only the members the
 * com.obdano.hsp plug-in calls. */
package com.hangame.hsp.auth.lnc;

/** An identity provider's login channel. */
public final class LncIdpInfo {

    private final String mId;

    LncIdpInfo(String id) {
        mId = id;
    }

    /** The channel id (the stand-in names a provider's channel after the provider). */
    public String getId() {
        return mId;
    }
}
