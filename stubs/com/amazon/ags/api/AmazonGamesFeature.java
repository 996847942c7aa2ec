/* Stand-in for Amazon GameCircle (not served by any registry): only the members this project calls. */
package com.amazon.ags.api;

/** The GameCircle features an app asks for in AmazonGamesClient.initialize. */
public enum AmazonGamesFeature {
	Achievements, Leaderboards, Whispersync
}
