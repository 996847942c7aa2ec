/* Stand-in for Amazon GameCircle (not served by any registry): only the members this project calls. */
package com.amazon.ags.api.achievements;

import android.util.Log;

import com.amazon.ags.api.AGResponseHandle;

/**
 * Writes one log line for each call, with its values (progress in percent, 100 = unlocked). An
 * update without an achievement id is an error.
 */
public class AchievementsClient {
	private static final String TAG = "AchievementsClient";

	public AGResponseHandle<UpdateProgressResponse> updateProgress(String achievementId,
			float percentComplete) {
		boolean error = achievementId == null || achievementId.length() == 0;
		Log.d(TAG, "updateProgress " + achievementId + " " + percentComplete
				+ (error ? " : error" : ""));
		return new AGResponseHandle<UpdateProgressResponse>(new UpdateProgressResponse(error));
	}

	/** Shows nothing: there is no GameCircle overlay here. */
	public void showAchievementsOverlay() {
		Log.d(TAG, "showAchievementsOverlay");
	}
}
