/* Stand-in for Amazon GameCircle (not served by any registry): only the members this project calls. */
package com.amazon.ags.api.leaderboards;

import android.util.Log;

import com.amazon.ags.api.AGResponseHandle;

import java.util.HashMap;
import java.util.Map;

/**
 * Leaderboards kept in memory: each leaderboard keeps the best (highest) score submitted to it,
 * readable through {@link #getScore(String)}. A submission without a leaderboard id is an error.
 */
public class LeaderboardsClient {
	private static final String TAG = "LeaderboardsClient";

	private static final Map<String, Long> sBestScores = new HashMap<String, Long>();

	public AGResponseHandle<SubmitScoreResponse> submitScore(String leaderboardId, long score) {
		boolean error = leaderboardId == null || leaderboardId.length() == 0;
		if (!error) {
			synchronized (sBestScores) {
				Long best = sBestScores.get(leaderboardId);
				if (best == null || score > best) {
					sBestScores.put(leaderboardId, score);
				}
			}
		}
		Log.d(TAG, "submitScore " + leaderboardId + " " + score + (error ? " : error" : ""));
		return new AGResponseHandle<SubmitScoreResponse>(new SubmitScoreResponse(error));
	}

	/** Shows nothing: there is no GameCircle overlay here. */
	public void showLeaderboardsOverlay() {
		Log.d(TAG, "showLeaderboardsOverlay");
	}

	/** The best score submitted to the leaderboard, or null when none was. For runs and tests. */
	public static Long getScore(String leaderboardId) {
		synchronized (sBestScores) {
			return sBestScores.get(leaderboardId);
		}
	}
}
