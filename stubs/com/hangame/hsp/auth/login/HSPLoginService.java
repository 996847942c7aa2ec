/* Stand-in for the HSP SDK (com.hangame.hsp, not served by any registry): only the members the
 * com.obdano.hsp plug-in calls. */
package com.hangame.hsp.auth.login;

import com.hangame.hsp.HSPResult;
import com.hangame.hsp.HSPStandIn;
import com.hangame.hsp.auth.OAuthData;
import com.hangame.hsp.core.HSPResHandler;

/**
 * Sign-in into the in-memory platform (HSPStandIn). Answers are posted to the main Looper.
 */
public final class HSPLoginService {

    private HSPLoginService() {
    }

    /**
     * Signs in this device's member (HSPStandIn.deviceMemberNo); on the first device login a
     * new guest member is made and bound to the device.
     */
    public static void deviceLogin(final HSPResHandler handler) {
        HSPStandIn.Member member = HSPStandIn.member(HSPStandIn.deviceMemberNo);
        if (member == null) {
            long memberNo = nextMemberNo();
            member = HSPStandIn.addMember(memberNo, "guest" + memberNo);
            HSPStandIn.deviceMemberNo = memberNo;
        }
        HSPStandIn.signIn(member.memberNo, "device");
        answer(handler, HSPResult.getSuccessResult("deviceLogin"));
    }

    /**
     * Signs in the member whose mapped account is the OAuth data's account; an account seen for the
     * first time gets a new member. The member's ID type is the provider of the page the login was
     * made on (the OAuth data's), not the provider argument.
     */
    public static void loginByOAuth(String provider, OAuthData auth, final HSPResHandler handler) {
        String accountId = (auth != null) ? auth.getAccountId() : null;
        if (accountId == null || accountId.length() == 0) {
            answer(handler, new HSPResult(HSPResult.CODE_FAILURE, "no account in the OAuth data"));
            return;
        }
        HSPStandIn.Member member = memberWithAccount(accountId);
        if (member == null) {
            member = HSPStandIn.addMember(nextMemberNo(), accountId);
            member.hangameId = accountId;
        }
        HSPStandIn.signIn(member.memberNo, auth.getProviderName());
        answer(handler, HSPResult.getSuccessResult("loginByOAuth"));
    }

    /**
     * Maps the signed-in member to the OAuth data's account, unless another member has it already;
     * the ID type becomes the OAuth data's provider, as in loginByOAuth.
     */
    public static void mapByOAuth(String provider, OAuthData auth, final HSPResHandler handler) {
        HSPStandIn.Member me = HSPStandIn.signedInMember();
        String accountId = (auth != null) ? auth.getAccountId() : null;
        HSPStandIn.Member owner = (accountId != null) ? memberWithAccount(accountId) : null;
        if (me == null) {
            answer(handler, HSPStandIn.notSignedIn());
        } else if (accountId == null || accountId.length() == 0) {
            answer(handler, new HSPResult(HSPResult.CODE_FAILURE, "no account in the OAuth data"));
        } else if (owner != null && owner != me) {
            answer(handler, new HSPResult(HSPResult.CODE_FAILURE, "account " + accountId + " is mapped to another member"));
        } else {
            me.hangameId = accountId;
            HSPStandIn.memberIdType = auth.getProviderName();
            answer(handler, HSPResult.getSuccessResult("mapByOAuth"));
        }
    }

    /** Marks whether the last login was made on the welcome screen; the stand-in keeps no mark. */
    public static void setWelcomeLogin(boolean welcomeLogin) {
    }

    private static HSPStandIn.Member memberWithAccount(String accountId) {
        for (HSPStandIn.Member member : HSPStandIn.members.values()) {
            if (accountId.equals(member.hangameId)) return member;
        }
        return null;
    }

    private static long nextMemberNo() {
        long memberNo = 1;
        for (Long known : HSPStandIn.members.keySet()) memberNo = Math.max(memberNo, known + 1);
        return memberNo;
    }

    private static void answer(final HSPResHandler handler, final HSPResult result) {
        HSPStandIn.post(new Runnable() { public void run() { handler.onReceive(null, result, null); } });
    }
}
