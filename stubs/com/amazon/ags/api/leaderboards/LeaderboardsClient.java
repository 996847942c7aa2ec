/* Stand-in for Amazon GameCircle (not served by any registry): only the members this project calls. */
package com.amazon.ags.api.leaderboards;

import android.util.Log;

import com.amazon.ags.api.AGResponseHandle;

/**
 * Writes one log line for each call, with its values. A submission without a leaderboard id is an
 * error.
 */
public class LeaderboardsClient {
	private static final String TAG = "LeaderboardsClient";

	public AGResponseHandle<SubmitScoreResponse> submitScore(String leaderboardId, long score) {
		boolean error = leaderboardId == null || leaderboardId.length() == 0;
		Log.d(TAG, "submitScore " + leaderboardId + " " + score + (error ? " : error" : ""));
		return new AGResponseHandle<SubmitScoreResponse>(new SubmitScoreResponse(error));
	}

	/** Shows nothing: there is no GameCircle overlay here. */
	public void showLeaderboardsOverlay() {
		Log.d(TAG, "showLeaderboardsOverlay");
	}
}
