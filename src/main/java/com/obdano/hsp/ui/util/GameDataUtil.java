package com.obdano.hsp.ui.util;

import com.hangame.hsp.HSPGame;
import com.hangame.hsp.HSPProfile;
import com.hangame.hsp.HSPResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Game data for the profile screens, built from the platform's profile and game queries.
 */
public class GameDataUtil {

	public interface RecentPlayedGameListCallback {
		void onLoadRecentPlayedGameList(List<GameData> recentGameDataList, List<GameData> recommendGameDataList, HSPResult result);
	}

	public interface GetGameCallback {
		void onLoadGameName(HSPGame game, HSPResult result);
	}

	/**
	 * The member's recent games: the profile's recent game number (above 0), loaded as a game and
	 * dated with the member's last login. The platform offers no query for recommended games, so
	 * that list is always empty. Both lists are non-null, also on failure.
	 */
	public static void getRecentPlayedGameList(long memberNo, final RecentPlayedGameListCallback callback) {
		HSPProfile.loadProfiles(Collections.singletonList(memberNo), new HSPProfile.HSPLoadProfilesCB() {
			@Override
			public void onProfilesLoad(List<HSPProfile> profiles, HSPResult result) {
				final List<GameData> recentList = new ArrayList<GameData>();
				final List<GameData> recommendList = new ArrayList<GameData>();

				if (!result.isSuccess() || profiles == null || profiles.isEmpty()) {
					callback.onLoadRecentPlayedGameList(recentList, recommendList, result);
					return;
				}

				final HSPProfile profile = profiles.get(0);
				final int recentGameNo = profile.getRecentPlayedGameNo();
				if (recentGameNo <= 0) {
					callback.onLoadRecentPlayedGameList(recentList, recommendList, result);
					return;
				}

				HSPGame.loadGames(Collections.singletonList(recentGameNo), new HSPGame.HSPLoadGamesCB() {
					@Override
					public void onGamesLoad(List<HSPGame> games, HSPResult result) {
						if (result.isSuccess() && games != null) {
							for (HSPGame game : games) {
								recentList.add(new GameData(game, profile.getLastLoginDate()));
							}
						}
						callback.onLoadRecentPlayedGameList(recentList, recommendList, result);
					}
				});
			}
		});
	}

	/**
	 * Loads one game by its number. The game is null when the platform returns none.
	 */
	public static void getGame(final int gameNo, final GetGameCallback callback) {
		HSPGame.loadGames(Collections.singletonList(gameNo), new HSPGame.HSPLoadGamesCB() {
			@Override
			public void onGamesLoad(List<HSPGame> games, HSPResult result) {
				HSPGame found = null;
				if (games != null) {
					for (HSPGame game : games) {
						if (game.getGameNo() == gameNo) {
							found = game;
							break;
						}
					}
				}
				callback.onLoadGameName(found, result);
			}
		});
	}
}
