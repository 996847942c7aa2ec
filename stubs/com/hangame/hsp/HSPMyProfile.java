/* Stand-in for the HSP SDK (com.hangame.hsp, not served by any registry): only the members the
 * com.obdano.hsp plug-in calls. */
package com.hangame.hsp;

import android.graphics.Bitmap;

import com.hangame.hsp.HSPDetailedProfile.HSPPunishmentType;
import com.hangame.hsp.util.StringUtil;

import java.util.Date;
import java.util.Random;

/**
 * The signed-in member's own profile, with the calls that change it. Each change is stored on the
 * member in {@link HSPStandIn} before the callback answers.
 */
public final class HSPMyProfile extends HSPProfile {

    /** Byte limits of the nickname and today-words (as StringUtil.getTextByteLength counts). */
    private static final int NICKNAME_MAX_BYTES = 21;
    private static final int TODAYWORDS_MAX_BYTES = 30;
    /** Failure codes the plug-in's callers test for. */
    private static final int CODE_NICKNAME_TOO_LONG = 131086;
    private static final int CODE_TODAYWORDS_TOO_LONG = 131087;
    private static final int CODE_TODAYWORDS_PUNISHED = 131101;

    private static final Random sRandom = new Random();

    public interface HSPLoadMyProfileCB {
        void onMyProfileLoad(HSPMyProfile profile, HSPResult result);
    }

    public interface HSPReportNicknameCB {
        void onReport(HSPResult result);
    }

    public interface HSPReportTodayWordsCB {
        void onReport(HSPResult result);
    }

    public interface HSPReportPhoneNoCB {
        void onReport(HSPResult result);
    }

    public interface HSPRequestCertificationNoCB {
        void onReport(HSPResult result);
    }

    public interface HSPConfirmToUseAddressbookCB {
        void onConfirm(HSPResult result);
    }

    public interface HSPConfirmToExposeOnlineCB {
        void onConfirm(HSPResult result);
    }

    public interface HSPReportProfileImageCB {
        void onReport(HSPResult result);
    }

    public interface HSPDeleteProfileImageCB {
        void onDelete(HSPResult result);
    }

    HSPMyProfile(long memberNo) {
        super(memberNo);
    }

    /** The signed-in member's profile; fails when nobody is signed in. */
    public static void loadMyProfile(final HSPLoadMyProfileCB callback) {
        HSPStandIn.Member me = HSPStandIn.signedInMember();
        final HSPMyProfile profile = (me != null) ? new HSPMyProfile(me.memberNo) : null;
        final HSPResult result = (me != null) ? HSPResult.getSuccessResult("loadMyProfile") : HSPStandIn.notSignedIn();
        HSPStandIn.post(new Runnable() { public void run() { callback.onMyProfileLoad(profile, result); } });
    }

    public String getHangameID() {
        HSPStandIn.Member member = member();
        return (member != null) ? member.hangameId : null;
    }

    public String getPhoneNo() {
        HSPStandIn.Member member = member();
        return (member != null) ? member.phoneNo : null;
    }

    public boolean useAddressBook() {
        HSPStandIn.Member member = member();
        return member != null && member.useAddressBook;
    }

    public HSPDetailedProfile getDetailedProfile() {
        return (member() != null) ? new HSPDetailedProfile(getMemberNo()) : null;
    }

    /** Saves the nickname; longer than 21 bytes fails (131086). */
    public void reportNickname(String nickname, final HSPReportNicknameCB callback) {
        HSPStandIn.Member member = member();
        final HSPResult result;
        if (member == null) {
            result = HSPStandIn.notSignedIn();
        } else if (StringUtil.getTextByteLength(nickname) > NICKNAME_MAX_BYTES) {
            result = new HSPResult(CODE_NICKNAME_TOO_LONG, "nickname longer than " + NICKNAME_MAX_BYTES + " bytes");
        } else {
            member.nickname = nickname;
            result = HSPResult.getSuccessResult("reportNickname");
        }
        HSPStandIn.post(new Runnable() { public void run() { callback.onReport(result); } });
    }

    /** Saves the today-words; longer than 30 bytes fails (131087), as does a running punishment (131101). */
    public void reportTodayWords(String todayWords, final HSPReportTodayWordsCB callback) {
        HSPStandIn.Member member = member();
        final HSPResult result;
        if (member == null) {
            result = HSPStandIn.notSignedIn();
        } else if (isPunished(member, HSPPunishmentType.HSP_PUNISHTYPE_TODAYWORDS)) {
            result = new HSPResult(CODE_TODAYWORDS_PUNISHED, "today-words punished");
        } else if (StringUtil.getTextByteLength(todayWords) > TODAYWORDS_MAX_BYTES) {
            result = new HSPResult(CODE_TODAYWORDS_TOO_LONG, "today-words longer than " + TODAYWORDS_MAX_BYTES + " bytes");
        } else {
            member.todayWords = todayWords;
            result = HSPResult.getSuccessResult("reportTodayWords");
        }
        HSPStandIn.post(new Runnable() { public void run() { callback.onReport(result); } });
    }

