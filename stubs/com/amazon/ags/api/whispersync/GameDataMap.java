/* Stand-in for Amazon GameCircle (not served by any registry): only the members this project calls. */
package com.amazon.ags.api.whispersync;

import com.amazon.ags.api.whispersync.model.SyncableString;

/** The game's synced data, by name. Nothing is ever synced here, so every value is unset. */
public class GameDataMap {
	public SyncableString getLatestString(String name) {
		return new SyncableString();
	}
}
