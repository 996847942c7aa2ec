/* Stand-in for Amazon GameCircle (not served by any registry): only the members this project calls. */
package com.amazon.ags.api.whispersync;

/**
 * Whispersync without a cloud: the game data lives in memory only, so no cloud event ever comes to
 * the listener.
 */
public class WhispersyncClient {
	private final GameDataMap mGameData = new GameDataMap();
	private WhispersyncEventListener mListener = null;

	public void setWhispersyncEventListener(WhispersyncEventListener listener) {
		mListener = listener;
	}

	public GameDataMap getGameData() {
		return mGameData;
	}
}
