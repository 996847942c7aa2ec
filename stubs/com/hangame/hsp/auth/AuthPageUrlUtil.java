/* Stand-in for the HSP SDK (com.hangame.hsp, not served by any registry): only the members the
 * com.obdano.hsp plug-in calls. */
package com.hangame.hsp.auth;

import com.hangame.hsp.HSPStandIn;
import com.hangame.hsp.auth.lnc.LncInfoManager;

public final class AuthPageUrlUtil {

    private AuthPageUrlUtil() {
    }

    /** The Hangame login page: toastLoginUrl + "login.nhn" with the client id. */
    public static String getLoginPageUrl() {
        return HSPStandIn.loginUrls.get("toastLoginUrl") + "login.nhn?clientId=" + LncInfoManager.getIdpClientId();
    }
}
