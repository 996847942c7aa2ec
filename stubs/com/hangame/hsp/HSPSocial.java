/* Stand-in for the HSP SDK (com.hangame.hsp, not served by any registry): only the members the
 * com.obdano.hsp plug-in calls. */
package com.hangame.hsp;

import com.hangame.hsp.HSPDetailedProfile.HSPIDPCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Follows, blocks and member searches of the signed-in member, answered from and stored in
 * {@link HSPStandIn}. Every call fails when nobody is signed in.
 */
public final class HSPSocial {

    public interface HSPQueryFollowingMembersCB {
        void onMembersReceive(List<Long> memberNos, HSPResult result);
    }

    public interface HSPQueryFollowersCB {
        void onMembersReceive(List<Long> memberNos, HSPResult result);
    }

    public interface HSPQueryBlockingMembersCB {
        void onMembersReceive(List<Long> memberNos, HSPResult result);
    }

    public interface HSPQueryMembersRecommendedCB {
        void onMembersReceive(List<Long> memberNos, HSPResult result);
    }

    public interface HSPQueryMembersWithNicknameCB {
        void onMembersReceive(List<Long> memberNos, HSPResult result);
    }

    public interface HSPQueryFollowingMemberCountCB {
        void onMemberCountReceive(int count, HSPResult result);
    }

    public interface HSPQueryBlockingMemberCountCB {
        void onMemberCountReceive(int count, HSPResult result);
    }

    public interface HSPQueryFollowingMemberIDsCB {
        void onMemberIDsReceive(List<Long> memberNos, List<String> idpIds, HSPResult result);
    }

    public interface HSPQueryMembersWithPhoneNoCB {
        void onMembersReceive(Map<String, Long> memberNos, HSPResult result);
    }

    public interface HSPFollowMembersCB {
        void onMembersFollow(List<Long> memberNos, HSPResult result);
    }

    public interface HSPBlockMembersCB {
        void onMembersBlock(List<Long> memberNos, HSPResult result);
    }

    public interface HSPUnblockMembersCB {
        void onMembersUnblock(HSPResult result);
    }

    public interface HSPSendRecommendingSMSCB {
        void onSMSSend(HSPResult result);
    }

    public interface HSPSendRecommendingEmailCB {
        void onEmailSend(HSPResult result);
    }

    private HSPSocial() {
    }

    /** The members the signed-in member follows, in the order followed. */
    public static void queryFollowingMembers(int offset, int count, final HSPQueryFollowingMembersCB callback) {
        HSPStandIn.Member me = HSPStandIn.signedInMember();
        final List<Long> page = (me != null) ? HSPStandIn.page(me.follows, offset, count) : null;
        final HSPResult result = result(me, "queryFollowingMembers");
        HSPStandIn.post(new Runnable() { public void run() { callback.onMembersReceive(page, result); } });
    }

    /** The members who follow the signed-in member. */
    public static void queryFollowers(int offset, int count, final HSPQueryFollowersCB callback) {
        HSPStandIn.Member me = HSPStandIn.signedInMember();
        List<Long> followers = new ArrayList<Long>();
        if (me != null) {
            for (HSPStandIn.Member member : HSPStandIn.members.values()) {
                if (member.follows.contains(me.memberNo)) followers.add(member.memberNo);
            }
        }
        final List<Long> page = (me != null) ? HSPStandIn.page(followers, offset, count) : null;
        final HSPResult result = result(me, "queryFollowers");
        HSPStandIn.post(new Runnable() { public void run() { callback.onMembersReceive(page, result); } });
    }

    public static void queryBlockingMembers(int offset, int count, final HSPQueryBlockingMembersCB callback) {
        HSPStandIn.Member me = HSPStandIn.signedInMember();
        final List<Long> page = (me != null) ? HSPStandIn.page(me.blocks, offset, count) : null;
        final HSPResult result = result(me, "queryBlockingMembers");
        HSPStandIn.post(new Runnable() { public void run() { callback.onMembersReceive(page, result); } });
    }

