/* Stand-in for Amazon GameCircle (not served by any registry): only the members this project calls. */
package com.amazon.ags.api;

/** Why GameCircle is not ready. This stand-in is always ready, so it never names one. */
public enum AmazonGamesStatus {
}
