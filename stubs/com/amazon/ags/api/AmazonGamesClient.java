/* Stand-in for Amazon GameCircle (not served by any registry): only the members this project calls. */
package com.amazon.ags.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;
import com.amazon.ags.api.overlay.PopUpLocation;
import com.amazon.ags.api.whispersync.WhispersyncClient;

import java.util.EnumSet;

/**
 * GameCircle, without the service: initialize answers onServiceReady with a client on the main
 * Looper. Scores and achievement progress are kept in memory by LeaderboardsClient and
 * AchievementsClient, where tests read them; the overlays show nothing.
 */
public class AmazonGamesClient {
	private static final String TAG = "AmazonGamesClient";

	private static final WhispersyncClient sWhispersyncClient = new WhispersyncClient();

	private final LeaderboardsClient mLeaderboardsClient = new LeaderboardsClient();
	private final AchievementsClient mAchievementsClient = new AchievementsClient();

	private AmazonGamesClient() {
	}

	public static void initialize(Activity activity, final AmazonGamesCallback callback,
			EnumSet<AmazonGamesFeature> features) {
		Log.d(TAG, "initialize " + features);
		final AmazonGamesClient client = new AmazonGamesClient();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onServiceReady(client);
			}
		});
	}

	/** Nothing is held for a client here; scores and progress stay. */
	public static void release() {
		Log.d(TAG, "release");
	}

	public static WhispersyncClient getWhispersyncClient() {
		return sWhispersyncClient;
	}

	/** There are no pop-ups here to place. */
	public void setPopUpLocation(PopUpLocation location) {
	}

	public LeaderboardsClient getLeaderboardsClient() {
		return mLeaderboardsClient;
	}

	public AchievementsClient getAchievementsClient() {
		return mAchievementsClient;
	}
}