    /** Members whose recent game is that game, other than the signed-in member and those it follows or blocks. */
    public static void queryMembersRecommended(int gameNo, int offset, int count, final HSPQueryMembersRecommendedCB callback) {
        HSPStandIn.Member me = HSPStandIn.signedInMember();
        List<Long> recommended = new ArrayList<Long>();
        if (me != null) {
            for (HSPStandIn.Member member : HSPStandIn.members.values()) {
                if (member.recentGameNo == gameNo && member != me
                        && !me.follows.contains(member.memberNo) && !me.blocks.contains(member.memberNo)) {
                    recommended.add(member.memberNo);
                }
            }
        }
        final List<Long> page = (me != null) ? HSPStandIn.page(recommended, offset, count) : null;
        final HSPResult result = result(me, "queryMembersRecommended");
        HSPStandIn.post(new Runnable() { public void run() { callback.onMembersReceive(page, result); } });
    }

    /** Other members whose nickname contains the text (ignoring case); no match gives an empty list. */
    public static void queryMembersWithNickname(String nickname, int offset, int count, final HSPQueryMembersWithNicknameCB callback) {
        HSPStandIn.Member me = HSPStandIn.signedInMember();
        List<Long> found = new ArrayList<Long>();
        String text = (nickname != null) ? nickname.toLowerCase(Locale.ROOT) : "";
        if (me != null) {
            for (HSPStandIn.Member member : HSPStandIn.members.values()) {
                if (member != me && member.nickname != null && member.nickname.toLowerCase(Locale.ROOT).contains(text)) {
                    found.add(member.memberNo);
                }
            }
        }
        final List<Long> page = (me != null) ? HSPStandIn.page(found, offset, count) : null;
        final HSPResult result = result(me, "queryMembersWithNickname");
        HSPStandIn.post(new Runnable() { public void run() { callback.onMembersReceive(page, result); } });
    }

    public static void queryFollowingMemberCount(final HSPQueryFollowingMemberCountCB callback) {
        HSPStandIn.Member me = HSPStandIn.signedInMember();
        final int count = (me != null) ? me.follows.size() : 0;
        final HSPResult result = result(me, "queryFollowingMemberCount");
        HSPStandIn.post(new Runnable() { public void run() { callback.onMemberCountReceive(count, result); } });
    }

    public static void queryBlockingMemberCount(final HSPQueryBlockingMemberCountCB callback) {
        HSPStandIn.Member me = HSPStandIn.signedInMember();
        final int count = (me != null) ? me.blocks.size() : 0;
        final HSPResult result = result(me, "queryBlockingMemberCount");
        HSPStandIn.post(new Runnable() { public void run() { callback.onMemberCountReceive(count, result); } });
    }

    /** The followed members that have an id on that SNS, with those ids (side by side). */
    public static void queryFollowingMemberIDs(HSPIDPCode idp, int offset, int count, final HSPQueryFollowingMemberIDsCB callback) {
        HSPStandIn.Member me = HSPStandIn.signedInMember();
        final List<Long> memberNos = new ArrayList<Long>();
        final List<String> ids = new ArrayList<String>();
        if (me != null) {
            for (Long memberNo : HSPStandIn.page(me.follows, offset, count)) {
                HSPStandIn.Member member = HSPStandIn.members.get(memberNo);
                String id = (member != null) ? member.idpIds.get(idp) : null;
                if (id != null) {
                    memberNos.add(memberNo);
                    ids.add(id);
                }
            }
        }
        final HSPResult result = result(me, "queryFollowingMemberIDs");
        HSPStandIn.post(new Runnable() { public void run() { callback.onMemberIDsReceive(memberNos, ids, result); } });
    }

