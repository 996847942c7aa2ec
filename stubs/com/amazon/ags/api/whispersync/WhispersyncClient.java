/* Stand-in for Amazon GameCircle (not served by any registry): only the members this project calls. */
package com.amazon.ags.api.whispersync;

/**
 * Whispersync without a cloud: no cloud event ever comes, so the listener is not kept.
 */
public class WhispersyncClient {
	private final GameDataMap mGameData = new GameDataMap();

	public void setWhispersyncEventListener(WhispersyncEventListener listener) {
	}

	public GameDataMap getGameData() {
		return mGameData;
	}
}
