/* Stand-in for the HSP SDK (com.hangame.hsp, not served by any registry): only the members the
 * com.obdano.hsp plug-in calls, plus getLoginService for the stand-in itself. */
package com.hangame.hsp.auth.login;

import android.app.Activity;

import com.hangame.hsp.HSPResult;
import com.hangame.hsp.core.HSPResHandler;

/** The login service a plug-in installs; HSPCore.logout goes through it. */
public abstract class LoginService {

    /** How an app login is made (the plug-in only names the type; appLogin is not supported there). */
    public static final class HSPAuthType {
        private HSPAuthType() {
        }
    }

    private static LoginService sLoginService = null;

    public static void setLoginService(LoginService service) {
        sLoginService = service;
    }

    /** The installed service, or null. */
    public static LoginService getLoginService() {
        return sLoginService;
    }

    public abstract HSPResult login(Activity activity, boolean manualLogin);

    public abstract void appLogin(Activity activity, HSPAuthType authType, HSPResHandler handler);

    public abstract HSPResult logout();

    public abstract String getUserId();
}
