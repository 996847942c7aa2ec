/* Stand-in for the HSP SDK (com.hangame.hsp, not served by any registry): only the members the
 * com.obdano.hsp plug-in calls. */
package com.hangame.hsp;

import android.graphics.Bitmap;


import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A member's public profile. It reads the member from {@link HSPStandIn} on every call, so it always
 * shows the current data; a profile of a member number the platform does not know is not valid.
 */
public class HSPProfile {

    public interface HSPLoadProfilesCB {
        void onProfilesLoad(List<HSPProfile> profiles, HSPResult result);
    }

    public interface HSPQueryCurrentGameNosCB {
        void onCurrentGameNosReceive(Map<Long, Integer> gameNos, HSPResult result);
    }

    public interface HSPDownloadProfileImageCB {
        void onProfileImageDownload(Bitmap image, HSPResult result);
    }

    public interface HSPLoadDetailedProfileCB {
        void onDetailedProfileLoad(HSPDetailedProfile detailedProfile, HSPResult result);
    }

    private final long mMemberNo;

    HSPProfile(long memberNo) {
        mMemberNo = memberNo;
    }

    HSPStandIn.Member member() {
        return HSPStandIn.members.get(mMemberNo);
    }

    /** One profile per asked number, in the same order; unknown numbers give profiles that are not valid. */
    public static void loadProfiles(List<Long> memberNos, final HSPLoadProfilesCB callback) {
        final List<HSPProfile> profiles = new ArrayList<HSPProfile>();
        for (Long memberNo : memberNos) profiles.add(new HSPProfile(memberNo));
        final HSPResult result = HSPResult.getSuccessResult("loadProfiles");
        HSPStandIn.post(new Runnable() { public void run() { callback.onProfilesLoad(profiles, result); } });
    }

    /** memberNo -&gt; the game the member is playing now (0: offline), for the known members asked. */
    public static void queryCurrentGameNos(List<Long> memberNos, final HSPQueryCurrentGameNosCB callback) {
        final Map<Long, Integer> gameNos = new HashMap<Long, Integer>();
        for (Long memberNo : memberNos) {
            HSPStandIn.Member member = HSPStandIn.members.get(memberNo);
            if (member != null) gameNos.put(memberNo, member.currentGameNo);
        }
        final HSPResult result = HSPResult.getSuccessResult("queryCurrentGameNos");
        HSPStandIn.post(new Runnable() { public void run() { callback.onCurrentGameNosReceive(gameNos, result); } });
    }

    public long getMemberNo() {
        return mMemberNo;
    }

    public String getNickname() {
        HSPStandIn.Member member = member();
        return (member != null) ? member.nickname : null;
    }

    public int getRecentPlayedGameNo() {
        HSPStandIn.Member member = member();
        return (member != null) ? member.recentGameNo : 0;
    }

    public boolean isOnlineExposed() {
        HSPStandIn.Member member = member();
        return member != null && member.onlineExposed;
    }

    public boolean isValid() {
        return member() != null;
    }

    public Date getLastLoginDate() {
        HSPStandIn.Member member = member();
        return (member != null) ? member.lastLoginDate : null;
    }

    /** The profile image's URL (the same for the thumbnail), or null when there is none. */
    public String getProfileImageURL(boolean thumbnail) {
        HSPStandIn.Member member = member();
        return (member != null) ? member.profileImageUrl : null;
    }

    /** A small image made for the URL (no network); no image (null) when the member has no profile image. */
    public void downloadProfileImage(boolean thumbnail, final HSPDownloadProfileImageCB callback) {
        final String url = getProfileImageURL(thumbnail);
        final HSPResult result = HSPResult.getSuccessResult("downloadProfileImage");
        final Bitmap uploaded = (url != null) ? member().profileImage : null;
        final Bitmap image = (uploaded != null) ? uploaded : (url != null) ? HSPUtil.makeImage(url) : null;
        HSPStandIn.post(new Runnable() { public void run() { callback.onProfileImageDownload(image, result); } });
    }

    public void loadDetailedProfile(final HSPLoadDetailedProfileCB callback) {
        final HSPDetailedProfile detailed = (member() != null) ? new HSPDetailedProfile(mMemberNo) : null;
        final HSPResult result = (detailed != null) ? HSPResult.getSuccessResult("loadDetailedProfile")
                : new HSPResult(HSPResult.CODE_FAILURE, "unknown member " + mMemberNo);
        HSPStandIn.post(new Runnable() { public void run() { callback.onDetailedProfileLoad(detailed, result); } });
    }

    @Override
    public String toString() {
        return "HSPProfile[" + mMemberNo + ", " + getNickname() + "]";
    }
}
