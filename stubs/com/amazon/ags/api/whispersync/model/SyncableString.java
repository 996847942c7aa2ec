/* Stand-in for Amazon GameCircle (not served by any registry): only the members this project calls. */
package com.amazon.ags.api.whispersync.model;

/** A synced string value; unset until a value is stored (nothing in this stand-in stores one). */
public class SyncableString {
	private String mValue = null;

	public boolean isSet() {
		return mValue != null;
	}

	public String getValue() {
		return mValue;
	}
}
