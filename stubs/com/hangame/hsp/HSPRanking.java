/* Stand-in for the HSP SDK (com.hangame.hsp, not served by any registry): only the members the
 * com.obdano.hsp plug-in calls. */
package com.hangame.hsp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** A ranking of a game, from {@link HSPStandIn#rankings}; grades count from 1 for the highest score. */
public final class HSPRanking {

    /** The stand-in keeps one all-time period per ranking. */
    public enum HSPRankingPeriod {
        TOTAL
    }

    /** Names one ranking (factor) in one period; the stand-in has one period, so the key holds the factor. */
    public static final class HSPRankingKey {
        final int mFactor;

        private HSPRankingKey(int factor) {
            mFactor = factor;
        }

        public static HSPRankingKey getRankingKey(int factor, HSPRankingPeriod period) {
            return new HSPRankingKey(factor);
        }
    }

    public interface HSPLoadRankingsCB {
        void onRankingsLoad(List<HSPRanking> rankings, int reprFactor, HSPRankingPeriod reprPeriod, HSPResult result);
    }

    public interface HSPQueryScoresCB {
        void onScoresReceive(List<HSPScore> scores, HSPResult result);
    }

    private final HSPStandIn.Ranking mRanking;

    private HSPRanking(HSPStandIn.Ranking ranking) {
        mRanking = ranking;
    }

    /** The game's rankings in the order added; the first is the representative one (factor -1 when none). */
    public static void loadRankings(int gameNo, final HSPLoadRankingsCB callback) {
        final List<HSPRanking> list = new ArrayList<HSPRanking>();
        for (HSPStandIn.Ranking ranking : HSPStandIn.rankings) {
            if (ranking.gameNo == gameNo) list.add(new HSPRanking(ranking));
        }
        final int reprFactor = list.isEmpty() ? -1 : list.get(0).getFactor();
        final HSPRankingPeriod reprPeriod = list.isEmpty() ? null : HSPRankingPeriod.TOTAL;
        final HSPResult result = HSPResult.getSuccessResult("loadRankings");
        HSPStandIn.post(new Runnable() { public void run() { callback.onRankingsLoad(list, reprFactor, reprPeriod, result); } });
    }

    /**
     * One score per key, in the keys' order: the member's score and grade, or grade 0 and score 0
     * where the member has none. Fails for a member the platform does not know.
     */
    public static void queryScores(long memberNo, int gameNo, List<HSPRankingKey> keys, final HSPQueryScoresCB callback) {
        final List<HSPScore> scores = new ArrayList<HSPScore>();
        final HSPResult result;
        if (HSPStandIn.members.get(memberNo) == null) {
            result = new HSPResult(HSPResult.CODE_FAILURE, "unknown member " + memberNo);
        } else {
            for (HSPRankingKey key : keys) {
                HSPStandIn.Ranking ranking = HSPStandIn.ranking(gameNo, key.mFactor);
                Long score = (ranking != null) ? ranking.scores.get(memberNo) : null;
                scores.add(new HSPScore(memberNo, (ranking != null) ? ranking.gradeOf(memberNo) : 0, (score != null) ? score : 0));
            }
            result = HSPResult.getSuccessResult("queryScores");
        }
        HSPStandIn.post(new Runnable() { public void run() { callback.onScoresReceive(scores, result); } });
    }

    /** The ranking's scores from startGrade on, at most count of them, in grade order. */
    public static void queryScoresInRange(int gameNo, HSPRankingKey key, int startGrade, int count, final HSPQueryScoresCB callback) {
        final List<HSPScore> scores = new ArrayList<HSPScore>();
        final HSPStandIn.Ranking ranking = HSPStandIn.ranking(gameNo, key.mFactor);
        if (ranking != null) {
            List<Long> members = new ArrayList<Long>(ranking.scores.keySet());
            Collections.sort(members, new Comparator<Long>() {
                public int compare(Long a, Long b) {
                    return ranking.gradeOf(a) - ranking.gradeOf(b);
                }
            });
            for (int i = Math.max(startGrade - 1, 0); i < members.size() && scores.size() < count; i++) {
                long memberNo = members.get(i);
                scores.add(new HSPScore(memberNo, ranking.gradeOf(memberNo), ranking.scores.get(memberNo)));
            }
        }
        final HSPResult result = HSPResult.getSuccessResult("queryScoresInRange");
        HSPStandIn.post(new Runnable() { public void run() { callback.onScoresReceive(scores, result); } });
    }

    public int getFactor() {
        return mRanking.factor;
    }

    public String getName() {
        return mRanking.name;
    }

    public String getUnit() {
        return mRanking.unit;
    }

    /** The periods of this ranking (HSPRankingPeriod values). */
    public List getPeriods() {
        List<HSPRankingPeriod> periods = new ArrayList<HSPRankingPeriod>();
        periods.add(HSPRankingPeriod.TOTAL);
        return periods;
    }
}
