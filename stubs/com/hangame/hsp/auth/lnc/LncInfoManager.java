/* Stand-in for the HSP SDK (com.hangame.hsp, not served by any registry): only the members the
 * com.obdano.hsp plug-in calls. */
package com.hangame.hsp.auth.lnc;

import com.hangame.hsp.HSPStandIn;

import java.util.HashMap;
import java.util.Map;

/** Login configuration, from HSPStandIn.loginUrls and HSPStandIn.idpClientId. */
public final class LncInfoManager {

    private LncInfoManager() {
    }

    public static LncIdpInfo getIdpInfo(String provider) {
        return new LncIdpInfo(provider);
    }

    /** A copy of the login URLs: toastLoginUrl, emailToastLoginUrl, paycoPwdChangeUrl. */
    public static Map<String, Object> getLoginUrlMap() {
        return new HashMap<String, Object>(HSPStandIn.loginUrls);
    }

    public static String getIdpClientId() {
        return HSPStandIn.idpClientId;
    }
}
