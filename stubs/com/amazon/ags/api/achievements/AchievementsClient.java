/* Stand-in for Amazon GameCircle (not served by any registry): only the members this project calls. */
package com.amazon.ags.api.achievements;

import android.util.Log;

import com.amazon.ags.api.AGResponseHandle;

import java.util.HashMap;
import java.util.Map;

/**
 * Achievements kept in memory: each achievement keeps the highest progress (percent, 100 =
 * unlocked) reported for it, readable through {@link #getProgress(String)}. An update without an
 * achievement id is an error.
 */
public class AchievementsClient {
	private static final String TAG = "AchievementsClient";

	private static final Map<String, Float> sProgress = new HashMap<String, Float>();

	public AGResponseHandle<UpdateProgressResponse> updateProgress(String achievementId,
			float percentComplete) {
		boolean error = achievementId == null || achievementId.length() == 0;
		if (!error) {
			synchronized (sProgress) {
				Float progress = sProgress.get(achievementId);
				if (progress == null || percentComplete > progress) {
					sProgress.put(achievementId, percentComplete);
				}
			}
		}
		Log.d(TAG, "updateProgress " + achievementId + " " + percentComplete
				+ (error ? " : error" : ""));
		return new AGResponseHandle<UpdateProgressResponse>(new UpdateProgressResponse(error));
	}

	/** Shows nothing: there is no GameCircle overlay here. */
	public void showAchievementsOverlay() {
		Log.d(TAG, "showAchievementsOverlay");
	}

	/** The highest progress reported for the achievement, or null when none was. For runs and tests. */
	public static Float getProgress(String achievementId) {
		synchronized (sProgress) {
			return sProgress.get(achievementId);
		}
	}
}
