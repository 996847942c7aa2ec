package com.obdano.hsp.ui.util;

import com.hangame.hsp.HSPGame;
import com.hangame.hsp.HSPResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Game data for the profile screens, built from the platform's game queries.
 */
public class GameDataUtil {

	public interface RecentPlayedGameListCallback {
		void onLoadRecentPlayedGameList(List<GameData> recentGameDataList, List<GameData> recommendGameDataList, HSPResult result);
	}

	public interface GetGameCallback {
		void onLoadGameName(HSPGame game, HSPResult result);
	}

	/**
	 * The member's played games, most recent first and dated with when each was played, and the
	 * games recommended to the signed-in member, one platform query each. Both lists are non-null,
	 * also on failure.
	 */
	public static void getRecentPlayedGameList(long memberNo, final RecentPlayedGameListCallback callback) {
		HSPGame.queryPlayedGames(memberNo, new HSPGame.HSPQueryPlayedGamesCB() {
			@Override
			public void onPlayedGamesReceive(Map<HSPGame, Date> playedGames, HSPResult result) {
				final List<GameData> recentList = new ArrayList<GameData>();
				final List<GameData> recommendList = new ArrayList<GameData>();

				if (!result.isSuccess()) {
					callback.onLoadRecentPlayedGameList(recentList, recommendList, result);
					return;
				}
				for (Map.Entry<HSPGame, Date> played : playedGames.entrySet()) {
					recentList.add(new GameData(played.getKey(), played.getValue()));
				}

				HSPGame.queryRecommendedGames(new HSPGame.HSPLoadGamesCB() {
					@Override
					public void onGamesLoad(List<HSPGame> games, HSPResult result) {
						if (result.isSuccess()) {
							for (HSPGame game : games) {
								recommendList.add(new GameData(game, null));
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
