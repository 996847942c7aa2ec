/* Stand-in for the HSP SDK (com.hangame.hsp, not served by any registry): only the members the
 * com.obdano.hsp plug-in calls. */
package com.hangame.hsp.auth.login;

import android.app.Activity;

import com.hangame.hsp.HSPResult;
import com.hangame.hsp.HSPStandIn;
import com.hangame.hsp.ui.HSPUiFactory;
import com.hangame.hsp.ui.HSPUiLauncher;
import com.hangame.hsp.ui.HSPUiUri;

/** The login flow behind LoginService.login. */
public final class HSPSilosService {

    /** Failure code of silosLogin when the member has to log in on the welcome screen. */
    private static final int CODE_LOGIN_REQUIRED = 1;

    private HSPSilosService() {
    }

    /**
     * Success when a member is signed in. Otherwise, an automatic login (manualLogin false) signs in
     * this device's member when the device has one. Else the welcome screen auth.welcome is opened
     * (with the device member's nickname, if any) and a failure is answered: the login now
     * happens on that screen.
     */
    public static HSPResult silosLogin(Activity activity, boolean manualLogin) {
        if (HSPStandIn.signedInMember() != null) {
            return HSPResult.getSuccessResult("silosLogin");
        }
        HSPStandIn.Member device = HSPStandIn.member(HSPStandIn.deviceMemberNo);
        if (device != null && !manualLogin) {
            HSPStandIn.signIn(device.memberNo, "device");
            return HSPResult.getSuccessResult("silosLogin");
        }
        HSPUiUri uri = HSPUiFactory.getUiUri("auth.welcome");
        if (device != null) uri.setParameter("nickname", device.nickname);
        HSPUiLauncher.getInstance().launch(uri);
        return new HSPResult(CODE_LOGIN_REQUIRED, "not signed in: login on auth.welcome");
    }

    /** The signed-in member's session token; null when signed out. */
    public static String getExtraData() {
        return HSPStandIn.sessionToken;
    }

    /** How the signed-in member logged in: "device", or the OAuth provider ("hangame", "neid"). */
    public static String getMemberIDType() {
        return HSPStandIn.memberIdType;
    }
}
