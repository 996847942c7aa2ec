/* Stand-in for Google Play services (not served by any registry): only the members this project calls. */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Play games: leaderboards and achievements. Every call needs a client connected with Games.API,
 * as the real service does (IllegalStateException otherwise). What is submitted is kept in memory
 * for the signed-in account, where a run or a test can read it.
 */
public final class Games {

    public static final Api API = new Api();

    public static final String ACTION_VIEW_LEADERBOARD_SCORES = "com.google.android.gms.games.VIEW_LEADERBOARD_SCORES";
    public static final String ACTION_VIEW_LEADERBOARDS = "com.google.android.gms.games.VIEW_LEADERBOARDS";
    public static final String ACTION_VIEW_ACHIEVEMENTS = "com.google.android.gms.games.VIEW_ACHIEVEMENTS";
    public static final String EXTRA_LEADERBOARD_ID = "com.google.android.gms.games.LEADERBOARD_ID";

    private Games() {
    }

    /** The account of a client connected with Games.API. */
    private static String connectedAccount(GoogleApiClient client) {
        if (!client.hasConnectedApi(API)) {
            throw new IllegalStateException("GoogleApiClient is not connected with Games.API");
        }
        return client.getAccountName();
    }

    /** One score as it was submitted. */
    public static final class SubmittedScore {
        private final String mAccountName;
        private final String mLeaderboardId;
        private final long mScore;

        SubmittedScore(String accountName, String leaderboardId, long score) {
            mAccountName = accountName;
            mLeaderboardId = leaderboardId;
            mScore = score;
        }

        @Override
        public String toString() {
            return mAccountName + " " + mLeaderboardId + "=" + mScore;
        }
    }

    public static final class Leaderboards {
        private static final List<SubmittedScore> sSubmitted = new ArrayList<SubmittedScore>();

        private Leaderboards() {
        }

        public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            String account = connectedAccount(client);
            synchronized (sSubmitted) {
                sSubmitted.add(new SubmittedScore(account, leaderboardId, score));
            }
        }

        public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
            connectedAccount(client);
            Intent intent = new Intent(ACTION_VIEW_LEADERBOARD_SCORES);
            intent.putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
            return intent;
        }

        public static Intent getAllLeaderboardsIntent(GoogleApiClient client) {
            connectedAccount(client);
            return new Intent(ACTION_VIEW_LEADERBOARDS);
        }

        /** Stand-in: every score submitted so far, in order. */
        public static List<SubmittedScore> getSubmittedScores() {
            synchronized (sSubmitted) {
                return new ArrayList<SubmittedScore>(sSubmitted);
            }
        }
    }

    public static final class Achievements {
        private static final Map<String, Set<String>> sUnlocked = new HashMap<String, Set<String>>();

        private Achievements() {
        }

        /** Unlocking an achievement the account already has changes nothing. */
        public static void unlock(GoogleApiClient client, String achievementId) {
            String account = connectedAccount(client);
            synchronized (sUnlocked) {
                Set<String> unlocked = sUnlocked.get(account);
                if (unlocked == null) {
                    unlocked = new LinkedHashSet<String>();
                    sUnlocked.put(account, unlocked);
                }
                unlocked.add(achievementId);
            }
        }

        public static Intent getAchievementsIntent(GoogleApiClient client) {
            connectedAccount(client);
            return new Intent(ACTION_VIEW_ACHIEVEMENTS);
        }

        /** Stand-in: the achievements the account has unlocked, in unlock order. */
        public static Set<String> getUnlockedAchievements(String accountName) {
            synchronized (sUnlocked) {
                Set<String> unlocked = sUnlocked.get(accountName);
                return unlocked == null ? Collections.<String>emptySet() : new LinkedHashSet<String>(unlocked);
            }
        }
    }
}