    /** phone number -&gt; member number, for the members among memberNos whose phone number is among phoneNos. */
    public static void queryMembersWithPhoneNo(List<String> phoneNos, List<Long> memberNos, final HSPQueryMembersWithPhoneNoCB callback) {
        HSPStandIn.Member me = HSPStandIn.signedInMember();
        final Map<String, Long> found = new HashMap<String, Long>();
        if (me != null) {
            for (Long memberNo : memberNos) {
                HSPStandIn.Member member = HSPStandIn.members.get(memberNo);
                if (member != null && member.phoneNo != null && phoneNos.contains(member.phoneNo)) {
                    found.put(member.phoneNo, memberNo);
                }
            }
        }
        final HSPResult result = result(me, "queryMembersWithPhoneNo");
        HSPStandIn.post(new Runnable() { public void run() { callback.onMembersReceive(found, result); } });
    }

    /** Follows the known members (not oneself), ending any block of them; answers those followed. */
    public static void followMembers(List<Long> memberNos, final HSPFollowMembersCB callback) {
        HSPStandIn.Member me = HSPStandIn.signedInMember();
        final List<Long> followed = others(me, memberNos);
        for (Long memberNo : followed) HSPStandIn.follow(me.memberNo, memberNo);
        final HSPResult result = result(me, "followMembers");
        HSPStandIn.post(new Runnable() { public void run() { callback.onMembersFollow(followed, result); } });
    }

    /** Blocks the known members (not oneself), ending any follow of them; answers those blocked. */
    public static void blockMembers(List<Long> memberNos, final HSPBlockMembersCB callback) {
        HSPStandIn.Member me = HSPStandIn.signedInMember();
        final List<Long> blocked = others(me, memberNos);
        for (Long memberNo : blocked) HSPStandIn.block(me.memberNo, memberNo);
        final HSPResult result = result(me, "blockMembers");
        HSPStandIn.post(new Runnable() { public void run() { callback.onMembersBlock(blocked, result); } });
    }

    public static void unblockMembers(List<Long> memberNos, final HSPUnblockMembersCB callback) {
        HSPStandIn.Member me = HSPStandIn.signedInMember();
        if (me != null) me.blocks.removeAll(memberNos);
        final HSPResult result = result(me, "unblockMembers");
        HSPStandIn.post(new Runnable() { public void run() { callback.onMembersUnblock(result); } });
    }

    /** Writes "sms &lt;to&gt; &lt;name&gt;" to the outbox; a receiver number that is not a phone number fails (61444). */
    public static void sendRecommendingSMS(String myPhoneNo, String toPhoneNo, String toName, final HSPSendRecommendingSMSCB callback) {
        HSPStandIn.Member me = HSPStandIn.signedInMember();
        final HSPResult result;
        if (me == null) {
            result = result(me, "sendRecommendingSMS");
        } else if (!HSPStandIn.isPhoneNo(toPhoneNo)) {
            result = new HSPResult(HSPStandIn.CODE_WRONG_PHONE_NUMBER, "wrong phone number");
        } else {
            HSPStandIn.outbox.add("sms " + toPhoneNo + " " + toName);
            result = HSPResult.getSuccessResult("sendRecommendingSMS");
        }
        HSPStandIn.post(new Runnable() { public void run() { callback.onSMSSend(result); } });
    }

    /** Writes "email &lt;to&gt;" to the outbox. */
    public static void sendRecommendingEmail(String from, String to, final HSPSendRecommendingEmailCB callback) {
        HSPStandIn.Member me = HSPStandIn.signedInMember();
        if (me != null) HSPStandIn.outbox.add("email " + to);
        final HSPResult result = result(me, "sendRecommendingEmail");
        HSPStandIn.post(new Runnable() { public void run() { callback.onEmailSend(result); } });
    }

    /** The known members among memberNos other than me; none when nobody is signed in. */
    private static List<Long> others(HSPStandIn.Member me, List<Long> memberNos) {
        List<Long> others = new ArrayList<Long>();
        if (me == null) return others;
        for (Long memberNo : memberNos) {
            if (memberNo != me.memberNo && HSPStandIn.members.containsKey(memberNo)) others.add(memberNo);
        }
        return others;
    }

    private static HSPResult result(HSPStandIn.Member me, String call) {
        return (me != null) ? HSPResult.getSuccessResult(call) : HSPStandIn.notSignedIn();
    }
}
