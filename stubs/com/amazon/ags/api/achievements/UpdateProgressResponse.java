/* Stand-in for Amazon GameCircle (not served by any registry): only the members this project calls. */
package com.amazon.ags.api.achievements;

/** The answer to AchievementsClient.updateProgress. */
public class UpdateProgressResponse {
	private final boolean mError;

	public UpdateProgressResponse(boolean error) {
		mError = error;
	}

	public boolean isError() {
		return mError;
	}
}
