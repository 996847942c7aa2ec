/* Stand-in for Amazon GameCircle (not served by any registry): only the members this project calls. */
package com.amazon.ags.api.leaderboards;

/** The answer to LeaderboardsClient.submitScore. */
public class SubmitScoreResponse {
	private final boolean mError;

	public SubmitScoreResponse(boolean error) {
		mError = error;
	}

	public boolean isError() {
		return mError;
	}
}