    /**
     * "Sends" a four-digit certification number to the phone: it is kept in
     * HSPStandIn.certificationNo and written to the outbox. A number that is not 10 or 11 digits
     * fails (61444).
     */
    public void requestCertificationNo(String phoneNo, final HSPRequestCertificationNoCB callback) {
        final HSPResult result;
        if (member() == null) {
            result = HSPStandIn.notSignedIn();
        } else if (!HSPStandIn.isPhoneNo(phoneNo)) {
            result = new HSPResult(HSPStandIn.CODE_WRONG_PHONE_NUMBER, "wrong phone number");
        } else {
            HSPStandIn.certificationPhoneNo = phoneNo.replace("-", "");
            HSPStandIn.certificationNo = 1000 + sRandom.nextInt(9000);
            HSPStandIn.outbox.add("certification " + HSPStandIn.certificationPhoneNo + " " + HSPStandIn.certificationNo);
            result = HSPResult.getSuccessResult("requestCertificationNo");
        }
        HSPStandIn.post(new Runnable() { public void run() { callback.onReport(result); } });
    }

    /** With the number sent by requestCertificationNo, saves that phone number as the member's. */
    public void reportPhoneNo(int certificationNo, final HSPReportPhoneNoCB callback) {
        HSPStandIn.Member member = member();
        final HSPResult result;
        if (member == null) {
            result = HSPStandIn.notSignedIn();
        } else if (HSPStandIn.certificationPhoneNo == null || certificationNo != HSPStandIn.certificationNo) {
            result = new HSPResult(HSPResult.CODE_FAILURE, "certification number does not match");
        } else {
            member.phoneNo = HSPStandIn.certificationPhoneNo;
            HSPStandIn.certificationPhoneNo = null;
            result = HSPResult.getSuccessResult("reportPhoneNo");
        }
        HSPStandIn.post(new Runnable() { public void run() { callback.onReport(result); } });
    }

    public void confirmToUseAddressbook(boolean use, final HSPConfirmToUseAddressbookCB callback) {
        HSPStandIn.Member member = member();
        if (member != null) member.useAddressBook = use;
        final HSPResult result = (member != null) ? HSPResult.getSuccessResult("confirmToUseAddressbook") : HSPStandIn.notSignedIn();
        HSPStandIn.post(new Runnable() { public void run() { callback.onConfirm(result); } });
    }

    public void confirmToExposeOnline(boolean expose, final HSPConfirmToExposeOnlineCB callback) {
        HSPStandIn.Member member = member();
        if (member != null) member.onlineExposed = expose;
        final HSPResult result = (member != null) ? HSPResult.getSuccessResult("confirmToExposeOnline") : HSPStandIn.notSignedIn();
        HSPStandIn.post(new Runnable() { public void run() { callback.onConfirm(result); } });
    }

    /** Uploads the image as the member's profile image; downloads then answer it. */
    public void reportProfileImage(Bitmap image, final HSPReportProfileImageCB callback) {
        HSPStandIn.Member member = member();
        if (member != null) {
            member.profileImage = image;
            member.profileImageUrl = "hsp://profileimage/" + member.memberNo;
        }
        final HSPResult result = (member != null) ? HSPResult.getSuccessResult("reportProfileImage") : HSPStandIn.notSignedIn();
        HSPStandIn.post(new Runnable() { public void run() { callback.onReport(result); } });
    }

    public void deleteProfileImage(final HSPDeleteProfileImageCB callback) {
        HSPStandIn.Member member = member();
        if (member != null) {
            member.profileImageUrl = null;
            member.profileImage = null;
        }
        final HSPResult result = (member != null) ? HSPResult.getSuccessResult("deleteProfileImage") : HSPStandIn.notSignedIn();
        HSPStandIn.post(new Runnable() { public void run() { callback.onDelete(result); } });
    }

    private static boolean isPunished(HSPStandIn.Member member, HSPPunishmentType type) {
        Integer count = member.punishmentCount.get(type);
        Date end = member.punishmentEndDate.get(type);
        return count != null && count > 0 && (end == null || end.after(new Date()));
    }
}
