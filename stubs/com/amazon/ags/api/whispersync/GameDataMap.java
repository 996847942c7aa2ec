/* Stand-in for Amazon GameCircle (not served by any registry): only the members this project calls. */
package com.amazon.ags.api.whispersync;

import com.amazon.ags.api.whispersync.model.SyncableString;

import java.util.HashMap;
import java.util.Map;

/** The game's synced data, by name; a name not used before gets a new, unset value. */
public class GameDataMap {
	private final Map<String, SyncableString> mStrings = new HashMap<String, SyncableString>();

	public synchronized SyncableString getLatestString(String name) {
		SyncableString value = mStrings.get(name);
		if (value == null) {
			value = new SyncableString();
			mStrings.put(name, value);
		}
		return value;
	}
}
