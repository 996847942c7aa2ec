/* Stand-in for the HSP SDK (com.hangame.hsp, not served by any registry): only the members the
 * com.obdano.hsp plug-in calls. */
package com.hangame.hsp.sns;

import com.hangame.hsp.HSPDetailedProfile.HSPIDPCode;
import com.hangame.hsp.HSPResult;
import com.hangame.hsp.HSPStandIn;

import java.util.HashMap;
import java.util.Map;

/** Facebook for the signed-in member: login links this device's Facebook account (HSPStandIn.snsAccounts). */
public final class HSPFacebook {

    private static final HSPIDPCode IDP = HSPIDPCode.HSP_IDP_FACEBOOK;

    public interface HSPFacebookVerifyAuthenticationCB {
        void onAuthenticationVerify(Map<String, Object> data, HSPResult result);
    }

    public interface HSPFacebookLoginCB {
        void onLogin(HSPResult result);
    }

    public interface HSPFacebookLogoutCB {
        void onLogout(HSPResult result);
    }

    public interface HSPFacebookRequestUserNameCB {
        void onUserNameReceive(String name, HSPResult result);
    }

    private HSPFacebook() {
    }

    /** Succeeds with "name" when the signed-in member is linked to Facebook. */
    public static void verifyAuthentication(final HSPFacebookVerifyAuthenticationCB callback) {
        HSPStandIn.SnsAccount account = HSPStandIn.linkedSnsAccount(IDP);
        final Map<String, Object> data = (account != null) ? new HashMap<String, Object>() : null;
        if (account != null) data.put("name", account.name);
        final HSPResult result = (account != null) ? HSPResult.getSuccessResult("verifyAuthentication")
                : new HSPResult(HSPResult.CODE_FAILURE, "not linked to Facebook");
        HSPStandIn.post(new Runnable() { public void run() { callback.onAuthenticationVerify(data, result); } });
    }

    /** Links this device's Facebook account to the signed-in member; with none, the login is cancelled. */
    public static void login(boolean showUi, final HSPFacebookLoginCB callback) {
        final HSPResult result = HSPStandIn.snsLogin(IDP, "Facebook");
        HSPStandIn.post(new Runnable() { public void run() { callback.onLogin(result); } });
    }

    public static void logout(final HSPFacebookLogoutCB callback) {
        final HSPResult result = HSPStandIn.snsLogout(IDP);
        HSPStandIn.post(new Runnable() { public void run() { callback.onLogout(result); } });
    }

    /** The name of this device's Facebook account when it has that id. */
    public static void requestUserName(String id, final HSPFacebookRequestUserNameCB callback) {
        HSPStandIn.SnsAccount account = HSPStandIn.snsAccounts.get(IDP);
        final boolean found = (account != null && account.id.equals(id));
        final String name = found ? account.name : null;
        final HSPResult result = found ? HSPResult.getSuccessResult("requestUserName")
                : new HSPResult(HSPResult.CODE_FAILURE, "unknown Facebook id " + id);
        HSPStandIn.post(new Runnable() { public void run() { callback.onUserNameReceive(name, result); } });
    }
}
