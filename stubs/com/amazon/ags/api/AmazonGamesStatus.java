/* Stand-in for Amazon GameCircle (not served by any registry): only the members this project calls. */
package com.amazon.ags.api;

/** Why GameCircle is not ready. */
public enum AmazonGamesStatus {
	/** initialize was given no activity. */
	CANNOT_INITIALIZE
}
