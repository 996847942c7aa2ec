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
    /** Failure codes the plug-in's callers test for: login cancelled, and not authorised (1007). */
    private static final int CODE_LOGIN_CANCELLED = 16389;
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
        HSPStandIn.SnsAccount account = linkedAccount();
        final Map<String, Object> data = (account != null) ? new HashMap<String, Object>() : null;
        if (account != null) data.put("nickname", account.name);
        final HSPResult result = (account != null) ? HSPResult.getSuccessResult("verifyAuthentication")
                : new HSPResult(CODE_NOT_AUTHORIZED, "not linked to me2day");
        HSPStandIn.post(new Runnable() { public void run() { callback.onAuthenticationVerify(data, result); } });
    }

    /** Links this device's me2day account to the signed-in member; with none, the login is cancelled. */
    public static void login(boolean showUi, final HSPMe2dayLoginCB callback) {
        HSPStandIn.Member me = HSPStandIn.signedInMember();
        HSPStandIn.SnsAccount account = HSPStandIn.snsAccounts.get(IDP);
        final HSPResult result;
        if (me == null) {
            result = new HSPResult(HSPResult.CODE_FAILURE, "not signed in");
        } else if (account == null) {
            result = new HSPResult(CODE_LOGIN_CANCELLED, "no me2day account on this device");
        } else {
            me.idpIds.put(IDP, account.id);
            result = HSPResult.getSuccessResult("login");
        }
        HSPStandIn.post(new Runnable() { public void run() { callback.onLogin(result); } });
    }

    public static void logout(final HSPMe2dayLogoutCB callback) {
        HSPStandIn.Member me = HSPStandIn.signedInMember();
        if (me != null) me.idpIds.remove(IDP);
        final HSPResult result = (me != null) ? HSPResult.getSuccessResult("logout") : new HSPResult(HSPResult.CODE_FAILURE, "not signed in");
        HSPStandIn.post(new Runnable() { public void run() { callback.onLogout(result); } });
    }

    /** The name of this device's account or one of its friends. */
    public static void requestUserName(String id, final HSPMe2dayRequestUserNameCB callback) {
        HSPStandIn.SnsAccount account = find(id);
        final String name = (account != null) ? account.name : null;
        final HSPResult result = (account != null) ? HSPResult.getSuccessResult("requestUserName")
                : new HSPResult(HSPResult.CODE_FAILURE, "unknown me2day id " + id);
        HSPStandIn.post(new Runnable() { public void run() { callback.onUserNameReceive(name, result); } });
    }

    /** A page of the linked account's friends: ids, names and image URLs side by side. */
    public static void requestFriendInfos(int offset, int count, final HSPMe2dayRequestFriendInfosCB callback) {
        HSPStandIn.SnsAccount account = linkedAccount();
        final List<String> ids = new ArrayList<String>();
        final List<String> names = new ArrayList<String>();
        final List<String> imageUrls = new ArrayList<String>();
        final HSPResult result;
        if (account == null) {
            result = new HSPResult(CODE_NOT_AUTHORIZED, "not linked to me2day");
        } else {
            int from = Math.min(Math.max(offset, 0), account.friends.size());
            int to = Math.min(from + Math.max(count, 0), account.friends.size());
            for (HSPStandIn.SnsAccount friend : account.friends.subList(from, to)) {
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
        if (linkedAccount() == null) {
            result = new HSPResult(CODE_NOT_AUTHORIZED, "not linked to me2day");
        } else {
            HSPStandIn.outbox.add("me2day " + text);
            result = HSPResult.getSuccessResult("feed");
        }
        HSPStandIn.post(new Runnable() { public void run() { callback.onFeed(result); } });
    }

    private static HSPStandIn.SnsAccount linkedAccount() {
        HSPStandIn.Member me = HSPStandIn.signedInMember();
        HSPStandIn.SnsAccount account = HSPStandIn.snsAccounts.get(IDP);
        return (me != null && account != null && account.id.equals(me.idpIds.get(IDP))) ? account : null;
    }

    private static HSPStandIn.SnsAccount find(String id) {
        HSPStandIn.SnsAccount account = HSPStandIn.snsAccounts.get(IDP);
        if (account == null || id == null) return null;
        if (account.id.equals(id)) return account;
        for (HSPStandIn.SnsAccount friend : account.friends) {
            if (friend.id.equals(id)) return friend;
        }
        return null;
    }
}
