/* Stand-in for Google Play services (not served by any registry): only the members this project calls. */
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Play games: leaderboards and achievements. Every call needs a client connected with Games.API,
 * as the real service does (IllegalStateException otherwise). Each call writes one log line, with
 * its values and the signed-in account.
 */
public final class Games {
    private static final String TAG = "Games";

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

    public static final class Leaderboards {
        private Leaderboards() {
        }

        public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            Log.d(TAG, "submitScore " + connectedAccount(client) + " " + leaderboardId + " " + score);
        }

        public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
            Log.d(TAG, "getLeaderboardIntent " + connectedAccount(client) + " " + leaderboardId);
            Intent intent = new Intent(ACTION_VIEW_LEADERBOARD_SCORES);
            intent.putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
            return intent;
        }

        public static Intent getAllLeaderboardsIntent(GoogleApiClient client) {
            Log.d(TAG, "getAllLeaderboardsIntent " + connectedAccount(client));
            return new Intent(ACTION_VIEW_LEADERBOARDS);
        }
    }

    public static final class Achievements {
        private Achievements() {
        }

        public static void unlock(GoogleApiClient client, String achievementId) {
            Log.d(TAG, "unlock " + connectedAccount(client) + " " + achievementId);
        }

        public static Intent getAchievementsIntent(GoogleApiClient client) {
            Log.d(TAG, "getAchievementsIntent " + connectedAccount(client));
            return new Intent(ACTION_VIEW_ACHIEVEMENTS);
        }
    }
}
