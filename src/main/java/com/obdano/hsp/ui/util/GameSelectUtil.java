package com.obdano.hsp.ui.util;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.hangame.hsp.HSPGame;
import com.hangame.hsp.ui.ResourceUtil;
import com.hangame.hsp.util.Log;

/**
 * The "play" button of the game lists.
 */
public class GameSelectUtil {
	private static final String TAG = "HSP GameSelectUtil";

	/**
	 * Opens the game's redirection URL (its launch link or store page) in whatever app handles
	 * it. A game without a URL does nothing.
	 */
	public static void onSelectGame(HSPGame game) {
		String url = game.getRedirectionURL();
		Log.d(TAG, "onSelectGame : " + game.getGameNo() + " -> " + url);
		if (url == null || url.length() == 0) {
			return;
		}

		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			ResourceUtil.getContext().startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.w(TAG, "no activity for " + url);
		}
	}
}
