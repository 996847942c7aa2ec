/* Stand-in for Amazon GameCircle (not served by any registry): only the members this project calls. */
package com.amazon.ags.api.whispersync.model;

/** A synced string value; unset, as nothing in this stand-in stores one. */
public class SyncableString {
	public boolean isSet() {
		return false;
	}

	public String getValue() {
		return null;
	}
}
