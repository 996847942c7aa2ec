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
 * Twitter for the signed-in member. login links this device's Twitter account
 * (HSPStandIn.snsAccounts) to the member; its friends are that account's friends. Twitter ids are
 * numbers.
 */
public final class HSPTwitter {

    private static final HSPIDPCode IDP = HSPIDPCode.HSP_IDP_TWITTER;
    /** Failure code the plug-in's callers test for: not authorised (401). */
    private static final int CODE_NOT_AUTHORIZED = 401;

    public interface HSPTwitterVerifyAuthenticationCB {
        void onAuthenticationVerify(Map<String, Object> data, HSPResult result);
    }

    public interface HSPTwitterLoginCB {
        void onLogin(HSPResult result);
    }

    public interface HSPTwitterLogoutCB {
        void onLogout(HSPResult result);
    }

    public interface HSPTwitterRequestUserNameCB {
        void onUserNameReceive(String name, HSPResult result);
    }

    public interface HSPTwitterRequestFriendListCB {
        void onFriendListReceive(List<Long> friendIds, HSPResult result);
    }

    public interface HSPTwitterRequestFriendInfosCB {
        void onFriendInfosReceive(List<Long> ids, List<String> names, List<String> imageUrls, HSPResult result);
    }

    public interface HSPTwitterFeedCB {
        void onFeed(HSPResult result);
    }

    private HSPTwitter() {
    }

    /** Succeeds with "screen_name" and "id" when the signed-in member is linked to Twitter. */
    public static void verifyAuthentication(final HSPTwitterVerifyAuthenticationCB callback) {
        HSPStandIn.SnsAccount account = HSPStandIn.linkedSnsAccount(IDP);
        final Map<String, Object> data = (account != null) ? new HashMap<String, Object>() : null;
        if (account != null) {
            data.put("screen_name", account.name);
            data.put("id", account.id);
        }
        final HSPResult result = (account != null) ? HSPResult.getSuccessResult("verifyAuthentication")
                : new HSPResult(CODE_NOT_AUTHORIZED, "not linked to Twitter");
        HSPStandIn.post(new Runnable() { public void run() { callback.onAuthenticationVerify(data, result); } });
    }

    /** Links this device's Twitter account to the signed-in member; with none, the login is cancelled. */
    public static void login(boolean showUi, final HSPTwitterLoginCB callback) {
        final HSPResult result = HSPStandIn.snsLogin(IDP, "Twitter");
        HSPStandIn.post(new Runnable() { public void run() { callback.onLogin(result); } });
    }

    public static void logout(final HSPTwitterLogoutCB callback) {
        final HSPResult result = HSPStandIn.snsLogout(IDP);
        HSPStandIn.post(new Runnable() { public void run() { callback.onLogout(result); } });
    }

    /** The name of this device's account or one of its friends. */
    public static void requestUserName(String id, final HSPTwitterRequestUserNameCB callback) {
        HSPStandIn.SnsAccount account = HSPStandIn.snsAccount(IDP, id);
        final String name = (account != null) ? account.name : null;
        final HSPResult result = (account != null) ? HSPResult.getSuccessResult("requestUserName")
                : new HSPResult(HSPResult.CODE_FAILURE, "unknown Twitter id " + id);
        HSPStandIn.post(new Runnable() { public void run() { callback.onUserNameReceive(name, result); } });
    }

    /** The friends' ids of the linked account myId. */
    public static void requestFriendList(String myId, final HSPTwitterRequestFriendListCB callback) {
        HSPStandIn.SnsAccount account = HSPStandIn.linkedSnsAccount(IDP);
        final List<Long> ids = new ArrayList<Long>();
        final HSPResult result;
        if (account == null || !account.id.equals(myId)) {
            result = new HSPResult(CODE_NOT_AUTHORIZED, "not linked to Twitter as " + myId);
        } else {
            for (HSPStandIn.SnsAccount friend : account.friends) ids.add(Long.parseLong(friend.id));
            result = HSPResult.getSuccessResult("requestFriendList");
        }
        HSPStandIn.post(new Runnable() { public void run() { callback.onFriendListReceive(ids, result); } });
    }

    /** Names and image URLs of the ids, side by side with them (null where an id is unknown). */
    public static void requestFriendInfos(List<Long> ids, final HSPTwitterRequestFriendInfosCB callback) {
        final List<Long> idList = new ArrayList<Long>();
        final List<String> names = new ArrayList<String>();
        final List<String> imageUrls = new ArrayList<String>();
        for (Long id : ids) {
            HSPStandIn.SnsAccount friend = HSPStandIn.snsAccount(IDP, Long.toString(id));
            idList.add(id);
            names.add((friend != null) ? friend.name : null);
            imageUrls.add((friend != null) ? friend.imageUrl : null);
        }
        final HSPResult result = HSPResult.getSuccessResult("requestFriendInfos");
        HSPStandIn.post(new Runnable() { public void run() { callback.onFriendInfosReceive(idList, names, imageUrls, result); } });
    }

    /** Posts the text (written to the outbox as "twitter &lt;text&gt;"); needs a linked account. */
    public static void feed(boolean showUi, String text, final HSPTwitterFeedCB callback) {
        final HSPResult result;
        if (HSPStandIn.linkedSnsAccount(IDP) == null) {
            result = new HSPResult(CODE_NOT_AUTHORIZED, "not linked to Twitter");
        } else {
            HSPStandIn.outbox.add("twitter " + text);
            result = HSPResult.getSuccessResult("feed");
        }
        HSPStandIn.post(new Runnable() { public void run() { callback.onFeed(result); } });
    }
}
