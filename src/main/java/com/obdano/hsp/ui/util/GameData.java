package com.obdano.hsp.ui.util;

import com.hangame.hsp.HSPGame;

import java.util.Date;

/**
 * One row of a game list: the game and, for a recently played game, when it was last played.
 * Recommended games have no date.
 */
public class GameData {

	/** Placeholder row for an empty list: its game is null. */
	public static final GameData NULL_GAMEDATA = new GameData(null, null);

	private final HSPGame mGame;
	private final Date mLastPlayedDate;

	public GameData(HSPGame game, Date lastPlayedDate) {
		mGame = game;
		mLastPlayedDate = lastPlayedDate;
	}

	public HSPGame getGame() {
		return mGame;
	}

	/** May be null: no date is known for the game. */
	public Date getLastPlayedDate() {
		return mLastPlayedDate;
	}
}
