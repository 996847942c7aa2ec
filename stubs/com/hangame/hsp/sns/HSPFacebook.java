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
    /** Failure code the plug-in's callers test for: login cancelled. */
    private static final int CODE_LOGIN_CANCELLED = 16389;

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
        HSPStandIn.Member me = HSPStandIn.signedInMember();
        HSPStandIn.SnsAccount account = HSPStandIn.snsAccounts.get(IDP);
        final boolean linked = (me != null && account != null && account.id.equals(me.idpIds.get(IDP)));
        final Map<String, Object> data = linked ? new HashMap<String, Object>() : null;
        if (linked) data.put("name", account.name);
        final HSPResult result = linked ? HSPResult.getSuccessResult("verifyAuthentication")
                : new HSPResult(HSPResult.CODE_FAILURE, "not linked to Facebook");
        HSPStandIn.post(new Runnable() { public void run() { callback.onAuthenticationVerify(data, result); } });
    }

    /** Links this device's Facebook account to the signed-in member; with none, the login is cancelled. */
    public static void login(boolean showUi, final HSPFacebookLoginCB callback) {
        HSPStandIn.Member me = HSPStandIn.signedInMember();
        HSPStandIn.SnsAccount account = HSPStandIn.snsAccounts.get(IDP);
        final HSPResult result;
        if (me == null) {
            result = new HSPResult(HSPResult.CODE_FAILURE, "not signed in");
        } else if (account == null) {
            result = new HSPResult(CODE_LOGIN_CANCELLED, "no Facebook account on this device");
        } else {
            me.idpIds.put(IDP, account.id);
            result = HSPResult.getSuccessResult("login");
        }
        HSPStandIn.post(new Runnable() { public void run() { callback.onLogin(result); } });
    }

    public static void logout(final HSPFacebookLogoutCB callback) {
        HSPStandIn.Member me = HSPStandIn.signedInMember();
        if (me != null) me.idpIds.remove(IDP);
        final HSPResult result = (me != null) ? HSPResult.getSuccessResult("logout") : new HSPResult(HSPResult.CODE_FAILURE, "not signed in");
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
