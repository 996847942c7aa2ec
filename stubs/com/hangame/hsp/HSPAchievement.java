/* Stand-in for the HSP SDK (com.hangame.hsp, not served by any registry): only the members the
 * com.obdano.hsp plug-in calls. */
package com.hangame.hsp;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/** One achievement of a game as seen for one member (achieved or not), from {@link HSPStandIn#achievements}. */
public final class HSPAchievement {

    public interface HSPLoadAchievementsCB {
        void onAchievementsLoad(List<HSPAchievement> achievements, int totalScore, int totalCount,
                int totalAchievedScore, int totalAchievedCount, HSPResult result);
    }

    public interface HSPDownloadAchievedIconCB {
        void onIconDownload(Bitmap icon, HSPResult result);
    }

    public interface HSPDownloadUnachievedIconCB {
        void onIconDownload(Bitmap icon, HSPResult result);
    }

    private final HSPStandIn.Achievement mAchievement;
    private final boolean mAchieved;

    private HSPAchievement(HSPStandIn.Achievement achievement, boolean achieved) {
        mAchievement = achievement;
        mAchieved = achieved;
    }

    /**
     * The game's achievements in the order added, each marked for the member, with the totals of
     * all of them and of the achieved ones. Fails for a member the platform does not know.
     */
    public static void loadAchievements(int gameNo, long memberNo, final HSPLoadAchievementsCB callback) {
        final List<HSPAchievement> list = new ArrayList<HSPAchievement>();
        int totalScore = 0;
        int achievedScore = 0;
        int achievedCount = 0;
        final HSPResult result;
        if (HSPStandIn.members.get(memberNo) == null) {
            result = new HSPResult(HSPResult.CODE_FAILURE, "unknown member " + memberNo);
        } else {
            for (HSPStandIn.Achievement achievement : HSPStandIn.achievements) {
                if (achievement.gameNo != gameNo) continue;
                boolean achieved = achievement.achievedBy.contains(memberNo);
                list.add(new HSPAchievement(achievement, achieved));
                totalScore += achievement.score;
                if (achieved) {
                    achievedScore += achievement.score;
                    achievedCount++;
                }
            }
            result = HSPResult.getSuccessResult("loadAchievements");
        }
        final int score = totalScore;
        final int count = list.size();
        final int myScore = achievedScore;
        final int myCount = achievedCount;
        HSPStandIn.post(new Runnable() { public void run() {
            callback.onAchievementsLoad(list, score, count, myScore, myCount, result);
        } });
    }

    public boolean isAchieved() {
        return mAchieved;
    }

    public String getTitle() {
        return mAchievement.title;
    }

    public String getDetail() {
        return mAchievement.detail;
    }

    public int getScore() {
        return mAchievement.score;
    }

    /** A small icon made for the achievement (no network). */
    public void downloadAchievedIcon(final HSPDownloadAchievedIconCB callback) {
        final Bitmap icon = HSPUtil.makeImage("achieved:" + mAchievement.gameNo + ":" + mAchievement.title);
        final HSPResult result = HSPResult.getSuccessResult("downloadAchievedIcon");
        HSPStandIn.post(new Runnable() { public void run() { callback.onIconDownload(icon, result); } });
    }

    public void downloadUnachievedIcon(final HSPDownloadUnachievedIconCB callback) {
        final Bitmap icon = HSPUtil.makeImage("unachieved:" + mAchievement.gameNo + ":" + mAchievement.title);
        final HSPResult result = HSPResult.getSuccessResult("downloadUnachievedIcon");
        HSPStandIn.post(new Runnable() { public void run() { callback.onIconDownload(icon, result); } });
    }
}
