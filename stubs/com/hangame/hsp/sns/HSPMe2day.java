/* Stand-in for the HSP SDK (com.hangame.hsp, not served by any registry): only the members the
 * com.obdano.hsp plug-in calls. */
package com.hangame.hsp.sns;

import com.hangame.hsp.HSPDetailedProfile.HSPIDPCode;
import com.hangame.hsp.HSPResult;
import com.hangame.hsp.HSPStandIn;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * me2day for the signed-in member. login links this device's me2day account
 * (HSPStandIn.snsAccounts) to the member; its friends are that account's friends.
 */
public final class HSPMe2day {

    private static final HSPIDPCode IDP = HSPIDPCode.HSP_IDP_ME2DAY;
    /** Failure code the plug-in's callers test for: not authorised (1007). */
    private static final int CODE_NOT_AUTHORIZED = 1007;

    public interface HSPMe2dayVerifyAuthenticationCB {
        void onAuthenticationVerify(Map<String, Object> data, HSPResult result);
    }

    public interface HSPMe2dayLoginCB {
        void onLogin(HSPResult result);
    }

    public interface HSPMe2dayLogoutCB {
        void onLogout(HSPResult result);
    }

    public interface HSPMe2dayRequestUserNameCB {
        void onUserNameReceive(String name, HSPResult result);
    }

    public interface HSPMe2dayRequestFriendInfosCB {
        void onFriendInfosReceive(List<String> ids, List<String> names, List<String> imageUrls, HSPResult result);
    }

    public interface HSPMe2dayFeedCB {
        void onFeed(HSPResult result);
    }

    private HSPMe2day() {
    }

    /** Succeeds with "nickname" when the signed-in member is linked to me2day. */
    public static void verifyAuthentication(final HSPMe2dayVerifyAuthenticationCB callback) {
        HSPStandIn.SnsAccount account = HSPStandIn.linkedSnsAccount(IDP);
        final Map<String, Object> data = (account != null) ? new HashMap<String, Object>() : null;
        if (account != null) data.put("nickname", account.name);
        final HSPResult result = (account != null) ? HSPResult.getSuccessResult("verifyAuthentication")
                : new HSPResult(CODE_NOT_AUTHORIZED, "not linked to me2day");
        HSPStandIn.post(new Runnable() { public void run() { callback.onAuthenticationVerify(data, result); } });
    }

    /** Links this device's me2day account to the signed-in member; with none, the login is cancelled. */
    public static void login(boolean showUi, final HSPMe2dayLoginCB callback) {
        final HSPResult result = HSPStandIn.snsLogin(IDP, "me2day");
        HSPStandIn.post(new Runnable() { public void run() { callback.onLogin(result); } });
    }

    public static void logout(final HSPMe2dayLogoutCB callback) {
        final HSPResult result = HSPStandIn.snsLogout(IDP);
        HSPStandIn.post(new Runnable() { public void run() { callback.onLogout(result); } });
    }

    /** The name of this device's account or one of its friends. */
    public static void requestUserName(String id, final HSPMe2dayRequestUserNameCB callback) {
        HSPStandIn.SnsAccount account = HSPStandIn.snsAccount(IDP, id);
        final String name = (account != null) ? account.name : null;
        final HSPResult result = (account != null) ? HSPResult.getSuccessResult("requestUserName")
                : new HSPResult(HSPResult.CODE_FAILURE, "unknown me2day id " + id);
        HSPStandIn.post(new Runnable() { public void run() { callback.onUserNameReceive(name, result); } });
    }

    /** A page of the linked account's friends: ids, names and image URLs side by side. */
    public static void requestFriendInfos(int offset, int count, final HSPMe2dayRequestFriendInfosCB callback) {
        HSPStandIn.SnsAccount account = HSPStandIn.linkedSnsAccount(IDP);
        final List<String> ids = new ArrayList<String>();
        final List<String> names = new ArrayList<String>();
        final List<String> imageUrls = new ArrayList<String>();
        final HSPResult result;
        if (account == null) {
            result = new HSPResult(CODE_NOT_AUTHORIZED, "not linked to me2day");
        } else {
            for (HSPStandIn.SnsAccount friend : HSPStandIn.page(account.friends, offset, count)) {
                ids.add(friend.id);
                names.add(friend.name);
                imageUrls.add(friend.imageUrl);
            }
            result = HSPResult.getSuccessResult("requestFriendInfos");
        }
        HSPStandIn.post(new Runnable() { public void run() { callback.onFriendInfosReceive(ids, names, imageUrls, result); } });
    }

    /** Posts the text (written to the outbox as "me2day &lt;text&gt;"); needs a linked account (else 1007). */
    public static void feed(boolean showUi, String text, final HSPMe2dayFeedCB callback) {
        final HSPResult result;
        if (HSPStandIn.linkedSnsAccount(IDP) == null) {
            result = new HSPResult(CODE_NOT_AUTHORIZED, "not linked to me2day");
        } else {
            HSPStandIn.outbox.add("me2day " + text);
            result = HSPResult.getSuccessResult("feed");
        }
        HSPStandIn.post(new Runnable() { public void run() { callback.onFeed(result); } });
    }
}
